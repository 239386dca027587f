/*
 * A Robolectric check of app start. The application object must be SummerApplication, and the
 * package's launch intent must name MainActivity. Started with that intent, the activity shows a
 * visible three-button tab bar over a ViewPager with three pages: home, categories and games. The
 * content server is started first.
 */
package com.galsavio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.fragment.CategoryIndexFragment;
import com.galsavio.gallery.fragment.GamesFragment;
import com.galsavio.gallery.fragment.HomeIndexFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void launcherActivityShowsTabBarAndThreePages() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SummerApplication);
        // The launch intent is resolved through the package manager, so this checks the manifest's
        // launcher entry rather than naming the class by hand.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galsavio.gallery");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestSupport.idle();

        RadioGroup tabs = activity.findViewById(R.id.tab_navigation);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getChildCount());
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        // These indexes rely on the fragment manager listing the three pages in the order they
        // were added, home first.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeIndexFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof CategoryIndexFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(2) instanceof GamesFragment);
    }
}
