/*
 * Read-only holder for one group's photos: it has getters only and is filled by a parser, as
 * ProviderPhoto does through JsonUtils.
 */
package com.galsavio.gallery.model;

import java.util.List;

/**
 * The photos of one group: pictures are picBaseUrl + post.pic, webUrl is the share page.
 */
public class PhotoGroup {

    private String picBaseUrl;

    private String webUrl;

    private List<Post> posts;

    public String getPicBaseUrl() {
        return picBaseUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public List<Post> getPosts() {
        return posts;
    }

    /**
     * Each post pairs an id with a pic path that is relative to the group's picBaseUrl.
     */
    public static class Post {
        private String id;
        private String pic;
        private boolean exif;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public boolean isExif() {
            return exif;
        }
    }
}
