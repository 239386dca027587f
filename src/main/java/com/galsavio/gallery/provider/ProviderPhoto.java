/*
 * Gives the base provider the photo-group URL passed to the constructor as its URL, and turns a
 * result string into a PhotoGroup, or null when JsonUtils does not see the string as JSON.
 */
package com.galsavio.gallery.provider;

import android.content.Context;

import com.galsavio.gallery.model.PhotoGroup;
import com.galsavio.gallery.util.JsonUtils;

/**
 * load the photos of one group
 * 
 */
public class ProviderPhoto extends BaseProvider {

    private String mGroupUrl;

    public ProviderPhoto(Context context, String groupUrl) {
        super(context);
        mGroupUrl = groupUrl;
    }

    @Override
    public String getURL() {
        return mGroupUrl;
    }

    @Override
    public PhotoGroup parseJson(String result) {
        // Text that fails the JSON check returns null without reaching the parser.
        if (JsonUtils.isJson(result)) {
            return JsonUtils.parserStringObject(result, PhotoGroup.class);
        }
        return null;
    }

    @Override
    public String getTag() {
        return ProviderPhoto.class.getSimpleName();
    }

}
