/*
 * Reports a click on the item at the given position.
 */
package com.galsavio.gallery.listener;

public interface OnViewPgaerAdapterItemListener {
    public void onItemClicked(int position);
}
