/*
 * Robolectric tests of the settings screen reached from MainActivity: the cache size label and
 * confirmed cleaning, the auto-clean and Wi-Fi toggles saved through PreferencesUtils, the
 * favorites grid opening PhotoViewActivity, a pull on that grid, the update check toast with the
 * About page, and ProviderCache's decision to clean. The tests share state through the cache
 * directory that FileUtils names, the stored preferences and the ProviderFavorite store. For this
 * reason each test waits for earlier AsyncTasks first, and the favorites test deletes its own
 * entries both before and after it runs. The content server is started once for the class.
 */
package com.galsavio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.activity.PhotoViewActivity;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.fragment.AboutFragment;
import com.galsavio.gallery.fragment.StaggerFragment;
import com.galsavio.gallery.model.PhotoParcelable;
import com.galsavio.gallery.provider.ProviderCache;
import com.galsavio.gallery.provider.ProviderFavorite;
import com.galsavio.gallery.provider.ProviderGallery;
import com.galsavio.gallery.util.FileUtils;
import com.galsavio.gallery.util.PreferencesUtils;
import com.galsavio.gallery.util.Utils;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Binary megabyte, 1,048,576 bytes. File sizes and the byte count that ProviderCache reports
     * are compared against it.
     */
    private static final long MB = 1024 * 1024;

    @BeforeClass
    public static void startServer() {
        // ContentServer.start returns the server already running on the port when there is one, so
        // this class and StartTest can both call it in the same JVM.
        TestSupport.server();
    }

    @Before
    public void awaitEarlierTasks() {
        // Runs before every test. A test starts only once the AsyncTask pool has no active thread,
        // and it fails after 20 s if that never happens.
        TestSupport.awaitEarlierTasks();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * mkdirs creates the directory again if an earlier clean removed it. Its result is ignored
     * because the directory may already exist.
     */
    private static File cacheDir() {
        File dir = new File(FileUtils.getCachedLocation(ctx()));
        dir.mkdirs();
        return dir;
    }

    /**
     * Opening with "rw" creates the file or reuses an existing one. setLength then makes it
     * exactly size bytes without writing any data, so sizes are exact and the call is cheap.
     */
    private static File file(String name, long size) throws IOException {
        File file = new File(cacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return file;
    }

    private static MainActivity openSettings() {
        // setup() takes the activity through create, start and resume and makes it visible. idle()
        // then runs the main looper for 200 ms of looper time, so the settings page can be shown
        // before the caller looks for its views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_setting).performClick();
        TestSupport.idle();
        return activity;
    }

    private static Fragment top(MainActivity activity) {
        // Gives null when nothing is in fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    // 2.47 MB leaves room below 2.55 MB for the pictures the home page caches meanwhile.
    @Test
    public void showsCacheSizeAndCleansAfterConfirm() throws IOException {
        // The two files hold 2 × 1,048,576 + 480 × 1,024 = 2,588,672 bytes, about 2.47 MB. The
        // label must show this as "2.5M".
        file("a.jpg", 2 * MB);
        file("b.jpg", 480 * 1024);
        MainActivity activity = openSettings();
        TextView size = activity.findViewById(R.id.setting_cache_size);
        // The label is polled because it need not be set the moment the page opens.
        TestSupport.waitFor("cache size", () -> "2.5M".equals(size.getText().toString()));

        activity.findViewById(R.id.setting_clean_cache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's message ends with the same size text as the label.
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("2.5M"));
        assertTrue(cacheDir().exists());
        // Only the positive button starts the clean. The label then drops to "0M", and the
        // directory holds no bytes at all, including any pictures cached by other pages.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("cleaned size", () -> "0M".equals(size.getText().toString()));
        assertEquals(0, Utils.getTotalSizeOfFilesInDir(cacheDir()));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void togglesStoreAutoCleanAndHdMode() {
        MainActivity activity = openSettings();
        ToggleButton cache = activity.findViewById(R.id.setting_toggle_cache);
        ToggleButton wifi = activity.findViewById(R.id.setting_toggle_wifi);
        // Both toggles start unchecked because no preference has been stored yet.
        assertFalse(cache.isChecked());
        assertFalse(wifi.isChecked());
        cache.setPressed(true);
        cache.performClick();
        wifi.setPressed(true);
        wifi.performClick();
        // One click on the Wi-Fi toggle stores both the mode key and the manual key. Utils then
        // reports the mode as on, and ProviderGallery adds wifi=1 to the feed URL.
        assertTrue(PreferencesUtils.getBoolean(ProviderCache.SHREF_AUTO_CLEAN_CACHE, false));
        assertTrue(PreferencesUtils.getBoolean(Constants.PREFERENCE_WIFI_KEY, false));
        assertTrue(PreferencesUtils.getBoolean(Constants.PREFERENCE_WIFI_MANUAL_KEY, false));
        assertTrue(Utils.isSupportWIFIMode(activity));
        assertTrue(new ProviderGallery(activity, Constants.URL_LATEST).getURL().endsWith("wifi=1"));

        cache.setPressed(false);
        cache.setChecked(false);
        assertTrue(PreferencesUtils.getBoolean(ProviderCache.SHREF_AUTO_CLEAN_CACHE, false));
    }

    @Test
    public void favoritesGridShowsStoredItemsAndOpensViewer() throws InterruptedException {
        ProviderFavorite favorites = ProviderFavorite.getInstance(ctx());
        // Deleting both ids first keeps entries left by an earlier run from changing the count of
        // two.
        favorites.delete("141");
        favorites.delete("111");
        favorites.addFavorite("Older", "http://gallery.example/m/group?id=3", "141", "http://gallery.example/pic/", "141_480.jpg", true, 480, 640);
        // The pause gives the two entries different times. Position 0 must then hold "111", the
        // entry added last, so the grid lists the newest first.
        Thread.sleep(5);
        favorites.addFavorite("Newer", "http://gallery.example/m/group?id=4", "111", "http://gallery.example/pic/", "111_480.jpg", false, 480, 360);
        MainActivity activity = openSettings();
        activity.findViewById(R.id.setting_my_favorite).performClick();
        TestSupport.idle();
        assertTrue(top(activity) instanceof StaggerFragment);
        RecyclerView list = top(activity).getView().findViewById(R.id.list);
        // The holder at position 0 must exist before the click. An adapter with the right count
        // alone is not enough.
        TestSupport.waitFor("favorites", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        // PhotoViewActivity gets the clicked item as a PhotoParcelable under "photo". Its id and
        // group URL come from the stored favorite.
        PhotoParcelable photo = intent.getParcelableExtra("photo");
        assertEquals("111", photo.getPhotoid());
        assertEquals("http://gallery.example/m/group?id=4", photo.getGroupURL());
        favorites.delete("141");
        favorites.delete("111");
    }

    /** A pull on the favorites grid, which has no feed, ends the refresh without a crash. */
    @Test
    public void pullOnFavoritesEndsRefresh() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.setting_my_favorite).performClick();
        TestSupport.idle();
        RecyclerView list = top(activity).getView().findViewById(R.id.list);
        // Only the adapter is awaited, since this test needs no items.
        TestSupport.waitFor("favorites", () -> list.getAdapter() != null);
        // The list's parent is the RefreshableView that pull() drags.
        TestSupport.pull((View) list.getParent());
        assertTrue(TestSupport.headerHidden((View) list.getParent()));
    }

    @Test
    public void upgradeCheckToastsNoUpdateAndAboutShowsVersion() {
        // Status 1 is the stub update agent's "no update" answer. The stub posts it to the main
        // looper, so the idle() after the click delivers it.
        UmengUpdateAgent.setStatusForTest(1);
        MainActivity activity = openSettings();
        activity.findViewById(R.id.setting_check_upgrade).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.setting_upgrade_no_update_text), TestSupport.latestToast());

        activity.findViewById(R.id.setting_about).performClick();
        TestSupport.idle();
        assertTrue(top(activity) instanceof AboutFragment);
        // The About page is expected to show the version text "1.0".
        assertEquals("1.0", ((TextView) top(activity).getView().findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void autoCleanRunsWhenOnAndFullOrWhenForced() throws Exception {
        // The file is exactly MAX_CACHED bytes, the size at which the tests expect ProviderCache
        // to clean once auto-clean is on.
        File big = file("big.jpg", ProviderCache.MAX_CACHED);
        AtomicReference<Object> remaining = new AtomicReference<>();
        ProviderCache off = new ProviderCache(ctx());
        off.setListener((status, result) -> remaining.set(result));
        // With auto-clean never stored, the preference is read with its default. The sleep and
        // idle give the task time to report, and the listener stays silent while the file is kept.
        off.start();
        Thread.sleep(100);
        TestSupport.idle();
        assertNull(remaining.get());
        assertTrue(big.exists());

        PreferencesUtils.put(ProviderCache.SHREF_AUTO_CLEAN_CACHE, true);
        // With auto-clean on and the cache at MAX_CACHED, the task deletes the file and reports 0
        // bytes left.
        assertEquals((Object) 0L, clean(new ProviderCache(ctx()), remaining));
        assertFalse(big.exists());
        File small = file("small.jpg", MB);
        // One megabyte is below the limit, so the file is kept and the task reports its size,
        // 1,048,576.
        assertEquals((Object) MB, clean(new ProviderCache(ctx()), remaining));
        assertTrue(small.exists());

        PreferencesUtils.put(ProviderCache.SHREF_AUTO_CLEAN_CACHE, false);
        // The two-argument constructor cleans even with the preference off, leaving 0 bytes.
        assertEquals((Object) 0L, clean(new ProviderCache(ctx(), true), remaining));
        assertFalse(small.exists());
    }

    /**
     * Clears the last result and sets the listener before start(), so the report cannot be missed.
     * It then polls until a result arrives and returns it, a Long according to the assertions.
     */
    private static Object clean(ProviderCache provider, AtomicReference<Object> remaining) {
        remaining.set(null);
        provider.setListener((status, result) -> remaining.set(result));
        provider.start();
        TestSupport.waitFor("cache task", () -> remaining.get() != null);
        return remaining.get();
    }
}
