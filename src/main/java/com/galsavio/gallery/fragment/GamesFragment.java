/*
 * Hosts a pull-to-refresh WebView that loads the URL from its arguments with the JniConfig
 * encoding of that URL appended. Pulling reloads the page, the back key steps back through the
 * page history, and page titles go to the title bar. Link clicks either open WebViewActivity or
 * load in place, depending on the fragment's own URL. When a page asks for a file, a chooser
 * activity is started, and onActivityResult passes the chosen Uri to the pending callback held in
 * mUploadMessage.
 */
package com.galsavio.gallery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsavio.gallery.R;
import com.galsavio.gallery.activity.WebViewActivity;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.core.BaseFragment;
import com.galsavio.gallery.jni.JniConfig;
import com.galsavio.gallery.util.IntentUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class GamesFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<WebView>, View.OnKeyListener {

    private final static String TAG = GamesFragment.class.getSimpleName();
    /**
     * The single request code used by every openFileChooser overload and matched in
     * onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private PullToRefreshWebView mPullToRefreshWebView;
    private WebView mWebView;
    private String mUrl;
    /**
     * Only one pending request is held; a newer chooser replaces an older callback, and the field
     * is cleared once a result has been delivered.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * The URL and title bar flag go into the arguments, and getUrl later reads the URL back from
     * them.
     */
    public static GamesFragment getInstance(String url, boolean titlebarVisibility) {
        GamesFragment fragment = new GamesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.BUNDLE_KEY_URL, url);
        bundle.putBoolean(Constants.BUNDLE_KEY_TITLEBAR, titlebarVisibility);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return super.createView(inflater.inflate(R.layout.fragment_games, null));
    }

    @Override
    protected void findWidgets() {
        mPullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
        // All settings, clients and listeners below are applied to this inner WebView, not to the
        // pull-to-refresh wrapper.
        mWebView = mPullToRefreshWebView.getRefreshableView();
    }

    @Override
    protected void initComponent() {
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClien());
        mWebView.setWebViewClient(new MyWebViewClient());
        // The encoded string is appended directly after the URL with no separator. This first
        // getUrl call also fills mUrl, which shouldOverrideUrlLoading reads.
        mWebView.loadUrl(getUrl() + JniConfig.getInstance(getActivity()).encodeUrl(getUrl()));
        // Shows the refresh indicator during the first load; onProgressChanged hides it when
        // progress reaches 100.
        mPullToRefreshWebView.setRefreshing();
    }
    @Override
    protected void initListener() {
        mWebView.setOnKeyListener(this);
        mPullToRefreshWebView.setOnRefreshListener(this);
    }
    @Override
    public void onRefresh(final PullToRefreshBase<WebView> refreshView) {
        // Only a refresh in the REFRESHING state reloads the page; in any other state the
        // indicator is just closed after MESSAGE_DELAY ms.
        if (refreshView.getState() == PullToRefreshBase.State.REFRESHING) {
            mWebView.reload();
        } else {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                }
            }, Constants.MESSAGE_DELAY);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing intent still answers the page, with null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so that a second result with the same request code returns early instead of
            // calling a used callback.
            mUploadMessage = null;
        }
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isUsed = false;
        // The back key is consumed only on ACTION_DOWN and only while the WebView has history;
        // otherwise false lets the key go on to other handlers.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && mWebView.canGoBack()) {
            mWebView.goBack();
            isUsed = true;
        }
        return isUsed;
    }
    private String getUrl() {
        // Reads the arguments once and caches the value; the arguments must exist when this is
        // first called.
        if (mUrl == null){
            mUrl = getArguments().getString(Constants.BUNDLE_KEY_URL, null);
        }
        return mUrl;
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When this fragment shows the games list (its URL starts with Constants.URL_GAMES),
            // links open in WebViewActivity; otherwise they load here
            if (mUrl.startsWith(Constants.URL_GAMES)){
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra(Constants.BUNDLE_KEY_URL, url);
                intent.putExtra(Constants.BUNDLE_KEY_TITLEBAR, true);
                startActivity(intent);
            }else {
                // Each link loaded here gets its own encoded string appended, computed from that
                // link.
                view.loadUrl(url + JniConfig.getInstance(getActivity()).encodeUrl(url));
            }
            // Returning true in both branches means the WebView never loads the clicked URL by
            // itself.
            return true;
        }
    }
    private class MyWebChromeClien extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the page has finished loading, so the indicator started by setRefreshing or a
            // pull is closed here.
            if (newProgress == 100) {
                mPullToRefreshWebView.onRefreshComplete();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitlebarText(title);
        }

        // Current WebViews call this instead of openFileChooser; onActivityResult answers the page.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // The array callback is adapted to the single-Uri form so that all chooser paths share
            // mUploadMessage; returning true tells the WebView the request is being handled.
            openFileChooser(IntentUtils.toUriArrayCallback(filePathCallback));
            return true;
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg ) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // This overload and the three-argument one limit the picker to images, while the
            // two-argument one accepts any type.
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType ) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }
}
