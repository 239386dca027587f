/*
 * Base for the app's fragments, following BaseActivity: a subclass passes its inflated root to
 * createView, which stores it, sets up the title bar, runs the same setup hooks and returns the
 * root. Title bar visibility and a double-tap action are switched on by boolean fragment
 * arguments. The double-tap and back actions go through MainActivity, which supplies listeners by
 * action name and closes the current fragment.
 */
package com.galsavio.gallery.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.listener.OnFragmentCallbackListener;
import com.galsavio.gallery.util.SystemUtils;
import com.galsavio.gallery.util.ToastUtils;

public abstract class BaseFragment extends Fragment {

    protected View mView;
    private View mTitlebarLayout;
    private TextView mTitleText;
    private ImageView mBackImage;
    /**
     * Time of the last title-bar click, 0 at first; the double-tap check compares each new click
     * against it.
     */
    private long mMillstime;

    /**
     * Unlike BaseActivity, the title bar is set up before findWidgets. mView must be assigned
     * first, because every findViewById call here reads from it.
     */
    protected View createView(View view) {
        mView = view;
        initTitlebar();
        findWidgets();
        initComponent();
        initListener();
        initHandler();
        excuteOther();
        asyncRetrive();
        return mView;
    }

    protected abstract void findWidgets();

    protected abstract void initComponent();

    protected <T> T findViewById(int resId) {
        return (T) mView.findViewById(resId);
    }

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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mView != null) {
            mView.invalidate();
        }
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

    /**
     * The host is cast to MainActivity without a check, so in another activity this throws
     * ClassCastException. The listener gets the action with a null second argument.
     */
    protected void doListenerAction(String action) {
        if (action != null) {
            OnFragmentCallbackListener listener = ((MainActivity) getActivity()).getFragmentCallbackListener(action);
            if (listener != null) {
                listener.setOnCallback(action, null);
            }
        }
    }

    /**
     * Returns null by default, which makes doListenerAction do nothing; subclasses override it to
     * name their double-tap action.
     */
    protected String get2ClickTag() {
        return null;
    }

    private void initTitlebar() {
        mTitlebarLayout = findViewById(R.id.sub_titlebar_layout);
        mTitleText = (TextView) findViewById(R.id.titlebar_text);
        mBackImage = (ImageView) findViewById(R.id.titlebar_back);

        if (mTitlebarLayout != null) {
            mTitlebarLayout.setVisibility(needToShowTitlebar() ? View.VISIBLE : View.GONE);
            if (isSupportGoTop()) {
                // Double tap on the title bar triggers the fragment's callback
                mTitlebarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: clicks at 1000 ms and 1150 ms are 150 apart, under 200, so the
                        // action fires; a click at 1500 ms is 350 after that and does not. Each
                        // click resets the timestamp, so three quick clicks fire twice.
                        if (System.currentTimeMillis() - mMillstime < Constants.MESSAGE_DELAY) {
                            doListenerAction(get2ClickTag());
                        }
                        mMillstime = System.currentTimeMillis();
                    }
                });
            }
        }

        if (mBackImage != null) {
            mBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button only acts when the host is MainActivity; in any other
                    // activity the click does nothing.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).closeCurrentFragment();
                        SystemUtils.hideSoftKeyboard(getActivity(), v);
                    }
                }
            });
        }
    }

    private boolean needToShowTitlebar() {
        Bundle bundle = getArguments();
        return (bundle != null ? bundle.getBoolean(Constants.BUNDLE_KEY_TITLEBAR, false) : false);
    }

    private boolean isSupportGoTop() {
        Bundle bundle = getArguments();
        return (bundle != null ? bundle.getBoolean(Constants.BUNDLE_KEY_GO_TOP, false) : false);
    }
}
