/*
 * Placeholder page that only inflates the no-data layout through BaseFragment.createView. Both
 * hooks are empty because nothing in that layout is bound or filled in from code.
 */
package com.galsavio.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsavio.gallery.R;
import com.galsavio.gallery.core.BaseFragment;

/**
 * Shown when there is no data to list.
 */
public class NoDataFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, as the other fragments do.
        return super.createView(inflater.inflate(R.layout.fragment_nodata, null));
    }
    @Override
    protected void findWidgets() {
    }
    @Override
    protected void initComponent() {
    }
}
