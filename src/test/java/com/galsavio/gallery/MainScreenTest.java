/*
 * Checks the main activity's navigation: radio tabs and ViewPager keeping each other in step, the
 * tab bar's layout on a narrow screen, back and menu keys with the settings overlay and exit
 * warning, and the Wi-Fi quality dialog with its stored choice. Each test builds a fresh
 * MainActivity with Robolectric and idles the main looper before reading state. The stub server is
 * started once for the class.
 */
package com.galsavio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.fragment.SettingFragment;
import com.galsavio.gallery.util.PreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Indexed by pager page: TABS[i] is the radio tab for page i.
     */
    private static final int[] TABS = {R.id.navigation_home, R.id.navigation_category, R.id.navigation_competition};

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void awaitEarlierTasks() {
        TestSupport.awaitEarlierTasks();
    }

    @Test
    public void tabsAndPagerDriveEachOther() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        // The order 2, 1, 0 makes each click change the page, so no check passes only because the
        // pager already sat there.
        for (int page : new int[] {2, 1, 0}) {
            activity.findViewById(TABS[page]).performClick();
            TestSupport.idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // The reverse direction: moving the pager must check the matching radio tab.
        for (int page : new int[] {1, 2, 0}) {
            pager.setCurrentItem(page);
            TestSupport.idle();
            assertTrue(((RadioButton) activity.findViewById(TABS[page])).isChecked());
            assertEquals(page, pager.getCurrentItem());
        }
    }

    /** At 320 px wide the last tab ends left of the settings button, so no label is covered. */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void narrowTabBarEndsLeftOfSettingsButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        View tabs = activity.findViewById(R.id.tab_navigation);
        View setting = activity.findViewById(R.id.navigation_setting);
        // At 320 px wide and mdpi, the settings button starts at 272 px.
        assertEquals(272, setting.getLeft());
        // Adds the tab bar's left to the last tab's right, which is relative to its parent. This
        // keeps the competition tab's right edge at or left of the settings button.
        assertTrue(tabs.getLeft() + activity.findViewById(R.id.navigation_competition).getRight() <= setting.getLeft());
    }

    @Test
    public void backPopsOverlayThenWarnsThenExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both MENU and BACK must close the settings overlay, so the loop opens it again for each
        // key.
        for (int key : new int[] {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK}) {
            activity.findViewById(R.id.navigation_setting).performClick();
            TestSupport.idle();
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingFragment);
            // true means the activity handled the key itself instead of passing it on.
            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            TestSupport.idle();
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
        // Closing the overlay must not count as the first back press of the exit sequence.
        assertNull(TestSupport.latestToast());
        assertFalse(activity.isFinishing());

        // At the root, the first back only warns with a toast; the second back finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.toast_exit_alert), TestSupport.latestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiDialogShowsOncePerScreenAndStoresChoice() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // The first start shows exactly one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wifi_normal).performClick();
        // The default passed is true, so reading false proves the choice was written.
        assertFalse(PreferencesUtils.getBoolean(Constants.PREFERENCE_WIFI_KEY, true));
        assertEquals(first.get().getString(R.string.toast_mdpi_tip), TestSupport.latestToast());
        // Pausing and resuming the same activity must not show the dialog again; the count stays
        // at 1.
        first.pause().resume();
        TestSupport.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A new activity shows it again, bringing the count to 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_wifi_high).performClick();
        // Here the default passed is false, so true proves the high-quality choice was stored.
        assertTrue(PreferencesUtils.getBoolean(Constants.PREFERENCE_WIFI_KEY, false));
        assertEquals(second.getString(R.string.toast_hdpi_tip), TestSupport.latestToast());
        assertFalse(dialog.isShowing());

        // With the manual flag stored, a new activity shows no dialog and the count stays at 2.
        PreferencesUtils.put(Constants.PREFERENCE_WIFI_MANUAL_KEY, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
