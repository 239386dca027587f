/*
 * Carries five strings across an Intent. writeToParcel writes them in a fixed order, and the
 * private Parcel constructor reads them back in that same order, so adding or reordering a field
 * means changing both together. CREATOR is the static field the platform uses to rebuild the
 * object on the receiving side.
 */
package com.galsavio.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The photo handed to PhotoViewActivity (intent extra "photo").
 */
public class PhotoParcelable implements Parcelable {

    private String photoid;
    private String title;
    private String groupURL;
    private String basePicUrl;
    private String pic;

    public PhotoParcelable(String photoid, String title, String groupURL, String basePicUrl, String pic) {
        this.photoid = photoid;
        this.title = title;
        this.groupURL = groupURL;
        this.basePicUrl = basePicUrl;
        this.pic = pic;
    }

    /**
     * Read order must match writeToParcel exactly, because Parcel strings have no names, only
     * positions.
     */
    private PhotoParcelable(Parcel in) {
        photoid = in.readString();
        title = in.readString();
        groupURL = in.readString();
        basePicUrl = in.readString();
        pic = in.readString();
    }

    public String getPhotoid() {
        return photoid;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupURL() {
        return groupURL;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoid);
        dest.writeString(title);
        dest.writeString(groupURL);
        dest.writeString(basePicUrl);
        dest.writeString(pic);
    }

    /**
     * Must be public, static, final and named CREATOR, or unparcelling fails.
     */
    public static final Parcelable.Creator<PhotoParcelable> CREATOR = new Parcelable.Creator<PhotoParcelable>() {
        @Override
        public PhotoParcelable createFromParcel(Parcel in) {
            return new PhotoParcelable(in);
        }

        @Override
        public PhotoParcelable[] newArray(int size) {
            return new PhotoParcelable[size];
        }
    };
}
