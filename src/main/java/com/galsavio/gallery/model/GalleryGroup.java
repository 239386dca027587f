/*
 * Mutable holder for one page of the photo feed: a base URL and a list of items. Unlike the
 * category and photo models, every field has a setter, so a page can be built or edited in code as
 * well as by a parser. Each item carries its picture's width and height, which is enough to size a
 * cell before the picture loads.
 */
package com.galsavio.gallery.model;

import java.util.List;

/**
 * A page of the photo feed: pictures are picBaseUrl + item.pic.
 */
public class GalleryGroup {

    /**
     * Prefix for every item's pic; replacing it changes where all pictures on the page are fetched
     * from.
     */
    private String picBaseUrl;

    private List<Item> items;

    public String getPicBaseUrl() {
        return picBaseUrl;
    }

    public void setPicBaseUrl(String picBaseUrl) {
        this.picBaseUrl = picBaseUrl;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        private String photoid;
        private String title;
        private String url;
        private String pic;
        /**
         * Source picture size in pixels; Utils.getStaggeredItemHeigth returns 0 when width is 0 or
         * less.
         */
        private int width;
        private int height;
        private boolean exif;

        public String getPhotoid() {
            return photoid;
        }

        public void setPhotoid(String photoid) {
            this.photoid = photoid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public boolean isExif() {
            return exif;
        }

        public void setExif(boolean exif) {
            this.exif = exif;
        }
    }
}
