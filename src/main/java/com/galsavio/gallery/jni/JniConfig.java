/*
 * Builds the signature query suffix for request URLs. An API key is fetched from the native
 * config-jni library using the package name and the telephony device id, then appended to the URL
 * and hashed with MD5, and 16 hex characters of that hash become the code parameter. A single
 * process-wide instance is created lazily under a class lock and keeps the first Context it was
 * given.
 */
package com.galsavio.gallery.jni;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JniConfig {

    private static JniConfig mInstance  = null;
    private Context mContext;
    private String mAPI;

    private static final String TAG = JniConfig.class.getSimpleName();

    static {
        System.loadLibrary("config-jni");
    }

    /**
     * Later calls return the first instance, whatever context they pass.
     */
    public static synchronized JniConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JniConfig(context);
        }
        return mInstance;
    }

    private JniConfig(Context context) {
        mContext = context;
    }

    private String getAPIKey() {
        // The key is cached only once it is non-null, so a failed lookup is tried again on the
        // next call.
        if (mAPI != null) {
            return mAPI;
        }

        final String packageName = mContext.getPackageName();
        final TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (packageName == null || tManager == null) {
            Log.w(TAG, "packageName is : " + packageName);
            Log.w(TAG, "manager is : " + tManager);
            return null;
        }

        try {
            final String deviceId = tManager.getDeviceId();
            // Any exception, for example a SecurityException from getDeviceId, is logged and
            // leaves mAPI null.
            mAPI = mInstance.getNativeKey(mContext, packageName, deviceId);
        } catch (Exception e) {
            Log.w(TAG, "Message: " + e.getMessage());
        }

        return mAPI;
    }

    /**
     * Returns the query suffix carrying the signature code for the given url.
     */
    public String encodeUrl(String url) {
        if (url == null) {
            return null;
        }

        // A URL that already has a query gets "&code=…", otherwise "?code=…"; only this suffix is
        // returned, not the URL itself.
        final String separator = (url.indexOf("?") > -1) ? "&" : "?";
        return separator + "code=" + md5(url + getAPIKey());
    }

    private String md5(String string) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                int element = messageDigest[i];
                // Java bytes are signed, so a byte of -1 is turned into 255 before formatting.
                if (element < 0) {
                    element += 256;
                }

                // Pads values below 16, so 10 becomes "0a" and every byte adds exactly two
                // characters.
                if (element < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(element));
            }

            System.out.println("result: " + hexString.toString());
            System.out.println("result: " + hexString.toString().substring(8, 24));

            // The 16-byte digest gives 32 hex characters, and characters 8 to 23 are kept, a
            // 16-character code.
            return hexString.toString().substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    native String getNativeKey(Context context, String packageName, String mDeviceId);

}
