/*
 * Custom toasts through a static application context: init stores the context, and custom inflates
 * the toast layout, sets the text and shows it briefly.
 */
package com.galsavio.gallery.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.gallery.R;

/**
 * Shows the app's custom toast; init must be called once before custom.
 */
public class ToastUtils {

    private static Context mContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    public static void custom(CharSequence text) {
        // Before init, custom silently shows nothing.
        if (mContext == null) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.panel_custom_toast, null);
        ((TextView) view.findViewById(R.id.tv_common_custom_toast)).setText(text);
        // A custom-view Toast has to be created on a thread with a Looper, normally the main
        // thread.
        Toast toast = new Toast(mContext);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
