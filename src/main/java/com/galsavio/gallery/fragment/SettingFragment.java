/*
 * Builds the settings screen: a cached-size display, toggles saved to preferences, and entries for
 * favorites, cache cleaning, feedback, about and the update check. The cache size is computed off
 * the UI thread by CachedTask, which runs once on start and again whenever ProviderCache calls
 * back. Cleaning follows a fixed chain: a confirm dialog, then showProgressDialog starts the
 * provider, then finishedCallbackOnUI reruns CachedTask, and the task's onPostExecute writes the
 * new size and closes the progress dialog.
 */
package com.galsavio.gallery.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsavio.gallery.R;
import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.core.BaseFragment;
import com.galsavio.gallery.listener.OnProviderCallbackListener;
import com.galsavio.gallery.provider.ProviderCache;
import com.galsavio.gallery.util.FileUtils;
import com.galsavio.gallery.util.PreferencesUtils;
import com.galsavio.gallery.util.ToastUtils;
import com.galsavio.gallery.util.Utils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingFragment extends BaseFragment implements 
    CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnProviderCallbackListener{
    private ToggleButton mToggledCache, mToggledWIFI;
    private View mMyFavorite, mCleanCache, mFeedback, mAbout, mCheckUpgrade;
    private TextView mCachedSize;
    /**
     * Its listener is set to this fragment in initListener, which is how finishedCallbackOnUI gets
     * called.
     */
    private ProviderCache mCacheProvider;
    /**
     * At most one dialog is kept; showProgressDialog replaces it only when it is no longer
     * showing.
     */
    private ProgressDialog mProgressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return super.createView(inflater.inflate(R.layout.fragment_setting, null));
    }
    @Override
    protected void findWidgets() {
        mCachedSize = (TextView) findViewById(R.id.setting_cache_size);
        mToggledCache = (ToggleButton) findViewById(R.id.setting_toggle_cache);
        mToggledWIFI = (ToggleButton) findViewById(R.id.setting_toggle_wifi);
        mMyFavorite = findViewById(R.id.setting_my_favorite);
        mCleanCache = findViewById(R.id.setting_clean_cache);
        mFeedback = findViewById(R.id.setting_feedback);
        mAbout = findViewById(R.id.setting_about);
        mCheckUpgrade = findViewById(R.id.setting_check_upgrade);
    }
    @Override
    protected void initComponent() {
        setTitlebarVisibility(View.VISIBLE);
        setTitlebarText(getString(R.string.setting_title_text));
        // Placeholder text until CachedTask writes the real size.
        mCachedSize.setText(R.string.setting_caching_text);
        mCacheProvider = new ProviderCache(getActivity(), true);
        new CachedTask().execute();
        // The preference file is opened before any of the reads and writes in this fragment.
        PreferencesUtils.openFile(getActivity());
        // Defaults to unchecked when auto-clean has never been saved.
        mToggledCache.setChecked(PreferencesUtils.getBoolean(ProviderCache.SHREF_AUTO_CLEAN_CACHE, false));
        mToggledWIFI.setChecked(Utils.isSupportWIFIMode(getActivity()));
    }
    @Override
    protected void initListener() {
        mToggledCache.setOnCheckedChangeListener(this);
        mToggledWIFI.setOnCheckedChangeListener(this);
        mMyFavorite.setOnClickListener(this);
        mCleanCache.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mCheckUpgrade.setOnClickListener(this);
        mCacheProvider.setListener(this);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes made while the button is pressed are saved, so setChecked calls from code
        // do not write preferences.
        if (buttonView.isPressed()){
            switch (buttonView.getId()) {
                case R.id.setting_toggle_cache:
                    PreferencesUtils.put(ProviderCache.SHREF_AUTO_CLEAN_CACHE, isChecked);
                    break;
                case R.id.setting_toggle_wifi:
                    PreferencesUtils.put(Constants.PREFERENCE_WIFI_KEY, isChecked);
                    // Records that the WIFI mode was chosen by the user.
                    PreferencesUtils.put(Constants.PREFERENCE_WIFI_MANUAL_KEY, true);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_my_favorite:
                Bundle bundle = new Bundle();
                bundle.putString(Constants.BUNDLE_KEY_TEXT, getString(R.string.setting_favorite_text));
                // An empty URL together with the favorite flag tells the StaggerFragment to show
                // favorites rather than a page.
                bundle.putString(Constants.BUNDLE_KEY_URL, "");
                bundle.putBoolean(Constants.BUNDLE_KEY_FAVORITE, true);
                bundle.putBoolean(Constants.BUNDLE_KEY_TITLEBAR, true);
                ((MainActivity) getActivity()).openFragment(bundle, new StaggerFragment());
                break;
            case R.id.setting_clean_cache:
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.setting_caching_text)
                    .setMessage(getString(R.string.setting_confirm_clean_text) + mCachedSize.getText())
                    .setPositiveButton(R.string.setting_ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button starts cleaning; the negative button just
                            // closes the dialog.
                            showProgressDialog();
                        }
                    })
                    .setNegativeButton(R.string.setting_cancel_text, null)
                    .create()
                    .show();
                break;
            case R.id.setting_feedback:
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.startFeedbackActivity();
                break;
            case R.id.setting_check_upgrade:
                UmengUpdateAgent.setDefault();
                UmengUpdateAgent.forceUpdate(getActivity());
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                            UpdateResponse updateInfo) {
                        // The result can arrive after the user has left this screen, so nothing is
                        // shown once the fragment has no activity.
                        if (isDetached() || getActivity() == null){
                            return;
                        }
                        ToastUtils.init(getActivity());
                        switch (updateStatus) {
                        case 0: // has update
                            UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                            break;
                        case 1: // has no update
                            ToastUtils.custom(getString(R.string.setting_upgrade_no_update_text));
                            break;
                        case 2: // none wifi
                            ToastUtils.custom(getString(R.string.setting_upgrade_no_wifi_text));
                            break;
                        case 3: // time out
                            ToastUtils.custom(getString(R.string.setting_upgrade_timeout_text));
                            break;
                        default:
                            break;
                        }
                    }
                });
                break;
            case R.id.setting_about:
                ((MainActivity) getActivity()).openFragment(null, new AboutFragment());
                break;
            default:
                break;
        }
    }
    private void showProgressDialog(){
        // A dialog that is still showing means a clean is under way, so a second one is not
        // started; a dialog cancelled with the back key is discarded and replaced.
        if (mProgressDialog != null){
            if (mProgressDialog.isShowing()){
                return;
            }else {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.setting_cleaning_cache_text));
        mProgressDialog.setCancelable(true);
        // The dialog can be dismissed with back, but not by touching outside it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        mCachedSize.setText(R.string.setting_cleaning_cache_text);
        // The provider reports back through finishedCallbackOnUI, which recomputes the size.
        mCacheProvider.start();
    }
    
    private class CachedTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // If the fragment lost its activity while the task was running, the size falls back to
            // "0M".
            if (getActivity() == null){
                result = "0M";
            }else {
                String imageCachedPath = FileUtils.getCachedLocation(getActivity());
                File file = new File(imageCachedPath);
                // A missing cache directory shows "0M"; otherwise the total size of the files in
                // it is converted to display text.
                result = file.exists() ? Utils.getSpaceConvert(Utils.getTotalSizeOfFilesInDir(file)) : "0M";
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            mCachedSize.setText(result);
            // Closing the dialog here keeps it up until the size after cleaning has been shown.
            if (mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
        
    }
    @Override
    public void finishedCallbackOnUI(int status, Object object) {
        // The size is recomputed whatever the status is, so the shown value always reflects the
        // disk.
        new CachedTask().execute();
    }
}
