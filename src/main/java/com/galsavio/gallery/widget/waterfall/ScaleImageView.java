/*
 * Sizes itself to the width it is given and, once both image dimensions are set, to the height
 * that keeps their ratio; otherwise it keeps ImageView's measured height.
 */
package com.galsavio.gallery.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Takes the width it is given and a height that keeps the set image's aspect ratio.
 */
public class ScaleImageView extends ImageView {

    private int mImageWidth;
    private int mImageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageWidth(int width) {
        mImageWidth = width;
    }

    public void setImageHeight(int height) {
        mImageHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        if (mImageWidth > 0 && mImageHeight > 0) {
            // For example, width 300 with an image of 640 by 480 gives 300 * 480 / 640 = 225. The
            // product is taken first, so integer division rounds only once.
            height = width * mImageHeight / mImageWidth;
        }
        setMeasuredDimension(width, height);
    }
}
