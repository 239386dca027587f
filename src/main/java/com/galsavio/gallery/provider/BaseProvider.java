/*
 * Base for network loaders. start() checks getURL(); when it is non-null, HandleTask appends
 * JniConfig's encodeUrl output to that URL on a worker thread, fetches the text and passes it to
 * the subclass's parseJson. Results reach the listener on the UI thread in one of two ways: from
 * onPostExecute 150 ms later as SUCCESS or NULL_RESULT, or for network errors through the shared
 * static handler as EXCEPTION or NO_NETWORK. The listener must be set before the task finishes to
 * receive anything, and isLoading is true from the start of the background step until
 * onPostExecute.
 */
package com.galsavio.gallery.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galsavio.gallery.constant.ProviderStatus;
import com.galsavio.gallery.jni.JniConfig;
import com.galsavio.gallery.listener.OnProviderCallbackListener;
import com.galsavio.gallery.util.Helper;

import java.io.IOException;

public abstract class BaseProvider {
    private Context mContext;

    protected OnProviderCallbackListener mListener;

    /**
     * Handler
     */
    private static Handler mProviderHander = new Handler() {

        // Runs each message's Runnable on this handler's own thread. The handler is static and
        // built without a Looper argument, so it is tied to the Looper of the thread that first
        // loads this class.
        public void handleMessage(Message msg) {
            if (null != msg.obj) {
                post((Runnable) msg.obj);
            }
        }

    };

    public BaseProvider(Context context) {
        mContext = context;
    }

    /**
     * get url
     * 
     * @return
     */
    public abstract String getURL();

    /**
     * Tag
     * 
     * @return
     */
    public abstract String getTag();

    /**
     * parse result to json
     * 
     * @param result
     * @return
     */
    public abstract <T> T parseJson(String result);

    /**
     * set callback listener
     * 
     * @param listener
     */
    public void setOnCallbackListener(OnProviderCallbackListener listener) {
        mListener = listener;
    }

    public void start() {
        // only load when a url is available
        if (null != getURL()) {
            new HandleTask().execute();
        } else {
            if (null != mListener) {
                // With no URL nothing is fetched, and the listener hears NULL_RESULT at once on
                // the caller's thread.
                mListener.finishedCallbackOnUI(ProviderStatus.NULL_RESULT, null);
            }
        }
    }

    /**
     * return context of current view
     * 
     * @return
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * judge currently loading data or not
     * 
     * @return
     */
    public boolean isLoading() {
        return isLoading;
    }

    private class HandleTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            isLoading = true;
            // The request URL is the base URL followed by the encodeUrl output computed from that
            // same base URL.
            String url = getURL() + JniConfig.getInstance(mContext).encodeUrl(getURL());
            String response = null;
            Log.d(getTag(), "encodeUrl:" + url);
            // check network failed
            if (Helper.checkConnection(mContext)) {
                try {
                    response = Helper.getStringFromUrl(url);
                } catch (IOException e) {
                    Log.e(getTag(), "IOException is : " + e.toString());
                    e.printStackTrace();
                    // -10 is network exception
                    sendRunnaleToHandler(ProviderStatus.EXCEPTION);
                    // Returning null here means onPostExecute also reports NULL_RESULT to the
                    // listener, after the EXCEPTION callback.
                    return null;
                }
            } else {
                // -1 is no network connection
                sendRunnaleToHandler(ProviderStatus.NO_NETWORK);
            }
            // On the no-network path response is still null and is passed to parseJson, so what
            // follows depends on how the subclass treats null input.
            return parseJson(response);
        }

        @Override
        protected void onPostExecute(final Object result) {
            isLoading = false;
            // The callback is posted 150 ms later on the UI thread; a non-null parse result is
            // reported as SUCCESS and null as NULL_RESULT.
            if (null != mListener) {
                // delay 150ms
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (null != result) {
                            mListener.finishedCallbackOnUI(ProviderStatus.SUCCESS, result);

                        } else {
                            mListener.finishedCallbackOnUI(ProviderStatus.NULL_RESULT, null);
                        }

                    }
                }, 150);
            }
        }
    }

    /**
     * Set true when the background step starts and false in onPostExecute, so it stays true while
     * a result is pending.
     */
    private boolean isLoading;

    /**
     * send Message to current Handler
     * 
     * @param status
     *            network status
     */
    private void sendRunnaleToHandler(final int status) {
        // Wraps the status in a Runnable so the shared handler delivers it away from the worker
        // thread; mListener is read when the Runnable runs, not when it is posted.
        Message msg = Message.obtain();
        msg.obj = new Runnable() {

            @Override
            public void run() {
                if (null != mListener) {
                    mListener.finishedCallbackOnUI(status, null);
                }
            }
        };
        mProviderHander.sendMessage(msg);
    }
}
