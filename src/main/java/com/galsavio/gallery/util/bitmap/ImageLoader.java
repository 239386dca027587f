/*
 * Holds one app-wide image fetcher, built lazily by the first getInstance call with the width from
 * Utils.getStaggeredItemWidth, no loading image, no fade-in and an ImageCache named after the
 * package; every other method forwards to that fetcher or its cache.
 */
package com.galsavio.gallery.util.bitmap;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.util.Utils;

public class ImageLoader {
	private Context mContext;
	private static ImageLoader mInstance;
	private ImageFetcher mImageFetcher;

	private ImageLoader(Context context) {
		this.mContext = context;
		mImageFetcher = new ImageFetcher(mContext,
				Utils.getStaggeredItemWidth(mContext), true);
		mImageFetcher.setLoadingImage(null);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.setImageCache(new ImageCache(mContext, mContext
				.getPackageName()));
	}

	/**
	 * Synchronized so that racing first calls build only one instance; the first caller's context
	 * is kept, and contexts passed on later calls are ignored.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoader(context);
		}
		return mInstance;
	}

	public void removeLoadingBg() {
		mImageFetcher.removeLoadingBg();
	}

	public void enableLoadingBg() {
		mImageFetcher.enableLoadingBg();
	}

	/**
	 * Both settings go to the single shared fetcher, so they affect every holder of the singleton.
	 */
	public void setSizeAndScaled(int size, boolean needScaled) {
		mImageFetcher.setImageSize(size);
		mImageFetcher.setNeedScaled(needScaled);
	}

	/**
	 * clear image caches
	 */
	public void clearCaches() {
		// Does nothing when no cache is set.
		if (mImageFetcher != null && mImageFetcher.getImageCache() != null)
			mImageFetcher.getImageCache().clearCaches();
	}

	public void loadImage(GalleryGroup.Item item, Object data,
			android.widget.ImageView imageView, View loading) {
		mImageFetcher.loadImage(item, data, imageView, loading);
	}
}
