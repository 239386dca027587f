/*
 * Data tree for a category response: a version number, a list of categories, and under each
 * category titled items with a link and a picture. Only cachedPic and height have setters. Every
 * other field can only be set by a reflection-based parser, so those two are the only values that
 * change afterwards.
 */
package com.galsavio.gallery.model;

import java.util.List;

/**
 * The category tree of server version v.
 */
public class CategoryGroup {

    private int v;

    private List<Category> list;

    public int getV() {
        return v;
    }

    public List<Category> getList() {
        return list;
    }

    public static class Category {
        private String title;
        private List<Item> list;

        public String getTitle() {
            return title;
        }

        public List<Item> getList() {
            return list;
        }

        /**
         * cachedPic and height are filled in locally after the picture is downloaded.
         */
        public static class Item {
            private String title;
            private String url;
            private String pic;
            /**
             * Local file path of the downloaded pic; CategoryAdatper decodes the bitmap from it.
             */
            private String cachedPic;
            /**
             * Pixel height for the grid cell; it stays 0 until set, and CategoryAdatper applies it
             * as the image height.
             */
            private int height;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getPic() {
                return pic;
            }

            public String getCachedPic() {
                return cachedPic;
            }

            public void setCachedPic(String cachedPic) {
                this.cachedPic = cachedPic;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }
        }
    }
}
