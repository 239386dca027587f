package com.galsavio.gallery.widget.photoview;

import android.widget.ImageView;

/**
 * The PhotoView library's attacher under the app's own name; its listener interfaces, such as
 * OnViewTapListener, are the library's.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
