/*
 * Static helper that calls Scroller.getCurrVelocity, marked for API level 14.
 */
package com.galsavio.gallery.widget;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {

	@TargetApi(14)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}

}
