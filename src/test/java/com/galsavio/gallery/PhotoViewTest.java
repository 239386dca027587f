/*
 * Tests the photo viewer: opening from the home grid, the pager counter, tap-to-toggle bars, the
 * exif panel, liking and favorites, download, share, rotation and failure toasts. The open helper
 * builds a throwaway host Activity and calls IntentUtils.startPhotoViewActivity as a grid click
 * would. It takes the captured intent and hands it to show. show builds PhotoViewActivity and
 * waits for the pager adapter. It stores the controller, activity and pager in fields that the
 * click, text and adapter helpers read, so open or show must run first. The stub server counts
 * requests and likes per photo.
 */
package com.galsavio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.activity.PhotoViewActivity;
import com.galsavio.gallery.adapter.ViewPagerAdapter;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.model.PhotoParcelable;
import com.galsavio.gallery.provider.ProviderFavorite;
import com.galsavio.gallery.provider.ProviderPhoto;
import com.galsavio.gallery.provider.ProviderShare;
import com.galsavio.gallery.stub.ContentServer;
import com.galsavio.gallery.util.IntentUtils;
import com.galsavio.gallery.util.Utils;
import com.galsavio.gallery.widget.photoview.PhotoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    private static ContentServer sServer;
    /**
     * Kept so the rotation test can apply a configuration change to the same activity.
     */
    private ActivityController<PhotoViewActivity> mController;
    private PhotoViewActivity mActivity;
    private ViewPager mPager;

    @BeforeClass
    public static void startServer() {
        sServer = TestSupport.server();
    }

    @Test
    public void homeItemOpensGroupAtTappedPhotoAndSwipeMovesCounter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        TestSupport.waitFor("hot feed", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Robolectric records the intent instead of launching it; show starts the viewer from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(Constants.BUNDLE_KEY_TITLEBAR, false));
        assertEquals("91", ((PhotoParcelable) intent.getParcelableExtra("photo")).getPhotoid());

        show(intent);
        assertEquals("Rainy Street", text(R.id.titlebar_text));
        // The counter is 1-based position over group size: the first of three photos shows "1/3".
        assertEquals("1/3", text(R.id.titlebar_other));
        assertEquals("91", adapter().getPhotoID(mPager.getCurrentItem()));
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        assertEquals("2/3", text(R.id.titlebar_other));
        assertEquals("92", adapter().getPhotoID(mPager.getCurrentItem()));
    }

    @Test
    public void tapOnPhotoHidesThenShowsBars() {
        open(3, "32", "Old Harbour");
        // Photo 32 is second in a group of four.
        assertEquals("2/4", text(R.id.titlebar_other));
        TestSupport.waitFor("pages", () -> mPager.getChildCount() > 0);
        PhotoView photo = mPager.getChildAt(0).findViewById(R.id.item_image);
        // Calls the tap listener directly instead of sending touch events.
        photo.getOnViewTapListener().onViewTap(photo, 10, 10);
        TestSupport.idle();
        assertEquals(View.GONE, mActivity.findViewById(R.id.photoview_titlebar_layout).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.photoview_controller_layout).getVisibility());
        photo.getOnViewTapListener().onViewTap(photo, 10, 10);
        TestSupport.idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.photoview_titlebar_layout).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.photoview_controller_layout).getVisibility());
    }

    @Test
    public void exifShowsCurrentPhotosList() {
        open(1, "13", "Morning Lake");
        assertEquals("3/3", text(R.id.titlebar_other));
        // Moving forward from the last of three shows "1/3", so the counter wraps to the group's
        // first photo.
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        assertEquals("1/3", text(R.id.titlebar_other));
        View layout = mActivity.findViewById(R.id.photoview_exif_layout);
        // Clicks inside the wait until the panel is visible, since exif for the newly shown photo
        // may still be loading when the first click lands.
        TestSupport.waitFor("exif of 11", () -> {
            click(R.id.photoview_exif);
            return layout.getVisibility() == View.VISIBLE;
        });
        ListView list = mActivity.findViewById(R.id.photoview_exif_list);
        ListAdapter rows = list.getAdapter();
        assertEquals(4, rows.getCount());
        // Each row reads as name, space, value; see the row helper.
        assertEquals("Camera Fujifilm X-T3", row(list, 0));
        assertEquals("ISO 400", row(list, 3));
        click(R.id.photoview_exif);
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void likeAddsFavoriteAndSendsLikeThenSecondLikeRemovesIt() {
        open(4, "42", "Quiet Portrait");
        // The like is tapped only once the current page has a picture size.
        TestSupport.waitFor("picture size", () -> adapter().getPicSize(mPager.getCurrentItem()) != null);
        // A snapshot, so the check below needs exactly one more like on the server.
        int likes = sServer.likes("42");
        click(R.id.photoview_likeit);
        assertEquals(mActivity.getString(R.string.photoview_favorite_done_text), TestSupport.latestToast());
        assertTrue(ProviderFavorite.getInstance(mActivity).isFavorited("42"));
        assertEquals(mActivity.getString(R.string.photoview_already_favorited_text), text(R.id.photoview_likeit));
        TestSupport.waitFor("like sent", () -> sServer.likes("42") == likes + 1);

        // The second tap removes the favorite and restores the label; the server's like count is
        // not checked here.
        click(R.id.photoview_likeit);
        assertEquals(mActivity.getString(R.string.photoview_cancel_favorited_text), TestSupport.latestToast());
        assertFalse(ProviderFavorite.getInstance(mActivity).isFavorited("42"));
        assertEquals(mActivity.getString(R.string.photoview_favorite_text), text(R.id.photoview_likeit));
    }

    /** The favorite's thumbnail keeps every underscore of the picture's name but the last. */
    @Test
    public void likeStoresThumbnailOfPictureNamedWithUnderscores() {
        open(4, "42", "Quiet Portrait");
        // Feeds the viewer a parsed photo reply whose picture name contains several underscores.
        mActivity.finishedCallbackOnUI(1, new ProviderPhoto(mActivity, null).parseJson("{\"picBaseUrl\":\"http://gallery.example/pic/\","
                + "\"posts\":[{\"id\":\"42\",\"pic\":\"quiet_portrait_42_800.jpg\"}]}"));
        TestSupport.waitFor("picture size", () -> adapter().getPicSize(mPager.getCurrentItem()) != null);
        click(R.id.photoview_likeit);
        GalleryGroup[] favorites = {null};
        // queryAll answers through a callback; the one-element array carries the result out to the
        // wait.
        ProviderFavorite.getInstance(mActivity).queryAll((status, result) -> favorites[0] = (GalleryGroup) result);
        TestSupport.waitFor("favorites", () -> favorites[0] != null);
        // Only the part after the last underscore becomes the staggered item width:
        // "quiet_portrait_42_800.jpg" becomes "quiet_portrait_42_<width>.jpg".
        assertEquals("quiet_portrait_42_" + Utils.getStaggeredItemWidth(mActivity) + ".jpg", favorites[0].getItems().get(0).getPic());
    }

    @Test
    public void downloadSavesPhotoUnderDcimAndAnnouncesIt() {
        // Download needs mounted external storage; the last test covers the removed case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(5, "52", "Desert Road");
        click(R.id.photoview_download);
        String saved = mActivity.getString(R.string.photoview_saved_location_text);
        TestSupport.waitFor("saved toast", () -> TestSupport.latestToast().startsWith(saved));
        // The toast text is the saved-location prefix followed by the file's path, so the path is
        // cut out after the prefix.
        File file = new File(TestSupport.latestToast().substring(saved.length()));
        assertTrue(file.isFile() && file.length() > 0);
        // The file sits in a fixed folder directly under DCIM.
        assertEquals("FNGallery", file.getParentFile().getName());
        assertEquals(Environment.DIRECTORY_DCIM, file.getParentFile().getParentFile().getName());
        // The saved file is also announced to the media scanner with its file URI.
        assertTrue(shadowOf(mActivity.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(file).equals(i.getData())));
    }

    @Test
    public void shareOpensChooserWithTitleAndLinks() {
        open(7, "72", "Window Light");
        click(R.id.photoview_share);
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(ProviderShare.REQUEST_CODE, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, the picture URL and the group's share URL, separated by
        // newlines.
        assertEquals("Window Light\nhttp://gallery.example/pic/72_800.jpg\nhttp://gallery.example/m/share?id=7",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A rotation with the share board open keeps the same viewer and opens the share chooser again. */
    @Test
    public void rotationKeepsViewerAndReopensShareBoard() {
        open(7, "72", "Window Light");
        click(R.id.photoview_share);
        // Takes the first chooser off the queue, so the next read below must be a new chooser
        // started after the rotation.
        shadowOf(mActivity).getNextStartedActivityForResult();
        Configuration rotated = new Configuration(mActivity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Swaps width and height to simulate turning the device.
        rotated.screenWidthDp = rotated.screenHeightDp;
        rotated.screenHeightDp = mActivity.getResources().getConfiguration().screenWidthDp;
        mController.configurationChange(rotated);
        // The same instance means the activity handled the change itself instead of being
        // recreated.
        assertSame(mActivity, mController.get());
        ShadowActivity.IntentForResult again = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(ProviderShare.REQUEST_CODE, again.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, again.intent.getAction());
    }

    @Test
    public void photoWithoutExifShowsNotFetchedToast() {
        int before = sServer.requests("/m/bbsexif?id=12&");
        open(1, "12", "Morning Lake");
        // At least two exif requests for this photo, so the viewer retried before giving up.
        TestSupport.waitFor("exif tried twice", () -> sServer.requests("/m/bbsexif?id=12&") >= before + 2);
        assertFalse(mActivity.findViewById(R.id.photoview_exif).isEnabled());
        // Even with the button disabled, the click yields the not-fetched toast and the panel
        // stays hidden.
        click(R.id.photoview_exif);
        assertEquals(mActivity.getString(R.string.photoview_not_fetch_exif_text), TestSupport.latestToast());
        assertEquals(View.GONE, mActivity.findViewById(R.id.photoview_exif_layout).getVisibility());
    }

    @Test
    public void downloadWithoutExternalStorageShowsFailureToast() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open(6, "61", "Market Day");
        click(R.id.photoview_download);
        String error = mActivity.getString(R.string.photoview_download_error_text);
        TestSupport.waitFor("failure toast", () -> error.equals(TestSupport.latestToast()));
    }

    /** Opens the viewer on photo photoId of group the way a grid item click does. */
    private void open(int group, String photoId, String title) {
        // A plain Activity is enough to capture the intent that startPhotoViewActivity builds.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The thumbnail name is "<photoId>_480.jpg" under the picture base URL.
        IntentUtils.startPhotoViewActivity(host, photoId, title, "http://gallery.example/m/group?id=" + group,
                "http://gallery.example/pic/", photoId + "_480.jpg");
        show(shadowOf(host).getNextStartedActivity());
    }

    private void show(Intent intent) {
        mController = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup();
        mActivity = mController.get();
        mPager = mActivity.findViewById(R.id.imageview_viewpager);
        // The pager gets its adapter only once the photo group has loaded.
        TestSupport.waitFor("photo group", () -> mPager.getAdapter() != null);
    }

    private ViewPagerAdapter adapter() {
        return (ViewPagerAdapter) mPager.getAdapter();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // Builds the row with getView directly instead of reading ListView children, so rows that
        // are not laid out can still be read.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_value)).getText();
    }
}
