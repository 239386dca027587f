/*
 * Builds a two-tab host, hot and latest, each showing a StaggerFragment with its own tag and fixed
 * URL. The tab labels handle their own clicks, so a click both switches the tab and is timed. A
 * second tap on the same tab within MESSAGE_DELAY ms of the previous tap calls doListenerAction
 * with that tab's tag.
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
import com.galsavio.gallery.widget.FragmentTabHost;

public class HomeIndexFragment extends BaseFragment implements View.OnClickListener {
    private FragmentTabHost mTabHost;
    private LayoutInflater mLayoutInflater;
    /**
     * The time of the previous label tap; it starts at zero, so the first tap can never count as a
     * repeat.
     */
    private long mTabWidgetTime;
    /**
     * The view id of the previously tapped label; it starts at zero, so it cannot match a tab id
     * on the first tap.
     */
    private int mTabWidgetId;
    private static final String TAG = HomeIndexFragment.class.getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutInflater = inflater;
        // Inflated against the container without attaching, so the root keeps the container's
        // layout parameters.
        return super.createView(mLayoutInflater.inflate(R.layout.fragment_tabhost, container, false));
    }
    @Override
    protected void findWidgets() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    }
    @Override
    protected void initComponent() {
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        // Tabs are added in order, so hot is the first tab and latest the second.
        mTabHost.addTab(mTabHost.newTabSpec(Constants.TAB_TAG_HOT)
                .setIndicator(createIndicatorView(R.id.tab_hot, R.string.navigation_hot_text)), StaggerFragment.class,
                createBundle(Constants.TAB_TAG_HOT, "http://meitu.gallery.example/m/?sort=hot"));
        mTabHost.addTab(mTabHost.newTabSpec(Constants.TAB_TAG_LATEST)
                .setIndicator(createIndicatorView(R.id.tab_latest, R.string.navigation_latest_text)), StaggerFragment.class,
                createBundle(Constants.TAB_TAG_LATEST, "http://meitu.gallery.example/m/"));
    }
    
    private View createIndicatorView(int id, int resid){
        View view = mLayoutInflater.inflate(R.layout.item_tab_widget, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_name);
        // The label's id is replaced by the tab id so onClick can tell which tab was tapped.
        tv.setId(id);
        tv.setText(resid);
        // Because the label consumes the click itself, onClick has to switch the tab explicitly.
        tv.setOnClickListener(this);
        return view;
    }
    
    private Bundle createBundle(String tag, String url){
        Bundle bundle = new Bundle();
        bundle.putString(Constants.BUNDLE_KEY_TAG, tag);
        bundle.putString(Constants.BUNDLE_KEY_URL, url);
        return bundle;
    }
    
    @Override
    public void onClick(View v) {
        // A second tap on the same tab within 200 ms triggers the tab's listener action
        switch (v.getId()) {
            case R.id.tab_hot:
                mTabHost.setCurrentTabByTag(Constants.TAB_TAG_HOT);
                // Example: a tap on hot at time t followed by a second tap on hot before t plus
                // MESSAGE_DELAY ms fires the hot action; a slower second tap only reselects the
                // tab.
                if (mTabWidgetId == v.getId() && System.currentTimeMillis() - mTabWidgetTime < Constants.MESSAGE_DELAY){
                    doListenerAction(Constants.TAB_TAG_HOT);
                }
                break;
            case R.id.tab_latest:
                mTabHost.setCurrentTabByTag(Constants.TAB_TAG_LATEST);
                if (mTabWidgetId == v.getId() && System.currentTimeMillis() - mTabWidgetTime < Constants.MESSAGE_DELAY){
                    doListenerAction(Constants.TAB_TAG_LATEST);
                }
                break;
            // Any other id switches nothing, but it still updates the stored time and id below.
            default:
                break;
        }
        // Updated after every click, with the tab tapped, so a tap on "hot" and then on "latest"
        // within 200 ms fires nothing.
        mTabWidgetTime = System.currentTimeMillis();
        mTabWidgetId = v.getId();
    }
    
}
