/*
 * Fetches the category list, sending the locally stored version number with the request, and keeps
 * each version as a JSON file in the cache directory. parseJson saves the group, downloads every
 * item picture into the cache folder, records each picture's local path and computed height, then
 * saves again. Each successful save stores the group's version in preferences and removes the
 * previous version's JSON and pictures. getCategory reads back the file for the stored version,
 * and the instance listens to its own callbacks, only logging the status.
 */
package com.galsavio.gallery.provider;

import android.content.Context;
import android.util.Log;

import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.constant.ProviderStatus;
import com.galsavio.gallery.listener.OnProviderCallbackListener;
import com.galsavio.gallery.model.CategoryGroup;
import com.galsavio.gallery.util.FileUtils;
import com.galsavio.gallery.util.JsonUtils;
import com.galsavio.gallery.util.PreferencesUtils;
import com.galsavio.gallery.util.Utils;

import java.io.File;

/**
 * load category list and cache it locally per version
 * 
 */
public class ProviderCategory extends BaseProvider implements OnProviderCallbackListener {
    /**
     * Preference key holding the version of the last saved category file; getVersion returns 0
     * when nothing is stored.
     */
    private static final String SHAREF_KEY_V = "com.galsavio.sharef_key.v";
    private String mCachedFolder;

    public ProviderCategory(Context context) {
        super(context);
        mCachedFolder = getContext().getCacheDir().getAbsolutePath();
    }

    @Override
    public void start() {
        super.start();
        // The listener is set after the task is launched; the callback still arrives because
        // onPostExecute runs later on the UI thread.
        setOnCallbackListener(this);
    }

    /**
     * The URL is URL_CATEGORY with the stored version appended, so version 3 gives URL_CATEGORY
     * followed by "3".
     */
    @Override
    public String getURL() {
        // send local version to server
        return Constants.URL_CATEGORY + getVersion();
    }

    @Override
    public CategoryGroup parseJson(String result) {
        CategoryGroup group = null;
        if (JsonUtils.isJson(result)) {
            group = JsonUtils.parserStringObject(result, CategoryGroup.class);
            // This first save writes the file before any picture is fetched; the save after the
            // loop overwrites it with cached paths and heights.
            writeToFile(group);
            for (int i = 0; i < group.getList().size(); i++) {
                CategoryGroup.Category category = group.getList().get(i);
                for (int k = 0; k < category.getList().size(); k++) {
                    CategoryGroup.Category.Item item = category.getList().get(k);
                    // Names come from the current time in milliseconds, so two downloads within
                    // the same millisecond get the same name.
                    String filename = System.currentTimeMillis() + ".jpg";

                    try {
                        File file = FileUtils.downloadFile(item.getPic(), mCachedFolder, filename, null);
                        if (null != file && file.exists()) {
                            item.setCachedPic(file.getPath());
                        }
                        // Runs even when the download failed, using whatever cached path the item
                        // already had; an exception skips only the rest of this item.
                        int height = Utils.getCategoryItemHeigth(getContext(), item.getCachedPic());
                        item.setHeight(height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            writeToFile(group);
        } else {
            // When the response is not JSON, a nonzero version is recorded and its file is
            // missing, the version is reset to 0 and loading restarts, so the next request carries
            // version 0.
            if (getVersion() != 0 && !(new File(getSavedLocation(getVersion())).exists())) {
                PreferencesUtils.put(SHAREF_KEY_V, 0);
                start();
            }
        }
        return group;
    }

    @Override
    public String getTag() {
        return ProviderCategory.class.getSimpleName();
    }

    @Override
    public void finishedCallbackOnUI(int status, Object object) {
        switch (status) {
        case ProviderStatus.NULL_RESULT:
            Log.d(getTag(), "Object is null");
            break;
        case ProviderStatus.SUCCESS:
            Log.d(getTag(), "Finised success");
            break;
        default:
            break;
        }
    }

    public CategoryGroup getCategory() {
        // Logging only: reports whether the current version's file exists and lists the files in
        // its folder.
        File tempFile = new File(getSavedLocation(getVersion()));
        Log.d(getTag(), tempFile.getPath() + " is exist: " + tempFile.exists());
        // log the files in the cache folder
        File dir = tempFile.getParentFile();
        String[] dirList = dir.list();
        for (int i = 0; i < dirList.length; i++) {
            Log.d(getTag(), dirList[i]);
        }

        // Reads the file named for the stored version, for example app_category_5.json for version
        // 5.
        String result = FileUtils.read(getSavedLocation(getVersion()));
        return JsonUtils.parserStringObject(result, CategoryGroup.class);
    }

    /**
     * get version from local
     * 
     * @return
     */
    private int getVersion() {
        // Reopens the preferences file before every read.
        PreferencesUtils.openFile(getContext());
        return PreferencesUtils.getInt(SHAREF_KEY_V, 0);
    }

    /**
     * get file path
     * 
     * @param version
     * @return
     */
    private String getSavedLocation(int version) {
        String filename = "/app_category_" + version + ".json";
        return mCachedFolder + filename;
    }

    private boolean writeToFile(CategoryGroup group) {
        boolean success = false;
        String json = JsonUtils.parseToJson(group);
        if (null != json) {
            // Stored under the group's own version, not the version previously kept in
            // preferences.
            success = FileUtils.write(getSavedLocation(group.getV()), json);
            if (success) {
                // The new version is recorded only after a successful write, so getCategory points
                // at a written file; a failed write deletes whatever file was left at that path.
                PreferencesUtils.put(SHAREF_KEY_V, group.getV());
                deleteCached();
            } else {
                new File(getSavedLocation(group.getV())).delete();
            }

        }
        return success;
    }

    /**
     * clean history v
     */
    private void deleteCached() {
        // Only the immediately previous version is removed: storing 5 deletes app_category_4.json
        // and its items' cached pictures.
        String path = getSavedLocation(getVersion() - 1);
        String json = FileUtils.read(path);
        if (JsonUtils.isJson(json)) {
            CategoryGroup group = JsonUtils.parserStringObject(json, CategoryGroup.class);
            for (int i = 0; i < group.getList().size(); i++) {
                CategoryGroup.Category category = group.getList().get(i);
                for (int k = 0; k < category.getList().size(); k++) {
                    CategoryGroup.Category.Item item = category.getList().get(k);
                    FileUtils.delFile(item.getCachedPic());
                }
            }
            // delete history json file
            FileUtils.delFile(path);
        }
    }
}
