/*
 * Supplies a ViewPager's pages straight from the list given at construction, so position n returns
 * the n-th fragment instance in that list.
 */
package com.galsavio.gallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class ContainerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mList;

    public ContainerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // A null list means zero pages.
        return mList == null ? 0 : mList.size();
    }
}
