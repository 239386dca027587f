package com.galsavio.gallery.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.galsavio.gallery.activity.PhotoViewActivity;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.model.PhotoParcelable;

public class IntentUtils {

    /**
     * Opens the photo group at url (extra "photo") with the title bar shown.
     */
    public static void startPhotoViewActivity(Context context, String photoid, String title, String url,
            String basePicUrl, String pic) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("photo", new PhotoParcelable(photoid, title, url, basePicUrl, pic));
        intent.putExtra(Constants.BUNDLE_KEY_TITLEBAR, true);
        context.startActivity(intent);
    }

    /**
     * Hands the Uri that a file chooser answers on to a current WebView's callback as a
     * one-element array, and null (a cancelled choice) as null.
     */
    public static ValueCallback<Uri> toUriArrayCallback(final ValueCallback<Uri[]> callback) {
        return new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                callback.onReceiveValue(value == null ? null : new Uri[] { value });
            }
        };
    }
}
