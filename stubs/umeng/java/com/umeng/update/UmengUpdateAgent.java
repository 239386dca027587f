// Stand-in for the Umeng update SDK, which no package registry serves: contacts no server and
// always answers "no update" (status 1) unless a test sets another status.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Update checks the app calls. forceUpdate posts its answer to the main thread, so a listener set
 * right after the call still receives it.
 */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static volatile UmengUpdateListener mListener;

    private static volatile int mStatus = 1;

    private UmengUpdateAgent() {
    }

    /**
     * Nothing to reset here: the stand-in has no update settings.
     */
    public static void setDefault() {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Answers the listener current when the posted runnable runs, with the status (default 1).
     */
    public static void forceUpdate(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = mListener;
                if (listener != null) {
                    listener.onUpdateReturned(mStatus, new UpdateResponse());
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        Log.i(TAG, "showUpdateDialog: no update dialog in this build");
    }

    /**
     * Test hook: the status later forceUpdate calls answer with.
     */
    public static void setStatusForTest(int status) {
        mStatus = status;
    }
}
