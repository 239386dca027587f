/*
 * Shows gallery items in a vertical staggered grid backed by a RecyclerAdapter, filled either once
 * from the favorites store or page by page from a ProviderGallery for the URL argument.
 * findWidgets, initComponent and initListener are BaseFragment hooks that set up the views, the
 * grid and the listeners. onStart creates the adapter and, outside favorites mode, a provider
 * whose results come back through finishedCallbackOnUI, which appends or replaces items depending
 * on the provider's type. Scrolling down near the end asks for another page, pulling down
 * refreshes, and a tab callback from MainActivity scrolls back to the top.
 */
package com.galsavio.gallery.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsavio.gallery.R;
import com.galsavio.gallery.activity.MainActivity;
import com.galsavio.gallery.adapter.RecyclerAdapter;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.constant.ProviderStatus;
import com.galsavio.gallery.core.BaseFragment;
import com.galsavio.gallery.listener.OnFragmentCallbackListener;
import com.galsavio.gallery.listener.OnProviderCallbackListener;
import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.provider.ProviderFavorite;
import com.galsavio.gallery.provider.ProviderGallery;
import com.galsavio.gallery.util.IntentUtils;
import com.galsavio.gallery.widget.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a gallery in a two-column staggered grid. Items come either from favorites or from a
 * ProviderGallery built from the BUNDLE_KEY_URL argument.
 */
public class StaggerFragment extends BaseFragment implements RecyclerAdapter.OnItemClickListener, OnProviderCallbackListener
{
    private static final String TAG = StaggerFragment.class.getSimpleName();

    /**
     * Created as a StaggeredGridLayoutManager; the scroll listener and the result callback cast it
     * back to reach its span methods.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Stays null in favorites mode and when no URL argument is given; the scroll and refresh
     * listeners check it before use.
     */
    private ProviderGallery mProvider;

    private RecyclerAdapter mAdapter;

    private String mUrl;

    private RecyclerView mAdapterView;

    private RefreshableView mRefreshedView;

    /**
     * Argument under which MainActivity reports tab events; when null, no tab listener is
     * registered and get2ClickTag returns null.
     */
    private String mTabTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stagger, container, false);
        return super.createView(view);
    }

    @Override
    protected void findWidgets() {
        mAdapterView = (RecyclerView)findViewById(R.id.list);
        mRefreshedView = (RefreshableView)findViewById(R.id.refreshable_view);
    }

    @Override
    protected void initComponent() {
        setTitlebarText(getTitleText());

        mAdapterView.setHasFixedSize(true);

        // onScrolled reads entries 0 and 1 of the last visible positions, so this relies on at
        // least two columns.
        mLayoutManager = new StaggeredGridLayoutManager(Constants.COLUMN_COUNT,StaggeredGridLayoutManager.VERTICAL);
        mAdapterView.setLayoutManager(mLayoutManager);

        mTabTag = getTabTag();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isFromFavorite()) {
            ProviderFavorite provider = ProviderFavorite.getInstance(getActivity());
            // Favorites are queried again on every onStart, and each successful query installs a
            // new adapter in place of the old one.
            provider.queryAll(new OnProviderCallbackListener() {
                @Override
                public void finishedCallbackOnUI(int status, Object result) {
                    switch (status) {
                    // Only SUCCESS is handled; on any other status the grid keeps whatever adapter
                    // it already had.
                    case ProviderStatus.SUCCESS:
                        mAdapter = new RecyclerAdapter(getActivity());
                        mAdapter.setOnItemClickLitener(StaggerFragment.this);
                        mAdapterView.setAdapter(mAdapter);
                        mAdapter.addItemLast((GalleryGroup) result);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            });
        } else {
            // The provider and adapter are created only once. Later onStart calls keep the
            // existing list instead of reloading it, and hand it to a grid built anew.
            if (mProvider == null) {
                // Read only on the first start; once mProvider exists, later onStart calls never
                // read the argument again.
                mUrl = getUrl();

                if (mUrl != null) {
                    mProvider = new ProviderGallery(getActivity(), mUrl);
                    mProvider.setOnCallbackListener(this);

                    mAdapter = new RecyclerAdapter(getActivity());
                    mAdapter.setOnItemClickLitener(this);
                    mAdapterView.setAdapter(mAdapter);

                    // The adapter is attached before loading starts, so finishedCallbackOnUI
                    // always has a list to fill.
                    mProvider.start();
                } else {
                    Log.e(TAG, "mUrl is null");
                }
            } else if (mAdapterView.getAdapter() == null) {
                mAdapterView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    protected void initListener() {
        mAdapterView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
               mAdapter.onScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Passing null makes the manager allocate an array with one entry per span; the
                // larger of the first two entries is the furthest item shown.
                int[] positions = ((StaggeredGridLayoutManager)mLayoutManager).findLastVisibleItemPositions(null);
                int lastitem = Math.max(positions[0], positions[1]);

                // Only downward scrolls, with a positive dy, can trigger paging.
                if (dy <=0) return;
                // Load the next page when scrolling down close to the end of the list
                if (lastitem > mAdapter.getItemCount() - 5 && mProvider != null && (!mProvider.isLoading())) {
                    // With 40 items, a last visible position of 36 or more (36 > 35) calls
                    // loadMore, unless the provider is already loading, which keeps a second
                    // request from starting.
                    mProvider.loadMore();
                }
            }
        });

        mRefreshedView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // stopLoader is called on the adapter before every refresh, for both kinds of
                // grid.
                mAdapter.stopLoader();
                // The favorites grid has no provider, so its pull only ends the refresh.
                if (mProvider != null) {
                    // The indicator is finished later, in finishedCallbackOnUI, once the provider
                    // reports back.
                    mProvider.doRefresh();
                } else {
                    mRefreshedView.finishRefreshing();
                }
            }
        }, 0);

        if (mTabTag != null) {
            ((MainActivity)getActivity()).addOnFragmentCallbackListener(mTabTag, new OnFragmentCallbackListener() {
                @Override
                public void setOnCallback(String tab_tag, Object result) {
                    // Every callback for this tab scrolls to the top; tab_tag and result are not
                    // used.
                    mAdapterView.scrollToPosition(0);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAdapterView.invalidate();
    }

    @Override
    public void onItemClick(View view, int position) {
        // getItem may return null for the position, in which case the click does nothing.
        Object obj = mAdapter.getItem(position);

        if (obj != null) {
            GalleryGroup.Item item = (GalleryGroup.Item)obj;
            // The adapter's base picture URL is passed along with the item's picture path, the
            // same pair ThumbnailLoader joins into a full URL.
            IntentUtils.startPhotoViewActivity(getActivity(), item.getPhotoid(), item.getTitle(), item.getUrl(), mAdapter.getBasePicUrl(), item.getPic());

            Map<String, String>params = new HashMap<String, String>();

            params.put("item_title", item.getTitle());
            params.put("item_url", item.getUrl());

            // Logs a Umeng analytics event carrying the item's title and URL as parameters.
            MobclickAgent.onEvent(getActivity(), "_group_click", params);
        }
    }

    @Override
    public void finishedCallbackOnUI(int status, Object result) {
        // The refresh indicator is finished for every result, a failure included.
        mRefreshedView.finishRefreshing();
        switch (status) {
        case ProviderStatus.SUCCESS:
            // The provider's type tells whether this result answers loadMore or doRefresh: a page
            // is appended for the first, and the whole list is replaced for the second.
            switch (mProvider.getType()) {
            case ProviderGallery.TYPE_LOAD_MORE:
                mAdapter.addItemLast((GalleryGroup) result);
                break;
            case ProviderGallery.TYPE_REFRESH:
                // The replacement is skipped when the fragment is detached, but
                // notifyDataSetChanged below still runs.
                if (getActivity() != null) {
                    mAdapter.clear();
                    mAdapter.addItemLast((GalleryGroup) result);
                }
                break;
            }
            mAdapter.notifyDataSetChanged();
            ((StaggeredGridLayoutManager)mLayoutManager).invalidateSpanAssignments();
            mAdapterView.postInvalidate();
            break;
        }
    }

    @Override
    protected String get2ClickTag() {
        // The same tag used to register with MainActivity.
        return mTabTag;
    }

    private String getUrl() {
        // Null when the argument is absent; onStart then logs an error and loads nothing.
        return getArguments().getString(Constants.BUNDLE_KEY_URL, null);
    }

    private String getTitleText() {
        return getArguments().getString(Constants.BUNDLE_KEY_TEXT, null);
    }

    private String getTabTag() {
        return getArguments().getString(Constants.BUNDLE_KEY_TAG, null);
    }

    private boolean isFromFavorite() {
        Bundle bundle = getArguments();
        // Missing arguments or a missing key both count as not from favorites.
        return (bundle != null) ? bundle.getBoolean(Constants.BUNDLE_KEY_FAVORITE, false) : false;
    }
}
