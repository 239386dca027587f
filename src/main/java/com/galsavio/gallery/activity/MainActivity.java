/*
 * Runs the app's main screen: three pages (home, category, games) in a ViewPager that stays in
 * step with a RadioGroup tab bar in both directions, plus extra screens such as settings laid over
 * the pager in a separate container with a back stack. findWidgets must assign the views before
 * initComponent and initListener use them. The back key first closes overlay screens, and
 * otherwise needs two presses within two seconds to exit. Fragments can register callbacks by tag
 * and look them up later through the shared listener map.
 */
package com.galsavio.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsavio.gallery.R;
import com.galsavio.gallery.adapter.ContainerAdapter;
import com.galsavio.gallery.constant.Constants;
import com.galsavio.gallery.core.BaseActivity;
import com.galsavio.gallery.fragment.CategoryIndexFragment;
import com.galsavio.gallery.fragment.GamesFragment;
import com.galsavio.gallery.fragment.HomeIndexFragment;
import com.galsavio.gallery.fragment.SettingFragment;
import com.galsavio.gallery.listener.OnFragmentCallbackListener;
import com.galsavio.gallery.util.PreferencesUtils;
import com.galsavio.gallery.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener,View.OnClickListener {
	
	private final static String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * The order here fixes each page's index (0 home, 1 category, 2 games), which onCheckedChanged
	 * and onPageSelected both rely on.
	 */
	private List<Fragment> mContainerList = new ArrayList<Fragment>();
	/**tab栏导航列表*/
	private RadioGroup mTabNavigation;
	private ViewPager mViewPager;
	/**Fragment adapter*/
	private ContainerAdapter mAdapter;
	/**setting回调接口集合*/
	private Map<String, OnFragmentCallbackListener> mListenerMap;
	
	/**退出标示*/
	private long mExitTime;
	/**setting按钮*/
	private ImageView mSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(R.layout.activity_main);
	}

	@Override
	protected void findWidgets() {
		mTabNavigation = (RadioGroup) findViewById(R.id.tab_navigation);
		mSetting = (ImageView) findViewById(R.id.navigation_setting);
		mViewPager = (ViewPager) findViewById(R.id.container);
	}
	
	protected void initComponent() {
		mContainerList.add(new HomeIndexFragment());
		mContainerList.add(new CategoryIndexFragment());
		mContainerList.add(GamesFragment.getInstance(Constants.URL_GAMES,false));
		mAdapter = new ContainerAdapter(this.getSupportFragmentManager(), mContainerList);
		mViewPager.setAdapter(mAdapter);
		// A limit equal to the page count keeps all three fragments alive, so swiping between tabs
		// does not rebuild them.
		mViewPager.setOffscreenPageLimit(mContainerList.size());
		/**init Toast util*/
		ToastUtils.init(this);
	}
	
	@Override
	protected void initListener() {
		mTabNavigation.setOnCheckedChangeListener(this);
		mSetting.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks BaseActivity's receiver for the Wi-Fi dialog unless the user has set the mode by hand.
		PreferencesUtils.openFile(this);
		// Default false, so the broadcast is sent unless the preference was set to true.
		if (!PreferencesUtils.getBoolean(Constants.PREFERENCE_WIFI_MANUAL_KEY, false)) {
			sendBroadcast(new Intent(Constants.BROADCAST_WIFI_RECEIVER_ACTION));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_setting:
			openFragment(new SettingFragment());
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.navigation_home:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.navigation_category:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.navigation_competition:
			mViewPager.setCurrentItem(2);
			break;
		}
	}
	
	/**
	 * While any overlay is on the back stack, a key press pops the top one and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if(count > 0){
			closeCurrentFragment();
		} else if(keyCode == KeyEvent.KEYCODE_BACK){
			// Example: mExitTime 0 and a press at 10000 ms shows the toast and stores 10000; a
			// press at 11500 (1500 ms later) finishes; a press at 12500 would show the toast
			// again.
			if((System.currentTimeMillis() - mExitTime) > 2000){
				ToastUtils.custom(getString(R.string.toast_exit_alert));
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			result = true;
		} else  {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Assumes the RadioGroup's child at each index is the RadioButton for the page with that
		// index; checking it keeps the tab bar matched to a swipe.
		RadioButton rb = (RadioButton) mTabNavigation.getChildAt(position);
		rb.setChecked(true);
	}
	
	/**open new Fragment*/
	public void openFragment(Fragment fragment) {
		openFragment(null, fragment);
	}
	
	/**
	 * add rather than replace keeps the pager underneath, and addToBackStack lets
	 * closeCurrentFragment and the back key remove the overlay with the pop animations.
	 * commitAllowingStateLoss does not throw if the activity state is already saved, but the
	 * transaction may then be lost on restore.
	 */
	public void openFragment(Bundle b,Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		if(b != null){
			fragment.setArguments(b);
		}
		//前4个参数对应 (next enter, next exit, pop enter, pop exit order)
		//当添加Fragment的是是用的前2个动画，按下返回键用退出的动画
		ft.setCustomAnimations(R.anim.slider_in_right, R.anim.slider_out_right, R.anim.slider_in_right, R.anim.slider_out_right);
		ft.add(R.id.fragment_container, fragment);
		//为返回键设置回退栈
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	public void closeCurrentFragment() {
		getSupportFragmentManager().popBackStack();
	}
	
	public void addOnFragmentCallbackListener(String tag,OnFragmentCallbackListener listener) {
		// The map is created on first registration.
		if(mListenerMap == null){
			mListenerMap = new HashMap<String, OnFragmentCallbackListener>();
		}
		// The listener registered last for a tag replaces any earlier one.
		mListenerMap.put(tag, listener);
		
	}
	
	/**
	 * Returns null when nothing has been registered yet or the tag is unknown.
	 */
	public OnFragmentCallbackListener getFragmentCallbackListener(String tag) {
		if(mListenerMap == null){
			return null;
		}
		return mListenerMap.get(tag);
	}

}
