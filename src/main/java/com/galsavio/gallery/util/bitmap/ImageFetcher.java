/*
 * Loads pictures by url for image views, caching them in memory and as files on disk.
 * processBitmap is the blocking path: it checks the memory cache, then a disk file named by the
 * url's MD5 hex, downloading it first under a temporary name if absent, and decodes it subsampled
 * towards mImageSize. loadImage shows a memory hit at once; otherwise it shows the placeholder and
 * runs processBitmap on the AsyncTask thread pool. mRequests, guarded by synchronizing on itself,
 * records the latest url per view so a stale result is dropped on the main thread. Changing the
 * size or scaling flag changes the memory keys, so earlier entries are no longer found.
 */
package com.galsavio.gallery.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.util.FileUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads pictures into the ImageCache disk folder and decodes them to about the image size.
 */
public class ImageFetcher {
	/**
	 * Fade-in length in milliseconds, passed to TransitionDrawable.startTransition.
	 */
	private static final int FADE_IN_TIME = 200;

	private Context mContext;
	/**
	 * Target width for subsampling; it is used only when mNeedScaled is true and is then part of
	 * each memory key.
	 */
	private int mImageSize;
	private boolean mNeedScaled;
	/**
	 * Placeholder shown while loading; when mLoadingBgEnabled is set, it is also the fade's
	 * starting layer.
	 */
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private boolean mLoadingBgEnabled = true;
	private ImageCache mImageCache;
	/** The url last requested for each view, so a late result does not land on a reused view. */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int size, boolean needScaled) {
		// Keeping the application context means an Activity passed in is not retained by this
		// object.
		mContext = context.getApplicationContext();
		mImageSize = size;
		mNeedScaled = needScaled;
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void removeLoadingBg() {
		mLoadingBgEnabled = false;
	}

	public void enableLoadingBg() {
		mLoadingBgEnabled = true;
	}

	/**
	 * Changing the size changes getMemoryKey, so bitmaps cached under the old size are not
	 * returned.
	 */
	public void setImageSize(int size) {
		mImageSize = size;
	}

	public void setNeedScaled(boolean needScaled) {
		mNeedScaled = needScaled;
	}

	/**
	 * Blocking: the picture at url from the memory cache (when useMemoryCache), else from disk,
	 * downloading it first if needed; null on failure.
	 */
	public Bitmap processBitmap(String url, boolean useMemoryCache) {
		if (url == null) {
			return null;
		}
		// For example, a size of 300 with scaling gives "300:" plus the url; without scaling it
		// gives "0:" plus the url.
		String key = getMemoryKey(url);
		if (useMemoryCache && mImageCache != null) {
			Bitmap cached = mImageCache.getBitmapFromMemCache(key);
			if (cached != null) {
				return cached;
			}
		}
		// Without an ImageCache, files go to FileUtils.getCachedLocation, and nothing is kept in
		// memory.
		File dir = mImageCache != null ? mImageCache.getDiskCacheDir() : new File(FileUtils.getCachedLocation(mContext));
		String name = hashKey(url);
		File file = new File(dir, name);
		if (!file.isFile()) {
			// download under a temporary name so no one decodes a half-written file
			File tmp = FileUtils.downloadBitmap(url, dir.getPath(), name + "." + Thread.currentThread().getId() + ".tmp");
			if (tmp == null || !tmp.renameTo(file)) {
				if (tmp != null) {
					tmp.delete();
				}
				// A failed download or rename can still succeed here if the target exists, for
				// instance when another call for the same url produced it meanwhile.
				if (!file.isFile()) {
					return null;
				}
			}
		}
		Bitmap bitmap = decodeFile(file.getPath());
		if (bitmap == null) {
			// not a picture: drop it so the next call downloads again
			file.delete();
		} else if (useMemoryCache && mImageCache != null) {
			// Only pictures that decode are cached, under the same size-prefixed key that
			// loadImage looks up.
			mImageCache.addBitmapToMemCache(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Loads data (the picture url) into imageView in the background; loading, when given, is hidden once done.
	 */
	public void loadImage(GalleryGroup.Item item, Object data, final ImageView imageView, final View loading) {
		if (data == null || imageView == null) {
			return;
		}
		// Any object works as data, since its string form is taken as the url.
		final String url = String.valueOf(data);
		Bitmap cached = mImageCache != null ? mImageCache.getBitmapFromMemCache(getMemoryKey(url)) : null;
		// The entry is written before the cache-hit return, so an older task still pending for
		// this view sees a different url and discards its result.
		synchronized (mRequests) {
			mRequests.put(imageView, url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (loading != null) {
				loading.setVisibility(View.GONE);
			}
			return;
		}
		if (mLoadingBgEnabled) {
			// A null placeholder clears the view; with the placeholder disabled, the previous
			// picture stays until the result arrives.
			imageView.setImageBitmap(mLoadingBitmap);
		}
		// executeOnExecutor on THREAD_POOL_EXECUTOR lets several loads run in parallel rather than
		// one at a time; doInBackground caches its result in memory.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return processBitmap(url, true);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				synchronized (mRequests) {
					// The view was reused for another url, so this result and the loading view are
					// left alone; a matching entry is removed so the map holds only pending
					// requests.
					if (!url.equals(mRequests.get(imageView))) {
						return;
					}
					mRequests.remove(imageView);
				}
				// On failure the view keeps whatever it shows, but the loading view is still
				// hidden.
				if (bitmap != null) {
					setImageBitmap(imageView, bitmap);
				}
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// The fade starts from the placeholder only when both exist and are enabled; otherwise
			// it starts from transparent, so the picture fades in from nothing.
			Drawable start = mLoadingBitmap != null && mLoadingBgEnabled
					? new BitmapDrawable(mContext.getResources(), mLoadingBitmap)
					: new ColorDrawable(Color.TRANSPARENT);
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { start,
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** Decodes with the largest power-of-two sample size that keeps the width at least mImageSize. */
	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mNeedScaled && mImageSize > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// For example, width 1600 and size 300: 800 and 400 are still at least 300, but 200 is
			// not, so the sample is 4 and the decoded width is 400. Any width below twice the size
			// keeps a sample of 1.
			while (options.outWidth / (sample * 2) >= mImageSize) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			// Without this reset, the second decode would again return only bounds and no pixels.
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	private String getMemoryKey(String url) {
		return (mNeedScaled ? mImageSize : 0) + ":" + url;
	}

	private static String hashKey(String url) {
		try {
			// The url's bytes use the platform default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte print as two unsigned hex digits, giving 32
				// characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the url's hashCode in decimal, which can be negative.
			return String.valueOf(url.hashCode());
		}
	}
}
