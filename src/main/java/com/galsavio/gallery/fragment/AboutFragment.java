/*
 * Inflates the about layout and hands it to BaseFragment.createView. Two hooks fill it in:
 * findWidgets binds the version TextView, and initComponent shows the title bar and writes the
 * installed versionName. initComponent depends on mVersion having already been bound.
 */
package com.galsavio.gallery.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.core.BaseFragment;

/**
 * About screen showing the app's version name.
 */
public class AboutFragment extends BaseFragment {
    private TextView mVersion;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the container's layout params are not applied at
        // inflation.
        return super.createView(inflater.inflate(R.layout.fragment_about, null));
    }
    @Override
    protected void findWidgets() {
        mVersion = (TextView) findViewById(R.id.about_version);
    }
    @Override
    protected void initComponent() {
        setTitlebarVisibility(View.VISIBLE);
        setTitlebarText(getString(R.string.setting_about_text));
        try {
            // Looks up this app's own package, so NameNotFoundException is not expected; if it is
            // thrown, the text stays as the layout set it.
            mVersion.setText(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
