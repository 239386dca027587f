/*
 * Shows the items of one category in a grid, picking the category by the BUNDLE_KEY_INDEX argument
 * against the group that ProviderCategory returns. findWidgets must run before initComponent,
 * because the adapter is attached to the grid found there. A tap on an item builds a bundle from
 * that item and asks MainActivity to open a StaggerFragment with it.
 */
package com.galsavio.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.adapter.CategoryAdatper;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.core.BaseFragment;
import com.galsavio.gallery.model.CategoryGroup;
import com.galsavio.gallery.provider.ProviderCategory;

/**
 * Shows one category's items as a grid. The category is chosen by the BUNDLE_KEY_INDEX argument,
 * which is a position in ProviderCategory's list.
 */
public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private GridView mGridList;
    private CategoryAdatper mAdapter;
    /**
     * Stays -1 when no arguments or no index were passed; initCategory then leaves mCategory null.
     */
    private int mIndex = -1;
    /**
     * Null when there is no index or the provider returns no group; the adapter is then given a
     * null list.
     */
    private CategoryGroup.Category mCategory;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return super.createView(inflater.inflate(R.layout.fragment_category, null));
    }
    @Override
    protected void findWidgets() {
        mGridList = (GridView) findViewById(R.id.grid_list);
    }
    @Override
    protected void initComponent() {
        initCategory();
        // initCategory has to run first, since mCategory decides which list the grid shows.
        mAdapter = new CategoryAdatper(getActivity(), mCategory != null ? mCategory.getList() : null);
        mGridList.setAdapter(mAdapter);
    }
    @Override
    protected void initListener() {
        mGridList.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes the adapter's items directly; each is cast to Item, so the
        // adapter must hold Item objects.
        CategoryGroup.Category.Item item = (CategoryGroup.Category.Item) mAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.BUNDLE_KEY_TEXT, item.getTitle());
        bundle.putString(Constants.BUNDLE_KEY_URL, item.getUrl());
        bundle.putBoolean(Constants.BUNDLE_KEY_TITLEBAR, true);
        bundle.putBoolean(Constants.BUNDLE_KEY_GO_TOP, true);
        // The title serves as both the display text and the tag, and the next screen shows a title
        // bar and the go-top flag.
        bundle.putString(Constants.BUNDLE_KEY_TAG, item.getTitle());
        ((MainActivity) getActivity()).openFragment(bundle, new StaggerFragment());
    }
    /**
     * Requires the index to be below the group's list size, because get is called without a bounds
     * check.
     */
    private void initCategory(){
        Bundle bundle = getArguments();
        if (bundle != null){
            mIndex = bundle.getInt(Constants.BUNDLE_KEY_INDEX, -1);
        }
        // A new provider is created on each call, so the group is fetched again for every fragment
        // instance.
        ProviderCategory provider = new ProviderCategory(getActivity());
        CategoryGroup group = provider.getCategory();
        if (group != null && mIndex >= 0){
            mCategory = group.getList().get(mIndex);
        }
    }
}
