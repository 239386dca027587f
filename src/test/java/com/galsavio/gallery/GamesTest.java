/*
 * Robolectric tests of the Games tab and WebViewActivity, both showing a WebView inside a
 * PullToRefreshWebView. They check that loaded urls get the suffix from JniConfig.encodeUrl, that
 * loading and pulling drive the refresh state, and that tab links open WebViewActivity while links
 * inside it load in place. They also check that only urls with share=1 show a share button, that
 * file inputs reach the content chooser and answer the page, and that back steps through history
 * only on key down. WebView callbacks are reached through Robolectric's shadows, and the Games
 * page is taken as the third fragment in MainActivity's manager.
 */
package com.galsavio.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.activity.WebViewActivity;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.fragment.GamesFragment;
import com.galsavio.gallery.jni.JniConfig;
import com.galsavio.gallery.provider.ProviderShare;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Game page urls are built by appending an id, and optionally &share=1, to this prefix.
     */
    private static final String GAME = "http://gallery.example/m/game?id=";

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static PullToRefreshWebView pull(View root) {
        return root.findViewById(R.id.pull_refresh_webview);
    }

    private static GamesFragment gamesPage(MainActivity activity) {
        TestSupport.idle();
        // Idling first applies pending fragment transactions before the list is read.
        return (GamesFragment) activity.getSupportFragmentManager().getFragments().get(2);
    }

    private static WebViewActivity webActivity(String url) {
        // These extras give the url to load and ask for the title bar to be shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("bundle.key.url", url).putExtra("bundle.key.titlebar_visibility", true);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now, at x 100 with no meta state.
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }

    /** A pull from the top as ViewGroup dispatch hands it over while the WebView holds the touch. */
    private static void pullDown(PullToRefreshWebView pull) {
        // The down at 10 and the move to 40 go through interception, as they would while the
        // WebView holds the touch.
        pull.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        pull.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 40));
        // The moves then step 20 px at a time to 800 and are lifted there, well beyond any pull
        // threshold.
        for (int y = 60; y <= 800; y += 20) {
            pull.onTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
        }
        pull.onTouchEvent(touch(MotionEvent.ACTION_UP, 800));
    }

    @Test
    public void gamesPageLoadsListWithCodeAndPullReloads() {
        GamesFragment page = gamesPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        PullToRefreshWebView pull = pull(page.getView());
        WebView web = pull.getRefreshableView();
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        // The loaded url is the games url followed by its own code; the pattern checks that the
        // code is 16 lowercase hex digits.
        assertEquals(Constants.URL_GAMES + JniConfig.getInstance(web.getContext()).encodeUrl(Constants.URL_GAMES), url);
        assertTrue(url, url.matches("http://gallery\\.example/m/yslist\\?code=[0-9a-f]{16}"));
        // The first load shows the refresh state until progress reaches 100.
        assertTrue(pull.isRefreshing());

        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(pull.isRefreshing());
        pullDown(pull);
        assertEquals(PullToRefreshBase.State.REFRESHING, pull.getState());
        // The pull leaves the view refreshing and reloads the page exactly once.
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void listLinkOpensWebViewActivityWithTitleBar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = pull(gamesPage(activity).getView()).getRefreshableView();
        String url = GAME + "3&share=1";
        // A true return means the app handled the link instead of the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("bundle.key.url"));
        assertTrue(started.getBooleanExtra("bundle.key.titlebar_visibility", false));
    }

    @Test
    public void webViewActivitySharesOnlyShareablePagesAndLoadsLinksInPlace() {
        String url = GAME + "3&share=1";
        WebViewActivity activity = webActivity(url);
        WebView web = pull(activity.getWindow().getDecorView()).getRefreshableView();
        // The activity adds the same code suffix as the Games page.
        assertEquals(url + JniConfig.getInstance(activity).encodeUrl(url), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub_titlebar_layout).getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Photo game 3");
        // The page title becomes the title bar text.
        assertEquals("Photo game 3", ((TextView) activity.findViewById(R.id.titlebar_text)).getText().toString());

        String link = GAME + "1";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link + JniConfig.getInstance(activity).encodeUrl(link), shadowOf(web).getLastLoadedUrl());
        // A link followed inside the activity loads in the same WebView and starts nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());

        View share = activity.findViewById(R.id.titlebar_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertTrue(share.performClick());
        // The share button starts a chooser for result with ProviderShare's request code, wrapping
        // a send intent whose text ends with the page url.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProviderShare.REQUEST_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));

        // A url without share=1 hides the share button.
        assertEquals(View.GONE, webActivity(GAME + "2").findViewById(R.id.titlebar_share).getVisibility());
    }

    /** A page's file input opens the content chooser; the chosen Uri reaches the page in an array, a cancel gives null. */
    @Test
    public void fileInputOpensChooserAndAnswersPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFileInputAnswersPage(main, pull(gamesPage(main).getView()).getRefreshableView());
        WebViewActivity activity = webActivity(GAME + "1");
        assertFileInputAnswersPage(activity, pull(activity.getWindow().getDecorView()).getRefreshableView());
    }

    private static void assertFileInputAnswersPage(Activity activity, WebView web) {
        Uri picture = Uri.parse("content://media/external/images/7");
        // Each view is tried twice: first with a chosen picture, then with a cancel.
        for (Uri chosen : new Uri[] {picture, null}) {
            List<Uri[]> answers = new ArrayList<>();
            // answers::add acts as the page's value callback; the chooser params are null, and a
            // true return means the app took the request.
            assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
            // A cancel comes back with RESULT_CANCELED and no data intent.
            shadowOf(activity).receiveResult(started.intent, chosen == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    chosen == null ? null : new Intent().setData(chosen));
            // Each chooser answers the page exactly once.
            assertEquals(1, answers.size());
            assertArrayEquals(chosen == null ? null : new Uri[] {chosen}, answers.get(0));
        }
    }

    @Test
    public void backWalksWebHistoryOnKeyDownOnly() {
        // Robolectric's WebView hands key events to its null provider, so the OnKeyListener is called as View dispatch would.
        WebViewActivity activity = webActivity(GAME + "1");
        WebView web = pull(activity.getWindow().getDecorView()).getRefreshableView();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        shadowOf(web).pushEntryToHistory(GAME + "1");
        shadowOf(web).pushEntryToHistory(GAME + "2");
        // A key up never navigates, even with history behind it.
        assertFalse(activity.onKey(web, KeyEvent.KEYCODE_BACK, up));
        // A key down goes back one entry, from id 2 to id 1.
        assertTrue(activity.onKey(web, KeyEvent.KEYCODE_BACK, down));
        assertEquals(GAME + "1", web.getUrl());
        // With no earlier entry left, the key is not consumed, so goBack ran only once.
        assertFalse(activity.onKey(web, KeyEvent.KEYCODE_BACK, down));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        GamesFragment page = gamesPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        web = pull(page.getView()).getRefreshableView();
        // On the Games page, with no history yet, the back key is not consumed.
        assertFalse(page.onKey(web, KeyEvent.KEYCODE_BACK, down));
        shadowOf(web).pushEntryToHistory(Constants.URL_GAMES);
        shadowOf(web).pushEntryToHistory(GAME + "2");
        assertFalse(page.onKey(web, KeyEvent.KEYCODE_BACK, up));
        assertTrue(page.onKey(web, KeyEvent.KEYCODE_BACK, down));
        // With history, a key down goes back to the games list url.
        assertEquals(Constants.URL_GAMES, web.getUrl());
    }
}
