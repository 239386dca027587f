/*
 * Two-level bitmap cache for one named folder. Memory lookups and inserts go through the two
 * package-level methods, and getDiskCacheDir hands the folder to same-package code. clearCaches
 * empties both levels.
 */
package com.galsavio.gallery.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.galsavio.gallery.util.FileUtils;

import java.io.File;

/**
 * Memory LruCache (1/8 of the heap) plus a disk folder FileUtils.getCachedLocation(context)/name.
 */
public class ImageCache {
	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	public ImageCache(Context context, String name) {
		mDiskCacheDir = new File(FileUtils.getCachedLocation(context), name);
		// The budget is in kilobytes, so sizeOf must count in kilobytes too; with a 256 MB heap
		// limit this gives 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// rowBytes times height is the pixel buffer size; for example, a 100 by 100
				// ARGB_8888 bitmap is 40000 bytes, or 39 KB. The floor of 1 makes tiny bitmaps
				// still count toward the limit.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		// LruCache throws on a null key or value, so nulls are dropped here instead.
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	File getDiskCacheDir() {
		return mDiskCacheDir;
	}

	/**
	 * Empties the memory cache and deletes the disk folder.
	 */
	public void clearCaches() {
		mMemoryCache.evictAll();
		FileUtils.deleteFile(mDiskCacheDir);
	}
}
