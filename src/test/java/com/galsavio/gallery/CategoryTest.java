/*
 * Robolectric tests of the category feature against TestSupport's server. The app's start fetch
 * writes app_category_<v>.json and nine pictures into the cache dir; the tests wait for that file
 * and for ProviderCategory's log lines, then build MainActivity. They check the page's tabs and
 * grid, the feed overlay an item opens, its title bar double tap and back, the no-data tab after
 * an emptied cache, and how equal or newer versions treat the cache. The server's category version
 * is shared state; each test ends with it at 2.
 */
package com.galsavio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.fragment.CategoryIndexFragment;
import com.galsavio.gallery.fragment.NoDataFragment;
import com.galsavio.gallery.fragment.StaggerFragment;
import com.galsavio.gallery.model.CategoryGroup;
import com.galsavio.gallery.provider.ProviderCategory;
import com.galsavio.gallery.util.FileUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * The application's cache dir holds the category JSON and its pictures across the steps of a
     * test.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @After
    public void resetServer() {
        // Tests that change the version restore 2 here, so the next test's start fetch caches
        // version 2 again.
        TestSupport.server().setCategoryVersion(2);
    }

    private File json(int v) {
        // For example, version 2 maps to app_category_2.json in the cache dir.
        return new File(mApp.getCacheDir(), "app_category_" + v + ".json");
    }

    /** Waits until version v is cached with all 9 pictures (the second write of parseJson). */
    private void waitCached(int v) {
        TestSupport.waitFor("category list v" + v, () -> {
            String text = FileUtils.read(json(v).getPath());
            // A null text, such as from a file not yet written, counts as not ready. The limit -1
            // keeps empty trailing pieces, so nine occurrences of cachedPic always give ten
            // pieces.
            return text != null && text.split("cachedPic", -1).length == 10;
        });
    }

    /** Waits until the app's start fetch has cached version 2 and reported back. */
    private void waitStartFetch() {
        waitCached(2);
        // A cached file alone does not prove the fetch finished, so the test also waits for its
        // log line before building pages.
        TestSupport.waitFor("start fetch callback", () -> finishedFetches() >= 1);
    }

    private int finishedFetches() {
        return (int) ShadowLog.getLogsForTag("ProviderCategory").stream()
                .filter(l -> l.msg.equals("Object is null") || l.msg.startsWith("Finised")).count();
    }

    /** Robolectric's TabHost keeps the tab specs itself (no TabWidget), so labels are read from them. */
    private static String label(TabHost host, String tag) {
        // The indicator view comes from the spec's shadow, and the label is read from its tab_name
        // text view.
        View indicator = shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView();
        return ((TextView) indicator.findViewById(R.id.tab_name)).getText().toString();
    }

    private CategoryIndexFragment categoryPage(MainActivity activity) {
        TestSupport.idle();
        // Idling first applies pending fragment transactions; the page is taken as the second
        // fragment in the manager's list.
        return (CategoryIndexFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    @Test
    public void startFetchCachesListAndPageBuildsTabsAndGrid() {
        waitStartFetch();
        CategoryGroup group = new ProviderCategory(mApp).getCategory();
        assertEquals(2, group.getV());
        // Collecting the paths in a set means a duplicate path would bring the count below nine.
        Set<String> pics = new HashSet<>();
        for (CategoryGroup.Category c : group.getList()) {
            for (CategoryGroup.Category.Item item : c.getList()) {
                assertTrue(new File(item.getCachedPic()).isFile());
                // Each picture lies directly in the cache dir, not in a subfolder.
                assertEquals(mApp.getCacheDir(), new File(item.getCachedPic()).getParentFile());
                assertTrue(item.getHeight() > 0);
                pics.add(item.getCachedPic());
            }
        }
        assertEquals(9, pics.size());

        CategoryIndexFragment page = categoryPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        TabHost host = page.getView().findViewById(android.R.id.tabhost);
        for (String title : new String[] {"Landscape", "Portrait", "Street"}) {
            assertEquals(title, label(host, title));
        }
        GridView grid = page.getView().findViewById(R.id.grid_list);
        // The first tab shows three items, the first titled Coastline.
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Coastline", ((TextView) cell.findViewById(R.id.item_name)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.item_image)).getDrawable());
        host.setCurrentTabByTag("Street");
        TestSupport.idle();
        // The grid is looked up again after switching tabs rather than reusing the earlier
        // reference.
        grid = page.getView().findViewById(R.id.grid_list);
        assertEquals("Rainy Street", ((CategoryGroup.Category.Item) grid.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void itemOpensItsFeedWithTitleBarThatGoesTopAndBack() {
        waitStartFetch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Counting before the click lets the later assertion show that opening the item requested
        // this feed.
        int requests = TestSupport.server().requests("/m/?cid=1");
        View view = openFirstItem(activity);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StaggerFragment);
        // The overlay adds one back stack entry, which the title bar's back button pops.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.sub_titlebar_layout).getVisibility());
        assertEquals("Coastline", ((TextView) view.findViewById(R.id.titlebar_text)).getText().toString());
        assertTrue(TestSupport.server().requests("/m/?cid=1") > requests);
        assertDoubleTapGoesTop(view);

        view.findViewById(R.id.titlebar_back).performClick();
        TestSupport.idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Opens the page's first item and returns its feed overlay's view once page 1 shows. */
    private View openFirstItem(MainActivity activity) {
        GridView grid = categoryPage(activity).getView().findViewById(R.id.grid_list);
        // The item click uses position 0 and id 0 with a freshly built cell.
        assertTrue(grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0));
        TestSupport.idle();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        RecyclerView list = view.findViewById(R.id.list);
        // At least six items means the first page of the feed has arrived.
        TestSupport.waitFor("category feed", () -> list.getAdapter().getItemCount() >= 6);
        return view;
    }

    /** After an item is closed and opened again, a double tap on its title bar scrolls the list on screen. */
    @Test
    public void doubleTapAfterReopeningScrollsListOnScreen() {
        waitStartFetch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first opening is closed through the title bar before the item is opened again.
        openFirstItem(activity).findViewById(R.id.titlebar_back).performClick();
        TestSupport.idle();
        assertDoubleTapGoesTop(openFirstItem(activity));
    }

    /** Scrolls the overlay's list down, double taps its title bar and checks the list is back at the top. */
    private static void assertDoubleTapGoesTop(View view) {
        RecyclerView list = view.findViewById(R.id.list);
        // Scrolling 400 px and checking the offset makes sure there is something for the double
        // tap to undo.
        list.scrollBy(0, 400);
        TestSupport.idle();
        assertTrue(list.computeVerticalScrollOffset() > 0);
        // Two clicks in a row act as the double tap.
        view.findViewById(R.id.sub_titlebar_layout).performClick();
        view.findViewById(R.id.sub_titlebar_layout).performClick();
        TestSupport.idle();
        assertEquals(0, list.computeVerticalScrollOffset());
    }

    @Test
    public void emptyCacheWithCurrentServerShowsNoDataTab() {
        // The start fetch runs before any test code, so the cache is emptied after it instead.
        waitStartFetch();
        // Baselines are taken so the waits and assertions below count only this refetch.
        int fetches = finishedFetches();
        int requests = TestSupport.server().requests("/m/class?v=0");
        TestSupport.server().setCategoryVersion(0);
        // With version 2's file deleted and the server at version 0, the provider's request
        // carries v=0.
        assertTrue(json(2).delete());
        new ProviderCategory(mApp).start();
        // The wait is for two more finished-fetch log lines after the baseline.
        TestSupport.waitFor("refetch from v=0", () -> finishedFetches() >= fetches + 2);
        assertTrue(TestSupport.server().requests("/m/class?v=0") > requests);
        // Nothing is cached for version 0.
        assertFalse(json(0).exists());

        CategoryIndexFragment page = categoryPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The single tab, tagged category, has an empty label and holds a NoDataFragment.
        assertEquals("", label(page.getView().findViewById(android.R.id.tabhost), "category"));
        Fragment tab = page.getChildFragmentManager().findFragmentByTag("category");
        assertTrue(tab instanceof NoDataFragment);
        assertEquals(mApp.getString(R.string.category_nodata), ((TextView) tab.getView()).getText().toString());
    }

    @Test
    public void currentVersionKeepsCacheAndNewerReplacesIt() {
        waitStartFetch();
        // Snapshot of version 2's file to compare after the same-version fetch.
        String cached = FileUtils.read(json(2).getPath());
        int fetches = finishedFetches();
        new ProviderCategory(mApp).start();
        // A fetch at the same version leaves the cached text unchanged.
        TestSupport.waitFor("second fetch", () -> finishedFetches() >= fetches + 1);
        assertEquals(cached, FileUtils.read(json(2).getPath()));

        // The old group is kept so its picture paths can be checked after the replacement.
        CategoryGroup old = new ProviderCategory(mApp).getCategory();
        TestSupport.server().setCategoryVersion(3);
        new ProviderCategory(mApp).start();
        // Waiting for all nine pictures means the new file is complete before version 2's removal
        // is checked.
        waitCached(3);
        assertFalse(json(2).exists());
        assertEquals(3, new ProviderCategory(mApp).getCategory().getV());
        // Replacing the version also deletes the old version's pictures.
        assertFalse(new File(old.getList().get(0).getList().get(0).getCachedPic()).exists());
    }
}
