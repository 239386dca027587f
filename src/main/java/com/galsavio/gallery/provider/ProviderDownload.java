/*
 * Saves the image at one URL into a folder under the device's DCIM path on a background task. It
 * then tells the media scanner about the new file so it appears in the gallery. start(url) runs
 * DownloadTask, and whether it returns a path or null decides if the listener gets onSuccess or
 * onFailed on the UI thread.
 */
package com.galsavio.gallery.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galsavio.gallery.util.FileUtils;

import java.io.File;
import java.util.Date;

public class ProviderDownload {

    private static final String DIR_FN_NAME = "FNGallery";

    private Context mContext;

    private OnProviderDownlodListener mListener;

    public ProviderDownload(Context context) {
        mContext = context;
    }

    public void start(String url) {
        new DownloadTask().execute(url);
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... args) {
            // STEP.1 gain local path
            String dcim = FileUtils.getDCIMPath();
            // STEP.2 gain downlod url
            String url = args[0];

            // sotore to local path
            if (null != dcim && null != url) {
                File downloadPath = new File(dcim + File.separator + DIR_FN_NAME);
                if (!downloadPath.exists()) {
                    // mkdir creates only the FNGallery folder itself, not missing parents, and its
                    // result is not checked here.
                    downloadPath.mkdir();
                }

                // The file name is the current time in milliseconds plus .jpg.
                String filename = new Date().getTime() + ".jpg";
                // <DCIM>/FNGallery/<timestamp>.jpg
                File file = FileUtils.downloadBitmap(url, downloadPath.getPath(), filename);
                if (null != file && file.exists()) {
                    // synchronization to Gallery
                    syncImageToSystem(file.getPath());
                    return file.getPath();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (null != mListener) {
                if (null != result) {
                    mListener.onSuccess(result);
                } else {
                    mListener.onFailed();
                }
            }
        }

    }

    public void setOnProviderDownlodListener(OnProviderDownlodListener listener) {
        mListener = listener;
    }

    /**
     * scan to gallery
     * 
     * @param path
     */
    private void syncImageToSystem(String path) {
        // Gallery scanner
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the system media scanner to index
        // that one file.
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    public interface OnProviderDownlodListener {
        public void onSuccess(String path);

        public void onFailed();
    }
}
