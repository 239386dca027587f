package com.galsavio.gallery.model;

import java.util.List;

/**
 * Exif entries of one photo as key (k) / value (v) pairs.
 */
public class ExifGroup {

    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private String k;
        private String v;

        public String getK() {
            return k;
        }

        public String getV() {
            return v;
        }
    }
}
