package com.galsavio.gallery.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsavio.gallery.constant.Constants;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Utils {

    /**
     * The stored Wi-Fi (HD pictures) choice when there is one, else whether the active network is Wi-Fi.
     */
    public static boolean isSupportWIFIMode(Context context) {
        PreferencesUtils.openFile(context);
        if (PreferencesUtils.contains(Constants.PREFERENCE_WIFI_KEY)) {
            return PreferencesUtils.getBoolean(Constants.PREFERENCE_WIFI_KEY, false);
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    public static int getStaggeredItemWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / Constants.COLUMN_COUNT;
    }

    /**
     * Height of a picture width x height scaled to the column width; 0 for an unknown width.
     */
    public static int getStaggeredItemHeigth(Context context, int width, int height) {
        if (width <= 0) {
            return 0;
        }
        return (int) ((long) height * getStaggeredItemWidth(context) / width);
    }

    /**
     * Reads only the bounds of the picture at url (blocking; call off the main thread); -1 on failure.
     */
    public static int getStaggeredItemHeigth(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = conn.getInputStream();
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return -1;
            }
            return getStaggeredItemHeigth(context, options.outWidth, options.outHeight);
        } catch (Exception e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Height of a category cell (a third of the screen wide) showing the cached picture; 0 when there is none.
     */
    public static int getCategoryItemHeigth(Context context, String cachedPicPath) {
        if (cachedPicPath == null || !new File(cachedPicPath).isFile()) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cachedPicPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        int cellWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        return (int) ((long) options.outHeight * cellWidth / options.outWidth);
    }

    /**
     * Sum of the sizes of all files under dir (or the size of dir when it is a file).
     */
    public static long getTotalSizeOfFilesInDir(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long total = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        return total;
    }

    /**
     * Bytes as megabytes with one decimal, e.g. "0M", "2.5M", "12M".
     */
    public static String getSpaceConvert(long size) {
        String mb = String.format(Locale.US, "%.1f", size / (1024.0 * 1024.0));
        if (mb.endsWith(".0")) {
            mb = mb.substring(0, mb.length() - 2);
        }
        return mb + "M";
    }
}
