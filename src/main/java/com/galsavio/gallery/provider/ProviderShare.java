package com.galsavio.gallery.provider;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a title and its links through the platform share sheet. The board counts as open from
 * openShare until the chooser's result comes back or dismissShareBoard is called.
 */
public class ProviderShare {

    public static final int REQUEST_CODE = 0x5a;

    private Activity mActivity;

    private boolean mOpen;

    public ProviderShare(Activity activity) {
        mActivity = activity;
    }

    public void init() {
        mOpen = false;
    }

    public void openShare(String title, String imageUrl, String contentUrl) {
        // The title and the links that are not null, one per line.
        StringBuilder text = new StringBuilder();
        for (String part : new String[] { title, imageUrl, contentUrl }) {
            if (part != null) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        mActivity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE);
        mOpen = true;
    }

    public boolean isOpenShareBoard() {
        return mOpen;
    }

    public void dismissShareBoard() {
        mOpen = false;
        mActivity.finishActivity(REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            mOpen = false;
        }
    }
}
