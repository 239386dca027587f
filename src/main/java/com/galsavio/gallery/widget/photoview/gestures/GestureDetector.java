/*
 * Contract for a detector that takes motion events, reports whether it is scaling and calls a
 * listener.
 */
package com.galsavio.gallery.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
