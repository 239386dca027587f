// Stand-in for the Umeng feedback SDK, which no package registry serves: opens no feedback
// screen, it logs and shows a short Toast instead.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Feedback entry point the app calls.
 */
public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    private Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    /**
     * Starts nothing: logs and shows "Feedback is not available in this build".
     */
    public void startFeedbackActivity() {
        Log.i(TAG, "startFeedbackActivity: feedback is not available in this build");
        Toast.makeText(mContext, "Feedback is not available in this build", Toast.LENGTH_SHORT).show();
    }
}
