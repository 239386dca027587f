package com.galsavio.gallery.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The PhotoView library's zoomable ImageView under the app's own name.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
}
