/*
 * Shows a web page whose URL comes from the launching intent's extras inside a pull-to-refresh
 * WebView, with a title bar that takes the page title and an optional share button. findWidgets
 * binds the views, and initComponent configures the WebView, loads the start URL with the
 * encodeUrl result appended and starts the refresh indicator. initListener wires the key, click
 * and refresh handlers. Pulling reloads the page, and the chrome client ends the indicator when
 * progress reaches 100. File inputs in the page open a system chooser, and its result returns in
 * onActivityResult through the single pending callback held in mUploadMessage.
 */
package com.galsavio.gallery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.core.BaseActivity;
import com.galsavio.gallery.jni.JniConfig;
import com.galsavio.gallery.provider.ProviderShare;
import com.galsavio.gallery.util.IntentUtils;
import com.galsavio.gallery.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class WebViewActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView>,
		View.OnKeyListener, View.OnClickListener {

	/**
	 * Request code for the chooser started by each openFileChooser overload; onActivityResult acts
	 * only on results carrying it.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final String TAG = WebViewActivity.class.getSimpleName();

	private ImageView mImageShare;

	// 如果想做个进度条，关注这个
	private PullToRefreshWebView mPullToRefreshWebView;

	/**
	 * Start URL, read once from the intent by getUrl. shouldOverrideUrlLoading and openShare use
	 * this field directly, so they rely on initComponent having already called getUrl.
	 */
	private String mUrl;

	/**
	 * Page callback waiting for a picked file; a new chooser request replaces it, and
	 * onActivityResult sets it back to null after answering.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private ProviderShare mProviderShare;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(R.layout.fragment_games);
	}

	@Override
	protected void findWidgets() {
		mPullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		mWebView = mPullToRefreshWebView.getRefreshableView();
		mImageShare = (ImageView) findViewById(R.id.titlebar_share);
	}

	@Override
	protected void initComponent() {
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new MyWebChromeClien());
		mWebView.setWebViewClient(new MyWebViewClient());

		// The start URL is loaded with the encodeUrl output for that same URL appended as a
		// suffix; links followed in place get the same treatment in MyWebViewClient.
		mWebView.loadUrl(getUrl() + JniConfig.getInstance(this).encodeUrl(getUrl()));
		// Shows the refresh indicator during the first load; MyWebChromeClien hides it when
		// progress reaches 100.
		mPullToRefreshWebView.setRefreshing();
		isSupportShare(getUrl());
		initShare();
	}

	@Override
	protected void initListener() {
		mWebView.setOnKeyListener(this);
		mImageShare.setOnClickListener(this);
		mPullToRefreshWebView.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(final PullToRefreshBase<WebView> refreshView) {
		// A pull that reaches REFRESHING reloads the page, and the chrome client completes the
		// refresh when loading ends. In any other state nothing loads and nothing else would close
		// the indicator, so it is closed after Constants.MESSAGE_DELAY.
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
		if (requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage) {
			// A cancelled pick or a missing intent sends null, so the page's request is answered
			// either way before the callback is dropped.
			Uri result = (null == intent || resultCode != RESULT_OK) ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_share:
			openShare();
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first steps through web history, acting on key down only. When there is no earlier
		// page, false is returned and the activity handles back as usual.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回webView的上一页面
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void finish() {
		super.finish();
		// Hides any keyboard the WebView opened for a form field.
		SystemUtils.hideSoftKeyboard(this, mWebView);
	}

	private String getUrl() {
		if (mUrl == null) {
			// Read only once; later calls return the cached value.
			mUrl = getIntent().getExtras().getString(Constants.BUNDLE_KEY_URL, null);
		}
		return mUrl;
	}

	private void initShare() {
		// Builds and initialises ProviderShare only once; openShare depends on this having run.
		if (mProviderShare == null) {
			mProviderShare = new ProviderShare(this);
			mProviderShare.init();
		}
	}

	private void openShare() {
		// Shares the current page title with the start URL, not the URL of a page the user has
		// since navigated to in place.
		mProviderShare.openShare(mWebView.getTitle(), null, mUrl);
	}

	private void isSupportShare(String url) {
		if (url != null && url.indexOf("share=1") > 0) {
			mImageShare.setVisibility(View.VISIBLE);
		} else {
			mImageShare.setVisibility(View.GONE);
		}
	}

	private class MyWebChromeClien extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 marks the end of a load and closes the indicator for both the first
			// load and a pull.
			if (newProgress == 100) {
				mPullToRefreshWebView.onRefreshComplete();
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Each title the page reports replaces the title bar text.
			setTitlebarText(title);
		}

		// Current WebViews call this instead of openFileChooser; onActivityResult answers the page.
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			openFileChooser(IntentUtils.toUriArrayCallback(filePathCallback));
			// Returning true tells the WebView the chooser is handled here, so the callback is
			// later answered in onActivityResult.
			return true;
		}

		// 网页中选择文件上传时的回调
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Overwrites any earlier pending callback; only the latest request receives the
			// chooser result.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// Only openable images are offered.
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// This overload offers openable files of any type.
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);

			i.setType("image/*");

			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The choice depends on the activity's start URL, not the clicked one. Pages opened
			// from a URL beginning with Constants.URL_GAMES push each link into a new
			// WebViewActivity with the title bar flag set. Any other page loads the link in place
			// with the encodeUrl suffix.
			if (mUrl.startsWith(Constants.URL_GAMES)) {
				Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
				intent.putExtra(Constants.BUNDLE_KEY_URL, url);
				intent.putExtra(Constants.BUNDLE_KEY_TITLEBAR, true);
				WebViewActivity.this.startActivity(intent);
			} else {
				view.loadUrl(url + JniConfig.getInstance(WebViewActivity.this).encodeUrl(url));
			}
			// Returning true stops the WebView from loading the raw url itself in both branches.
			return true;
		}
	}
}
