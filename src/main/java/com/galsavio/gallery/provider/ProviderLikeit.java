/*
 * Like request for one photo: getURL appends the id to the like endpoint, and parseJson turns the
 * reply into an untyped Map.
 */
package com.galsavio.gallery.provider;

import android.content.Context;

import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.util.JsonUtils;

import java.util.Map;

/**
 * tell the server a photo is liked; the reply {"id":..,"count":N} is parsed into a Map
 * 
 */
public class ProviderLikeit extends BaseProvider {

    private String mID;

    public ProviderLikeit(Context context, String id) {
        super(context);
        mID = id;
    }

    @Override
    public String getURL() {
        // A null id yields a null URL instead of the endpoint followed by the text "null".
        return null == mID ? null : Constants.URL_LIKEIT + mID;
    }

    @Override
    public Map parseJson(String result) {
        // A null or non-JSON body yields null without any parse attempt.
        if (JsonUtils.isJson(result)) {
            // With a raw Map, Gson picks default types, so a number such as count comes back as a
            // Double.
            return JsonUtils.parserStringObject(result, Map.class);
        }
        return null;
    }

    @Override
    public String getTag() {
        return ProviderLikeit.class.getSimpleName();
    }

}
