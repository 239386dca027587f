/*
 * Loads thumbnail bitmaps for grid items off the UI thread and hands them to a listener given with
 * each request. getThumbnail answers from a map of soft references keyed by base URL plus picture
 * path while the bitmap is still held; otherwise it marks the key as pending and queues a task on
 * a single worker thread. The task fetches through ImageFetcher and posts the result to a static
 * Handler, which calls the listener. After stop or clear, new requests are refused by the executor
 * and dropped.
 */
package com.galsavio.gallery.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.galsavio.gallery.adapter.RecyclerAdapter;
import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.util.Utils;
import com.galsavio.gallery.util.bitmap.ImageCache;
import com.galsavio.gallery.util.bitmap.ImageFetcher;
import com.galsavio.gallery.widget.waterfall.ScaleImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ThumbnailLoader {

    private RecyclerAdapter mAdapter;

    private boolean isScrolling;

    /**
     * A null value marks a queued load, and a SoftReference whose bitmap was reclaimed counts as a
     * miss.
     */
    private Map<String, SoftReference<Bitmap>> imageCache;

    private ExecutorService mExecutorService;

    /**
     * Holds the positions of queued requests; getThumbnail adds to it and only clear empties it.
     */
    private List<Integer> mImagePositions;

    private ImageFetcher mImageFetcher;

    private Bitmap mDefault;

    private int width;

    private int heigth;

    public ThumbnailLoader(Context context, RecyclerAdapter adapter) {
        mAdapter = adapter;

        // getThumbnail and the worker thread both write it.
        imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        mImagePositions = new ArrayList<Integer>();

        // Bitmaps are fetched at the staggered column width from Utils, with no loading
        // placeholder and no fade-in.
        mImageFetcher = new ImageFetcher(context, Utils.getStaggeredItemWidth(context), true);
        mImageFetcher.setLoadingImage(null);
        mImageFetcher.setImageFadeIn(false);
        mImageFetcher.setImageCache(new ImageCache(context, context.getPackageName()));
        // One worker thread, so thumbnails load one at a time in the order they were requested.
        mExecutorService = Executors.newSingleThreadExecutor();

        isScrolling = false;
    }

    public Bitmap getThumbnail(int position, String baseURL, GalleryGroup.Item item, ImageLoaderListener l) {
        if (item == null) {
            return null;
        }

        // The full URL is both the cache key and the path handed to the fetcher.
        String url = baseURL + item.getPic();
        Bitmap bmp = null;

        if (imageCache.containsKey(url)) {
            SoftReference<Bitmap> ref = imageCache.get(url);
            if (ref != null) {
                bmp = ref.get();
                // A hit needs both a live bitmap and a listener; if either is missing, the request
                // falls through and the image is queued again.
                if (bmp != null && l != null) {
                    l.setOnImageLoader(position, bmp);
                    return bmp;
                }
            }
        }

        if (isScrolling) {
            return null;
        }

        // The null value tells the worker that this URL still has to be fetched.
        imageCache.put(url, null);
        mImagePositions.add(position);
        try {
            mExecutorService.submit(new TaskRunner(position, url, l));
        } catch (RejectedExecutionException e) {
        }

        // A miss returns null; the bitmap arrives later through the listener.
        return null;
    }


    public interface ImageLoaderListener {
        public void setOnImageLoader(int position, Bitmap bmp);
    }

    private class TaskRunner implements Runnable {
        private String path;
        private int position;

        private ImageLoaderListener listener;

        public TaskRunner(int position, String path, ImageLoaderListener l) {
            this.path = path;
            this.position = position;
            this.listener = l;
        }

        @Override
        public void run() {
            Bitmap bmp = null;

            // A non-null entry means an earlier task already stored this URL, so its bitmap, which
            // may have been reclaimed to null, is reused instead of fetching again.
            if (imageCache.get(path) == null) {
                bmp = mImageFetcher.processBitmap(path, true);
                imageCache.put(path, new SoftReference<Bitmap>(bmp));
            } else {
                SoftReference<Bitmap> ref = imageCache.get(path);
                if (ref != null) {
                        bmp = ref.get();
                }
            }

            // Sending through UIHandler makes the listener run on the handler's Looper thread, not
            // on the worker.
            Message msg = Message.obtain();
            Holder hodler = new Holder();
            hodler.bitmap = bmp;
            hodler.adapter = mAdapter;
            hodler.position = position;
            hodler.listener = listener;
            msg.obj = hodler;
            UIHandler.sendMessage(msg);


        }
    }

    /**
     * Built when the class is loaded, so it binds to the Looper of that thread; of the Holder
     * fields it reads only the listener, position and bitmap.
     */
    private static Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Holder hodler = (Holder)msg.obj;
            // A null bitmap is still passed on when a listener is present.
            if (hodler.listener != null) {
                hodler.listener.setOnImageLoader(hodler.position,hodler.bitmap);
            }
        }
    };

    private class Holder {
        private Bitmap bitmap;
        private int width;
        private int height;
        private int position;
        private String url;
        private ImageLoaderListener listener;
        private RecyclerAdapter adapter;
        private ScaleImageView image;
    }

    public void setScrolling(boolean isScrolling) {
        // Pausing while scrolling is disabled; loading always continues
        this.isScrolling = false;
    }

    public void stop() {
        // Queued tasks still finish, but new ones are refused.
        mExecutorService.shutdown();
    }

    public Bitmap getDefault() {
        return mDefault;
    }


    public void clear() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // Interrupts the running fetch and drops queued tasks before the cache and the
            // position list are emptied.
            mExecutorService.shutdownNow();
        }
        if (imageCache != null) {
            imageCache.clear();
        }
        if (mImagePositions != null) {
            mImagePositions.clear();
        }
    }
}
