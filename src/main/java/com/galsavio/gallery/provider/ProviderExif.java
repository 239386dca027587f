/*
 * Loads EXIF data for one photo ID through the base provider, parsing a JSON response into an
 * ExifGroup and returning null for anything else.
 */
package com.galsavio.gallery.provider;

import android.content.Context;

import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.model.ExifGroup;
import com.galsavio.gallery.util.JsonUtils;

public class ProviderExif extends BaseProvider {

    private String mID;

    public ProviderExif(Context context, String id) {
        super(context);
        mID = id;
    }

    @Override
    public ExifGroup parseJson(String result) {
        if (JsonUtils.isJson(result)) {
            return JsonUtils.parserStringObject(result, ExifGroup.class);
        }
        return null;
    }

    @Override
    public String getURL() {
        // A null ID yields a null URL, so start() reports NULL_RESULT without sending a request.
        return null == mID ? null : Constants.URL_EXIF + mID;
    }

    @Override
    public String getTag() {
        return ProviderExif.class.getSimpleName();
    }

}
