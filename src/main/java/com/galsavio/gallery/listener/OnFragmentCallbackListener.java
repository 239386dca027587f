/*
 * Callback for a tab tag carrying an untyped result.
 */
package com.galsavio.gallery.listener;

public interface OnFragmentCallbackListener {
    public void setOnCallback(String tab_tag, Object result);
}
