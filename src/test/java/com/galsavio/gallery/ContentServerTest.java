/*
 * Robolectric test that drives ProviderGallery and ProviderPhoto against TestSupport's server and
 * checks the parsed models. It reads the feed's first page, then a second page through loadMore,
 * then the photo group at the first item's url. Each listener stores the result on status 1 and
 * otherwise the status itself, so a failure shows up as a failing cast or assertion instead of a
 * hang.
 */
package com.galsavio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.model.PhotoGroup;
import com.galsavio.gallery.provider.ProviderGallery;
import com.galsavio.gallery.provider.ProviderPhoto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

    @BeforeClass
    public static void startServer() {
        // The server is obtained once for the class, before any provider makes a request.
        TestSupport.server();
    }

    private static List<String> ids(GalleryGroup group) {
        List<String> ids = new ArrayList<>();
        for (GalleryGroup.Item item : group.getItems()) {
            // Ids are collected in feed order, so the comparisons below also check the order.
            ids.add(item.getPhotoid());
        }
        return ids;
    }

    /** Feed pages and a photo group, fetched by the app's providers, parse into the app's models. */
    @Test
    public void feedPagesAndPhotoGroupParseIntoModels() {
        Context context = RuntimeEnvironment.getApplication();
        List<Object> results = new ArrayList<>();
        ProviderGallery feed = new ProviderGallery(context, "http://gallery.example/m/");
        // Status 1 marks a result; any other status is stored as its number.
        feed.setOnCallbackListener((status, result) -> results.add(status == 1 ? result : status));
        feed.start();
        TestSupport.waitFor("page 1", () -> !results.isEmpty());
        GalleryGroup first = (GalleryGroup) results.get(0);
        assertEquals("http://gallery.example/pic/", first.getPicBaseUrl());
        // The first page holds six items, in this exact order.
        assertEquals(List.of("141", "111", "91", "41", "71", "161"), ids(first));
        GalleryGroup.Item item = first.getItems().get(1);
        assertEquals("111_480.jpg", item.getPic());
        assertTrue(item.isExif());
        // The exif flag is parsed per item: the second item has it, the first does not.
        assertFalse(first.getItems().get(0).isExif());
        assertEquals(160, first.getItems().get(0).getWidth());
        assertEquals(120, first.getItems().get(0).getHeight());

        // loadMore requests the next page; its result is appended as the second entry.
        feed.loadMore();
        TestSupport.waitFor("page 2", () -> results.size() >= 2);
        List<String> second = ids((GalleryGroup) results.get(1));
        assertEquals(6, second.size());
        // retainAll keeps only ids that also appear on page 1, so an empty list means the two
        // pages do not overlap.
        second.retainAll(ids(first));
        assertTrue(second.isEmpty());

        List<Object> photos = new ArrayList<>();
        // The photo provider is built from the first feed item's own url.
        ProviderPhoto provider = new ProviderPhoto(context, first.getItems().get(0).getUrl());
        provider.setOnCallbackListener((status, result) -> photos.add(status == 1 ? result : status));
        provider.start();
        TestSupport.waitFor("photo group", () -> !photos.isEmpty());
        PhotoGroup group = (PhotoGroup) photos.get(0);
        assertEquals("http://gallery.example/m/share?id=14", group.getWebUrl());
        assertEquals(2, group.getPosts().size());
        // The posts keep the server's order; the second post is id 142 with its 800-wide picture.
        assertEquals("142", group.getPosts().get(1).getId());
        assertEquals("142_800.jpg", group.getPosts().get(1).getPic());
        assertTrue(group.getPosts().get(1).isExif());
        assertFalse(group.getPosts().get(0).isExif());
    }
}
