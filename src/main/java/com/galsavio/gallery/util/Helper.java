/*
 * Network helpers. checkConnection reports whether an active network is connected.
 * getStringFromUrl fetches a URL body with 15-second timeouts and reads and closes the stream
 * through FileUtils.readText.
 */
package com.galsavio.gallery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Helper {

    public static boolean checkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both give false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * GETs url and returns the body as UTF-8 text (blocking).
     */
    public static String getStringFromUrl(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            // getInputStream throws for statuses of 400 and above, so error responses reach the
            // caller as IOException, not as a body.
            return FileUtils.readText(conn.getInputStream());
        } finally {
            // Runs after readText has already drained and closed the stream.
            conn.disconnect();
        }
    }
}
