/*
 * Base for the app's activities. A subclass calls onCreateView with its layout, which sets the
 * content, runs a fixed chain of setup hooks, and registers the activity with SummerApplication,
 * and onDestroy removes it again. From onResume to onStop it listens for the wifi broadcast action
 * and can show a dialog that stores the user's choice between normal and high-definition images
 * under PREFERENCE_WIFI_KEY. The title bar is optional: its views are looked up by id, and every
 * title-bar method does nothing, or only logs, when they are absent.
 */
package com.galsavio.gallery.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.SummerApplication;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.util.PreferencesUtils;
import com.galsavio.gallery.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getName();
    private View mTitlebarLayout;
    private TextView mTitleText;
    private ImageView mBackImage;
    private Dialog mTipDialog;
    /**
     * Once the dialog has been shown, this stays true for the life of this activity instance, so
     * later broadcasts never reopen it, even after it is dismissed.
     */
    private boolean mTipDialogShowed = false;

    /**
     * Shared by all activity instances. It reposts the Runnable carried in msg.obj, so the dialog
     * code runs on a later pass of this handler's queue rather than inside onReceive.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Runnable r = (Runnable) msg.obj;
            post(r);
        };
    };

    private WifiDialogReceiver mReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Any receiver left from an earlier resume is released first, so each instance keeps at
        // most one registered. Unregistering happens in onStop, not onPause, so a paused but
        // visible activity still receives the broadcast.
        unregisterReceiverSafely();
        mReceiver = new WifiDialogReceiver();
        registerReceiver(mReceiver, new IntentFilter(Constants.BROADCAST_WIFI_RECEIVER_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiverSafely();
    }

    /**
     * Subclasses must use this instead of setContentView, or none of the hooks run. findWidgets
     * runs before the title bar and the other hooks, and the stack push comes last.
     */
    protected void onCreateView(int layoutResID) {
        super.setContentView(layoutResID);
        findWidgets();
        initTitlebar();
        initComponent();
        initListener();
        initHandler();
        excuteOther();
        asyncRetrive();
        pushAtyToStack();
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * The cast is unchecked; a wrong T only fails with ClassCastException where the result is
     * assigned.
     */
    protected <T> T findView(int resId) {
        return (T) findViewById(resId);
    }

    protected abstract void findWidgets();

    protected abstract void initComponent();

    protected void initListener() {
    }

    protected void initHandler() {

    }

    protected void excuteOther() {

    }

    protected void asyncRetrive() {

    }

    protected void retryRetrive() {

    }

    protected void showErrorMessage(String errorMessage) {
        ToastUtils.custom(errorMessage);
    }

    private void pushAtyToStack() {
        SummerApplication.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SummerApplication.pop(this);
    }

    protected int getTitlebarVisibility() {
        return (mTitlebarLayout != null ? mTitlebarLayout.getVisibility() : View.GONE);
    }

    protected void setTitlebarVisibility(int visibility) {
        if (mTitlebarLayout != null) {
            mTitlebarLayout.setVisibility(visibility);
        }
    }

    protected void setTitlebarText(String msg) {
        if (null != mTitleText)
            mTitleText.setText(msg);
    }

    private void initTitlebar() {
        mTitlebarLayout = findViewById(R.id.sub_titlebar_layout);
        mTitleText = (TextView) findViewById(R.id.titlebar_text);
        mBackImage = (ImageView) findViewById(R.id.titlebar_back);

        if (mTitlebarLayout != null) {
            mTitlebarLayout.setVisibility(needToShowTitlebar() ? View.VISIBLE : View.GONE);
        }

        if (mBackImage != null) {
            mBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Works only when the layout includes the title bar that contains titlebar_other; otherwise it
     * just logs an error.
     */
    protected void enableOther(int visibility) {
        if (findViewById(R.id.titlebar_other) != null) {
            findViewById(R.id.titlebar_other).setVisibility(visibility);
        } else {
            Log.e(TAG, "Please load R.layout.item_titlebar xml");
        }
    }

    protected void setOtherText(String text) {
        if (findViewById(R.id.titlebar_other) != null) {
            ((TextView) findViewById(R.id.titlebar_other)).setText(text);
        } else {
            Log.e(TAG, "Please load R.layout.item_titlebar xml");
        }
    }

    private boolean needToShowTitlebar() {
        Bundle bundle = getIntent().getExtras();
        // Hidden unless the launching intent carries BUNDLE_KEY_TITLEBAR set to true.
        return (bundle != null ? bundle.getBoolean(Constants.BUNDLE_KEY_TITLEBAR, false) : false);
    }

    private class WifiDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            openWifiDialog();
        }
    }

    private void openWifiDialog() {
        Message msg = Message.obtain(mHandler);
        msg.obj = new Runnable() {

            @Override
            public void run() {
                // ToastUtils is pointed at this activity before either button can show a toast.
                ToastUtils.init(BaseActivity.this);
                View view = getLayoutInflater().inflate(R.layout.dialog_wifi, null);
                Button normal = (Button) view.findViewById(R.id.dialog_wifi_normal);
                Button high = (Button) view.findViewById(R.id.dialog_wifi_high);

                // The dialog is shown only once: if it is already on screen or was shown before,
                // this run does nothing.
                if ((mTipDialog != null && mTipDialog.isShowing()) || mTipDialogShowed) {
                    return;
                }

                mTipDialog = new AlertDialog.Builder(BaseActivity.this).setView(view).create();
                mTipDialog.show();
                mTipDialogShowed = true;

                /**
                 * 设为普清版点击事件。设置Flag，并且弹出Toast
                 */
                normal.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stores the choice before dismissing the dialog; the high-definition
                        // button stores true in the same way.
                        PreferencesUtils.put(Constants.PREFERENCE_WIFI_KEY, false);
                        ToastUtils.custom(getString(R.string.toast_mdpi_tip));
                        mTipDialog.dismiss();
                    }
                });

                /**
                 * 设为高清版点击事件，设置Flag，并弹出Toast
                 */
                high.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PreferencesUtils.put(Constants.PREFERENCE_WIFI_KEY, true);
                        ToastUtils.custom(getString(R.string.toast_hdpi_tip));
                        mTipDialog.dismiss();
                    }
                });
            }
        };
        mHandler.sendMessage(msg);
    }

    private void unregisterReceiverSafely() {
        if (mReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That exception is swallowed so the field is still cleared.
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
            }
            mReceiver = null;
        }
    }
}
