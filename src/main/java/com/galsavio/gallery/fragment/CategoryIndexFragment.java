/*
 * Builds a tab host with one CategoryFragment tab for each category in ProviderCategory's group.
 * Each tab is passed its position in that list, so the child fragment can find the same category
 * again. When the provider returns no group, a single tab with a blank label shows NoDataFragment.
 */
package com.galsavio.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.core.BaseFragment;
import com.galsavio.gallery.model.CategoryGroup;
import com.galsavio.gallery.provider.ProviderCategory;
import com.galsavio.gallery.widget.FragmentTabHost;

public class CategoryIndexFragment extends BaseFragment {
    private FragmentTabHost mTabHost;
    /**
     * Saved in onCreateView so createIndicatorView can inflate tab labels later; onCreateView must
     * therefore run before initComponent.
     */
    private LayoutInflater mLayoutInflater;
    private ProviderCategory mProvider;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutInflater = inflater;
        return super.createView(mLayoutInflater.inflate(R.layout.fragment_tabhost, null));
    }
    @Override
    protected void findWidgets() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    }
    @Override
    protected void initComponent() {
        // setup has to come before any addTab; the tab fragments are placed in realtabcontent by
        // the child fragment manager.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        mProvider = new ProviderCategory(getActivity());
        CategoryGroup group = mProvider.getCategory();
        // With no group, the only tab is tagged TAB_TAG_CATEGORY and gets an empty label.
        if (group == null){
            mTabHost.addTab(mTabHost.newTabSpec(Constants.TAB_TAG_CATEGORY)
                .setIndicator(createIndicatorView("")), NoDataFragment.class, null);
        }else {
            // Tab i receives index i, so the third category's tab passes 2. The category title is
            // used as the tab tag, so two categories with the same title get the same tag.
            for(int i=0;i<group.getList().size();i++){
                CategoryGroup.Category category = group.getList().get(i);
                mTabHost.addTab(mTabHost.newTabSpec(category.getTitle())
                    .setIndicator(createIndicatorView(category.getTitle())), CategoryFragment.class, createBundle(i));
            }
        }
    }
    
    /**
     * Inflates a fresh item_tab_widget for each tab and writes the given name into its tab_name
     * text view.
     */
    private View createIndicatorView(String indictorName){
        View view = mLayoutInflater.inflate(R.layout.item_tab_widget, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_name);
        tv.setText(indictorName);
        return view;
    }
    private Bundle createBundle(int index){
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.BUNDLE_KEY_INDEX, index);
        return bundle;
    }
}
