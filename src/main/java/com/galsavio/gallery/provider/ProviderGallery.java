package com.galsavio.gallery.provider;

import android.content.Context;

import com.galsavio.gallery.listener.OnProviderCallbackListener;
import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.util.JsonUtils;
import com.galsavio.gallery.util.Utils;

/**
 * load photos list
 * 
 */
public class ProviderGallery extends BaseProvider {

    /**
     * Pages start at 1; loadMore increments before fetching, so the first loadMore requests page
     * 2.
     */
    private int mPage = 1;

    /**
     * The last page that arrived; loadMore asks the page after it, so a failed page is asked again.
     */
    private int mLoadedPage = 1;

    private int mType = TYPE_LOAD_MORE;

    private String mUrl;

    public static final int TYPE_LOAD_MORE = 1;

    public static final int TYPE_REFRESH = 2;

    public ProviderGallery(Context context, String url) {
        super(context);
        this.mUrl = url;
    }

    @Override
    public String getURL() {
        // append with "&" if the url already has a "?"
        StringBuilder url = new StringBuilder();
        url.append(mUrl);
        // Example: "list" becomes "list?page=2&wifi=1"; "list?c=5" becomes
        // "list?c=5&page=2&wifi=0".
        url.append(mUrl.indexOf("?") > -1 ? "&" : "?");
        url.append("page=").append(mPage);
        url.append("&wifi=").append(Utils.isSupportWIFIMode(getContext()) ? "1" : "0");
        return url.toString();
    }

    @Override
    public void setOnCallbackListener(OnProviderCallbackListener listener) {
        this.mListener = listener;
    }

    @Override
    public String getTag() {
        return ProviderGallery.class.getSimpleName();
    }

    @Override
    public GalleryGroup parseJson(String result) {

        if (JsonUtils.isJson(result)) {
            GalleryGroup group = JsonUtils.parserStringObject(result, GalleryGroup.class);
            for (int i = 0; i < group.getItems().size(); i++) {
                GalleryGroup.Item item = group.getItems().get(i);
                // set scaled height
                int exifHeight = 0;
                // Known dimensions are scaled directly; otherwise the height comes from the image
                // at base URL + pic.
                if (item.getHeight() > 0) {
                    exifHeight = Utils.getStaggeredItemHeigth(getContext(), item.getWidth(), item.getHeight());
                } else {
                    // compute height from the image
                    exifHeight = Utils.getStaggeredItemHeigth(getContext(), group.getPicBaseUrl() + item.getPic());
                }

                // fall back to item width when no height is known
                if (0 >= exifHeight) {
                    // A non-positive height falls back to the item width, giving a square tile.
                    exifHeight = Utils.getStaggeredItemWidth(getContext());
                }
                item.setHeight(exifHeight);

                // set item width
                int exifWidth = Utils.getStaggeredItemWidth(getContext());
                // Set after the height, which was scaled from the server-given width.
                item.setWidth(exifWidth);
            }
            mLoadedPage = mPage;
            return group;
        }
        return null;
    }

    /**
     * loadMore
     */
    public void loadMore() {
        this.mType = TYPE_LOAD_MORE;
        // The page after the last one that arrived; a failed request leaves that page unchanged.
        this.mPage = mLoadedPage + 1;
        start();
    }

    /**
     * PULL to down means refresh
     */
    public void doRefresh() {
        this.mType = TYPE_REFRESH;
        // Refresh always restarts at page 1.
        this.mPage = 1;
        start();
    }

    public int getType() {
        return mType;
    }

    public int getCurrentPage() {
        return mPage;
    }
}
