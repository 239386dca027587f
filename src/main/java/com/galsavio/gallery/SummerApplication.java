/*
 * Application-wide setup that runs once per process. onCreate points the Universal Image Loader's
 * disk cache at the same folder that FileUtils.getCachedLocation names, then starts two providers.
 * Activities register in a static stack through push and pop, and that stack is shared by every
 * caller in the process.
 */
package com.galsavio.gallery;

import android.app.Activity;
import android.app.Application;

import com.galsavio.gallery.provider.ProviderCache;
import com.galsavio.gallery.provider.ProviderCategory;
import com.galsavio.gallery.util.FileUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Stack;

/**
 * Keeps the stack of open activities, sets up the image loader and starts the category fetch and
 * the cache auto-clean.
 */
public class SummerApplication extends Application {

    /**
     * Static, so it outlives any one activity; an entry stays until pop is called with that same
     * activity.
     */
    private static Stack<Activity> mActivityStack = new Stack<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The loader is configured before the providers start, so a later display call finds it
        // initialised.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(FileUtils.getCachedLocation(this))))
                .build());
        new ProviderCategory(this).start();
        new ProviderCache(this).start();
    }

    public static void push(Activity activity) {
        mActivityStack.push(activity);
    }

    public static void pop(Activity activity) {
        // Uses remove rather than Stack.pop, so the given activity leaves wherever it sits, not
        // only from the top; an activity that is not in the stack is ignored.
        mActivityStack.remove(activity);
    }
}
