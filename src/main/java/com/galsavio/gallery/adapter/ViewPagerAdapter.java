/*
 * Shows the photos of one PhotoGroup as zoomable pages in a ViewPager that appears to loop: it
 * reports 100 pages per post and maps each pager position back to a post with getRealPosition.
 * Each page inflates a layout and loads the post image (base URL plus pic) through Universal Image
 * Loader. When loading completes, the page hides its spinner and stores the bitmap's width and
 * height in mPicSize under that URI, which is where getPicSize reads sizes from. Page taps go to
 * the listener set with setOnViewPagerItemClicked.
 */
package com.galsavio.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galsavio.gallery.R;
import com.galsavio.gallery.listener.OnViewPgaerAdapterItemListener;
import com.galsavio.gallery.model.PhotoGroup;
import com.galsavio.gallery.widget.photoview.PhotoView;
import com.galsavio.gallery.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class ViewPagerAdapter extends PagerAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = ViewPagerAdapter.class.getSimpleName();
    private Context mContext;
    private PhotoGroup mGroup;
    private OnViewPgaerAdapterItemListener mListener;
    private DisplayImageOptions options;
    private LayoutInflater mInlater;
    /**
     * Filled only by load callbacks, so a post has no entry until one of its pages has finished
     * loading.
     */
    private Map<String, int[]> mPicSize;
    /**
     * Zero means not yet computed; getCount fills it once and keeps it, so later changes to the
     * post list do not change the page count.
     */
    private int mCount;

    public ViewPagerAdapter(Context context, PhotoGroup group) {
        this.mContext = context;
        this.mGroup = group;
        this.mInlater = LayoutInflater.from(mContext);
        // Images are kept in both memory and disk caches and decoded as RGB_565, two bytes per
        // pixel, with EXIF orientation ignored.
        options = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        mPicSize = new HashMap<String, int[]>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mInlater.inflate(R.layout.item_photoview, null);
        PhotoView photoview = (PhotoView) view.findViewById(R.id.item_image);
        final ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.item_loading);

        // The tap reports the raw pager position captured here, not the post index, so a listener
        // that needs the post must pass it through getRealPosition.
        photoview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mListener != null) {
                    mListener.onItemClicked(position);
                }
            }
        });

        int index = getRealPosition(position);

        String url = mGroup.getPicBaseUrl() + mGroup.getPosts().get(index).getPic();
        // The callback fires after the image has loaded, so the spinner stays visible while it
        // loads and mPicSize is written only after that.
        ImageLoader.getInstance().displayImage(url, photoview, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingView.setVisibility(View.GONE);
                // The size is recorded only when a bitmap came back, and under the URI the loader
                // reports.
                if (loadedImage != null && imageUri != null) {
                    mPicSize.put(imageUri, new int[] { loadedImage.getWidth(), loadedImage.getHeight() });
                }
            }
        });

        // The returned view is also the page key the pager hands back to isViewFromObject and
        // destroyItem.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public int getCount() {

        /**
         * If count <= 0, Initialize mCount
         */
        if (mCount <= 0 && mGroup != null) {
            // A single post gives exactly one page, so it cannot be swiped in a loop. With 5 posts
            // the count is 500. With no posts mCount stays 0 and is recomputed on each call.
            if (mGroup.getPosts().size() == 1) {
                mCount = 1;
            } else {
                mCount = mGroup.getPosts().size() * 100;
            }
        }
        return mCount;
    }

    public int getRealCount() {
        return (mGroup != null ? mGroup.getPosts().size() : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        System.gc();
    }

    public void setOnViewPagerItemClicked(OnViewPgaerAdapterItemListener listener) {
        mListener = listener;
    }

    public String getDowloadUrl(int position) {
        int index = getRealPosition(position);
        return mGroup.getPicBaseUrl() + mGroup.getPosts().get(index).getPic();
    }

    public String getSharedUrl() {
        return mGroup.getWebUrl();
    }

    public String getPhotoID(int position) {
        String id = null;
        int index = getRealPosition(position);
        if (index >= 0 && index < mGroup.getPosts().size()) {
            id = mGroup.getPosts().get(index).getId();
        }
        return id;
    }

    /**
     * Returns a post index, not a pager position, and returns 0 both for the first post and for a
     * null or unknown id.
     */
    public int getPositionByID(String id) {
        int position = 0;
        if (id != null) {
            for (int i = 0; i < mGroup.getPosts().size(); i++) {
                if (id.equals(mGroup.getPosts().get(i).getId())) {
                    return i;
                }
            }
        }
        return position;
    }

    /**
     * Takes a post index as it is, without getRealPosition, so any position at or past the post
     * count gives false.
     */
    public boolean hasExif(int position) {
        boolean has = false;
        if (mGroup != null && position < mGroup.getPosts().size()) {
            has = mGroup.getPosts().get(position).isExif();
        }
        return has;
    }

    /**
     * With 5 posts, position 12 becomes 2 and position 3 stays 3. Without posts the position
     * stays as it is, and the callers' bounds checks refuse it.
     */
    public int getRealPosition(int currentPosition) {
        if (getRealCount() > 0 && currentPosition >= getRealCount()) {
            return currentPosition % getRealCount();
        }
        return currentPosition;
    }

    public String getBasePicURL() {
        return (mGroup == null ? null : mGroup.getPicBaseUrl());
    }

    public String getPicURL(int position) {
        String pic = null;
        int index = getRealPosition(position);
        if (index >= 0 && index < mGroup.getPosts().size()) {
            pic = mGroup.getPosts().get(index).getPic();
        }
        return pic;
    }

    /**
     * Returns null until that post's image has been loaded and measured by instantiateItem's
     * callback.
     */
    public int[] getPicSize(int position) {
        int[] size = null;
        int index = getRealPosition(position);
        if (index >= 0 && index < mGroup.getPosts().size()) {
            String url = mGroup.getPicBaseUrl() + mGroup.getPosts().get(index).getPic();
            size = mPicSize.get(url);
        }
        return size;
    }
}
