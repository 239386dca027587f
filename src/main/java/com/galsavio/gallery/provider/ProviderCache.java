/*
 * Clears the app's cached-file directory in the background, then reports how much space remains.
 * start() runs ProviderTask only when auto-clean is enabled in preferences or a forced clean was
 * requested. The task deletes the whole directory once it holds at least MAX_CACHED bytes, or
 * always when forced, and passes the measured size to the listener as SUCCESS.
 */
package com.galsavio.gallery.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galsavio.gallery.constant.ProviderStatus;
import com.galsavio.gallery.listener.OnProviderCallbackListener;
import com.galsavio.gallery.util.FileUtils;
import com.galsavio.gallery.util.PreferencesUtils;
import com.galsavio.gallery.util.Utils;

import java.io.File;

/**
 * auto clean cache file when it is full
 * 
 */
public class ProviderCache {

    private final static String TAG = ProviderCache.class.getSimpleName();
    /**
     * 104,857,600 bytes; the cast keeps the multiplication in long arithmetic.
     */
    public static final long MAX_CACHED = (long) 100 * 1024 * 1024; // 100M
    private Context mContext;

    private OnProviderCallbackListener mListener;

    private boolean mForce;

    public final static String SHREF_AUTO_CLEAN_CACHE = "auto.clea.cache";

    public ProviderCache(Context context) {
        mContext = context;
        PreferencesUtils.openFile(mContext);
    }

    /**
     * 
     * @param context
     * @param force
     *            is force clean cache
     */
    public ProviderCache(Context context, boolean force) {
        mContext = context;
        mForce = force;
        PreferencesUtils.openFile(mContext);
    }

    public void start() {

        // judge the cache on or off
        if (PreferencesUtils.getBoolean(SHREF_AUTO_CLEAN_CACHE, false) || mForce) {
            // The preference defaults to false, so when it is not set only the force constructor
            // leads to a clean.
            new ProviderTask().execute();
        }
    }

    public void setListener(OnProviderCallbackListener listener) {
        mListener = listener;
    }

    private class ProviderTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... params) {

            File tempFile = new File(FileUtils.getCachedLocation(mContext.getApplicationContext()));
            if (tempFile.exists()) {
                // clean the files if their size reaches 100 MB or force is
                // true
                if (Utils.getTotalSizeOfFilesInDir(tempFile) >= MAX_CACHED || mForce) {
                    FileUtils.deleteFile(tempFile);
                }
            }
            // Measured again after a possible delete, so a 120 MB directory that was removed
            // reports its size afterwards rather than 120 MB.
            return Utils.getTotalSizeOfFilesInDir(tempFile);
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            if (null != mListener) {
                mListener.finishedCallbackOnUI(ProviderStatus.SUCCESS, result);
            }

            Log.d(TAG, "current space: " + result);
        }
    }
}
