/*
 * Reports whether a scroll is currently moving up or down.
 */
package com.galsavio.gallery.listener;

public interface OnScrollOrientationListener {
    public void scrollingUp();
    public void scrollingDown();
}
