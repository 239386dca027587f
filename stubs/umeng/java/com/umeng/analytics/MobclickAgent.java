// Stand-in for the Umeng analytics SDK, which no package registry serves: sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Analytics entry points the app calls; every call is a no-op.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }
}
