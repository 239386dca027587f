/*
 * Drives the home screen's feed tabs against a stub content server shared by the whole class, and
 * also calls the feed provider directly. The grid helper builds the main activity once per test,
 * finds the home fragment and waits for the named child tab and its first page. It returns that
 * tab's RecyclerView. The ids and exifMarks helpers read the grid back as strings that tests
 * compare. Other checks compare the server's per-URL request counts before and after pulls,
 * scrolls and tab switches. Provider tests turn the shadowed active network off and on to force
 * failures and record the callback statuses.
 */
package com.galsavio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.adapter.RecyclerAdapter;
import com.galsavio.gallery.constant.ProviderStatus;
import com.galsavio.gallery.fragment.HomeIndexFragment;
import com.galsavio.gallery.fragment.StaggerFragment;
import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.provider.ProviderGallery;
import com.galsavio.gallery.stub.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Started once for the class, so its request counts add up across tests; tests take a "before"
     * snapshot and compare against it, never against an absolute number.
     */
    private static ContentServer server;

    /**
     * Null until the first grid call of a test; JUnit makes a fresh instance per test, so each
     * test builds its own activity and later grid calls reuse it.
     */
    private HomeIndexFragment mHome;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    /**
     * Waits twice: first until a child fragment with this tag exists, then until its adapter holds
     * exactly six items, the first-page size every test here expects. It suits only a grid still
     * on its first page, since a grid already at twelve items never meets that condition.
     */
    private RecyclerView grid(String tag) {
        if (mHome == null) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            mHome = (HomeIndexFragment) activity.getSupportFragmentManager().getFragments().get(0);
        }
        TestSupport.waitFor(tag + " tab", () -> mHome.getChildFragmentManager().findFragmentByTag(tag) != null);
        Fragment tab = mHome.getChildFragmentManager().findFragmentByTag(tag);
        assertTrue(tab instanceof StaggerFragment);
        RecyclerView list = tab.getView().findViewById(R.id.list);
        // The adapter is set before items arrive, so both null and count are checked; waiting only
        // for non-null would return an empty grid.
        TestSupport.waitFor(tag + " page 1", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        return list;
    }

    /**
     * Joins the photo ids in adapter order, for example three items 91, 21 and 141 give
     * "91,21,141". The comma is added only while i + 1 < count, so there is no trailing separator.
     * The cast assumes every item is a GalleryGroup.Item.
     */
    private static String ids(RecyclerView list) {
        RecyclerAdapter adapter = (RecyclerAdapter) list.getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.append(((GalleryGroup.Item) adapter.getItem(i)).getPhotoid()).append(i + 1 < adapter.getItemCount() ? "," : "");
        }
        return ids.toString();
    }

    /**
     * Waits until each of the first six cells shows a drawable wider than 8 px. A missing cell,
     * image or drawable, or one 8 px wide or less, counts as not loaded yet. Then it writes "E"
     * for a visible exif view and "-" otherwise, so "----EE" means only cells five and six carry
     * the mark.
     */
    private static String exifMarks(RecyclerView list) {
        TestSupport.waitFor("pictures", () -> {
            for (int i = 0; i < 6; i++) {
                // findViewByPosition returns null for a position not laid out yet; the condition
                // treats that as not ready instead of failing.
                View cell = list.getLayoutManager().findViewByPosition(i);
                ImageView image = cell == null ? null : cell.findViewById(R.id.item_image);
                if (image == null || image.getDrawable() == null || image.getDrawable().getIntrinsicWidth() <= 8) {
                    return false;
                }
            }
            return true;
        });
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            View cell = list.getLayoutManager().findViewByPosition(i);
            marks.append(cell.findViewById(R.id.item_exif).getVisibility() == View.VISIBLE ? "E" : "-");
        }
        return marks.toString();
    }

    /** Each home tab shows its feed's first page with pictures and Exif marks; scrolling down loads the next page. */
    @Test
    public void tabsShowFeedAndScrollLoadsNextPage() {
        RecyclerView hot = grid("hot");
        assertEquals("91,21,141,71,41,111", ids(hot));
        assertEquals("----EE", exifMarks(hot));

        // A 2000 px scroll goes past all six cells, which should trigger load-more; page 2 adds
        // six more items for twelve in all.
        hot.scrollBy(0, 2000);
        TestSupport.waitFor("hot page 2", () -> hot.getAdapter().getItemCount() == 12);
        // The trailing comma in the prefix shows page 1 stays in front and more ids follow it.
        assertTrue(ids(hot).startsWith("91,21,141,71,41,111,"));

        mHome.getView().findViewById(R.id.tab_latest).performClick();
        // Reuses the same mHome, so grid only waits for the "latest" child fragment and its first
        // page.
        RecyclerView latest = grid("latest");
        assertEquals("141,111,91,41,71,161", ids(latest));
        assertEquals("-E-E-E", exifMarks(latest));
    }

    /** Pulling the grid down at its top reloads page 1 in place of the list. */
    @Test
    public void pullDownAtTopReloadsFirstPageAlone() {
        RecyclerView hot = grid("hot");
        // The grid's parent is the pull-to-refresh view; the next line checks this by id before
        // pulling on it.
        View refreshable = (View) hot.getParent();
        assertEquals(R.id.refreshable_view, refreshable.getId());
        int before = server.requests("/m/?sort=hot&page=1&");
        // A one-element array lets the observer lambda write a flag that the wait condition reads.
        boolean[] changed = {false};
        hot.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        TestSupport.pull(refreshable);
        TestSupport.waitFor("refreshed list", () -> changed[0]);
        assertEquals(before + 1, server.requests("/m/?sort=hot&page=1&"));
        // Still six page-1 ids, not twelve, so the reload replaced the list instead of appending
        // to it.
        assertEquals("91,21,141,71,41,111", ids(hot));
    }

    /** A refresh answered with a failure ends, keeps the list, and the next pull asks page 1 again. */
    @Test
    public void failedRefreshEndsAndNextPullAsksAgain() {
        RecyclerView hot = grid("hot");
        View refreshable = (View) hot.getParent();
        ConnectivityManager connectivity = (ConnectivityManager) hot.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the provider fails the refresh before reaching the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestSupport.pull(refreshable);
        // The hidden header is the sign that the failed refresh has ended; the list must be
        // untouched.
        TestSupport.waitFor("failed refresh ends", () -> TestSupport.headerHidden(refreshable));
        assertEquals("91,21,141,71,41,111", ids(hot));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The snapshot is taken after the network is back, so the count below shows that exactly
        // the second pull reached the server.
        int before = server.requests("/m/?sort=hot&page=1&");
        TestSupport.pull(refreshable);
        TestSupport.waitFor("second refresh", () -> TestSupport.headerHidden(refreshable));
        assertEquals(before + 1, server.requests("/m/?sort=hot&page=1&"));
    }

    /** Back on the hot tab after the latest tab, its grid shows its items without asking page 1 again. */
    @Test
    public void tabShownAgainKeepsItsFeed() {
        grid("hot");
        int before = server.requests("/m/?sort=hot&page=1&");
        mHome.getView().findViewById(R.id.tab_latest).performClick();
        grid("latest");
        mHome.getView().findViewById(R.id.tab_hot).performClick();
        RecyclerView hot = grid("hot");
        assertEquals("91,21,141,71,41,111", ids(hot));
        // An unchanged count shows that coming back to the tab reused its items without fetching
        // page 1 again.
        assertEquals(before, server.requests("/m/?sort=hot&page=1&"));
        // Paging state also survived the switch: scrolling still appends page 2.
        hot.scrollBy(0, 2000);
        TestSupport.waitFor("hot page 2", () -> hot.getAdapter().getItemCount() == 12);
    }

    /** A second quick tap on a tab's label scrolls its grid back to the top. */
    @Test
    public void secondTapOnTabLabelScrollsGridToTop() {
        RecyclerView hot = grid("hot");
        hot.scrollBy(0, 300);
        // Waits for the append to finish so the top-of-list checks don't race with new items
        // arriving.
        TestSupport.waitFor("hot page 2", () -> hot.getAdapter().getItemCount() == 12);
        assertTrue(hot.canScrollVertically(-1));
        View label = mHome.getView().findViewById(R.id.tab_hot);
        // One tap, with the looper idled afterwards, must not scroll; only the two taps below,
        // with no idling between them, do.
        label.performClick();
        TestSupport.idle();
        assertTrue(hot.canScrollVertically(-1));
        label.performClick();
        label.performClick();
        TestSupport.idle();
        assertFalse(hot.canScrollVertically(-1));
    }

    /** The page and Wi-Fi parameters join the feed URL with ? or &. */
    @Test
    public void pageUrlJoinsParametersWithQuestionMarkOrAmpersand() {
        Context context = RuntimeEnvironment.getApplication();
        ProviderGallery plain = new ProviderGallery(context, "http://x/m/");
        // Without a query the page parameter starts with "?", then "&" joins the wifi parameter.
        assertEquals("http://x/m/?page=1&wifi=0", plain.getURL());
        ProviderGallery sorted = new ProviderGallery(context, "http://x/m/?sort=hot");
        // loadMore moves the page to 2 before getURL is read; a URL that already has a query gets
        // "&" before page.
        sorted.loadMore();
        assertEquals("http://x/m/?sort=hot&page=2&wifi=0", sorted.getURL());
    }

    /** A load-more that fails leaves its page to the next load-more. */
    @Test
    public void failedLoadMoreAsksSamePageAgain() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        List<Integer> statuses = new ArrayList<>();
        ProviderGallery feed = new ProviderGallery(context, "http://gallery.example/m/?sort=hot");
        feed.setOnCallbackListener((status, result) -> statuses.add(status));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        feed.loadMore();
        // A failed load reports two statuses, NO_NETWORK then NULL_RESULT, as the next test shows;
        // waiting for both ensures the failure has finished.
        TestSupport.waitFor("failed page 2", () -> statuses.size() == 2);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        feed.loadMore();
        // The URL is still on page 2, not 3, so the failed page was not counted as loaded.
        assertEquals("http://gallery.example/m/?sort=hot&page=2&wifi=0", feed.getURL());
    }

    /** Without a network the listener hears NO_NETWORK, then the null result. */
    @Test
    public void noNetworkReportsNoNetworkThenNullResult() {
        Context context = RuntimeEnvironment.getApplication();
        // The network is off before the provider is built, so start fails at once.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Integer> statuses = new ArrayList<>();
        ProviderGallery feed = new ProviderGallery(context, "http://gallery.example/m/");
        feed.setOnCallbackListener((status, result) -> statuses.add(status));
        feed.start();
        TestSupport.waitFor("statuses", () -> statuses.size() == 2);
        assertEquals(List.of(ProviderStatus.NO_NETWORK, ProviderStatus.NULL_RESULT), statuses);
    }

    /** A reply that is not JSON parses to nothing and ends as NULL_RESULT. */
    @Test
    public void textReplyEndsAsNullResult() {
        Context context = RuntimeEnvironment.getApplication();
        // The stub answers this exif URL with plain text, which must also end as NULL_RESULT.
        ProviderGallery feed = new ProviderGallery(context, "http://gallery.example/m/bbsexif?id=12");
        assertNull(feed.parseJson("none"));
        List<Integer> statuses = new ArrayList<>();
        feed.setOnCallbackListener((status, result) -> statuses.add(status));
        feed.start();
        TestSupport.waitFor("status", () -> statuses.size() == 1);
        // Idling after the first status lets any later callback run, so the size check below
        // proves there was only one.
        TestSupport.idle();
        assertEquals(List.of(ProviderStatus.NULL_RESULT), statuses);
    }
}
