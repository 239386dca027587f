/*
 * Click callback for an item identified only by its position.
 */
package com.galsavio.gallery.listener;

public interface OnPWItemClickListener {
    public void onItemClick(int position);
}
