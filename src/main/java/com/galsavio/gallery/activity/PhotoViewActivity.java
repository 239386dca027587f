/*
 * Shows one photo group in a swipeable pager, starting at the photo passed in the intent.
 * ProviderPhoto loads the group, and finishedCallbackOnUI then builds the adapter, places the
 * pager and fetches EXIF for the first photos. Pager positions are virtual and are mapped to real
 * photo indexes, which key the EXIF cache that each page change extends with both neighbours. The
 * buttons favorite a photo (local store plus ProviderLikeit), toggle the EXIF panel, download
 * through ProviderDownload and share through ProviderShare. They stay disabled until the group has
 * loaded.
 */
package com.galsavio.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.adapter.ExifAdapter;
import com.galsavio.gallery.adapter.ViewPagerAdapter;
import com.galsavio.gallery.constant.ProviderStatus;
import com.galsavio.gallery.core.BaseActivity;
import com.galsavio.gallery.listener.OnProviderCallbackListener;
import com.galsavio.gallery.listener.OnViewPgaerAdapterItemListener;
import com.galsavio.gallery.model.ExifGroup;
import com.galsavio.gallery.model.PhotoGroup;
import com.galsavio.gallery.model.PhotoParcelable;
import com.galsavio.gallery.provider.ProviderDownload;
import com.galsavio.gallery.provider.ProviderExif;
import com.galsavio.gallery.provider.ProviderFavorite;
import com.galsavio.gallery.provider.ProviderLikeit;
import com.galsavio.gallery.provider.ProviderPhoto;
import com.galsavio.gallery.provider.ProviderShare;
import com.galsavio.gallery.util.ToastUtils;
import com.galsavio.gallery.util.Utils;
import com.galsavio.gallery.widget.photoview.HackyViewPager;

public class PhotoViewActivity extends BaseActivity  implements OnProviderCallbackListener,
	OnViewPgaerAdapterItemListener,ViewPager.OnPageChangeListener,View.OnClickListener,ProviderDownload.OnProviderDownlodListener {

	private final static String TAG = PhotoViewActivity.class.getSimpleName();
	
	/**
	 * handleMessage re-posts the Runnable carried in msg.obj onto this handler, so
	 * toggleViewLayout's work runs on a later pass of the handler's looper rather than inside the
	 * click.
	 */
	private static Handler mViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			post((Runnable) msg.obj);
		};
	};
	
	/**头部布局*/
	private View mTitibarLayout;
	/**ViewPager*/
	private HackyViewPager mViewPager;
	/**适配器*/
	private ViewPagerAdapter mViewPagerAdapter;
	/**照片组链接*/
	private String mGroupURL;
	/**网络提供器*/
	private ProviderPhoto mProvider;
	/**photo title*/
	private String mTitle;
	private View mControllerLayout;
	/**进度条*/
	private ProgressBar mProgressbar;
	/**喜爱按钮*/
	private TextView mLikeit;
	/**Exif按钮*/
	private TextView mExif;
	/**下载按钮*/
	private TextView mDownload;
	/**分享按钮*/
	private TextView mShare;
	/**下载provider*/
	private ProviderDownload mProviderDownload; 
	/**share网络提供器*/
	private ProviderShare mProviderShare;
	
	/**喜爱数量*/
	private int mLikeitCount;
	/**照片ID*/
	private String mPhotoID;
	/**喜欢照片数据库提供器*/
	private ProviderFavorite mProviderFavorite;
	/**Exif列表*/
	private ListView mExifList;
	/**Exif Adapter*/
	private ExifAdapter mExifAdapter;
	/**Exif集合*/
	private SparseArray<ExifGroup> mExifMap = new SparseArray<ExifGroup>();
	/**Exif浮层*/
	private View mExifLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(R.layout.activity_photoview);
	}

	@Override
	protected void findWidgets() {
		mViewPager = (HackyViewPager) findViewById(R.id.imageview_viewpager);
		mTitibarLayout = findViewById(R.id.photoview_titlebar_layout);
		mControllerLayout = findViewById(R.id.photoview_controller_layout);
		mExifLayout = findViewById(R.id.photoview_exif_layout);
		mExifList = (ListView) findViewById(R.id.photoview_exif_list);
		mProgressbar = (ProgressBar) findViewById(R.id.photoview_loading);
		mLikeit = (TextView) findViewById(R.id.photoview_likeit);
		mExif = (TextView) findViewById(R.id.photoview_exif);
		mDownload = (TextView) findViewById(R.id.photoview_download);
		mShare = (TextView) findViewById(R.id.photoview_share);
	}

	@Override
	protected void initComponent() {
		ToastUtils.init(this);
		/*fetch data from intent*/
		PhotoParcelable photo = getIntent().getParcelableExtra("photo");
		mTitle = photo.getTitle();
		mPhotoID = photo.getPhotoid();
		/*data*/
		mGroupURL = photo.getGroupURL();
		enableOther(View.VISIBLE);
		/*set title bar text*/
		setTitlebarText(mTitle);
		/** 图片下载器 */
		mProviderDownload = new ProviderDownload(this);
		/*commit fetch image task*/
		mProviderFavorite = ProviderFavorite.getInstance(this);
		// Results arrive in finishedCallbackOnUI, because initListener registers this activity as
		// the listener.
		mProvider = new ProviderPhoto(this, mGroupURL);
		mProvider.start();
		/**设置图片数量*/
		mViewPager.setOffscreenPageLimit(1);
		/**exif list date changed*/
		mExifAdapter = new ExifAdapter(this);
		mExifList.setAdapter(mExifAdapter);
		
		// The buttons stay off until the group loads, and onClick and finishedCallbackOnUI enable
		// them.
		disableControlBtn();
	}
	

	@Override
	protected void initListener() {
		mViewPager.setOnPageChangeListener(this);
		mLikeit.setOnClickListener(this);
		mExif.setOnClickListener(this);
		mDownload.setOnClickListener(this);
		mShare.setOnClickListener(this);
		/*set provider callback*/
		mProvider.setOnCallbackListener(this);
		mProviderDownload.setOnProviderDownlodListener(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		if(mViewPagerAdapter != null){
			mViewPagerAdapter = null;
			mViewPager = null;
		}
	}
	
	/**
	 * An open share board is dismissed and reopened so it is rebuilt for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mProviderShare != null && mProviderShare.isOpenShareBoard()){
			mProviderShare.dismissShareBoard();
			openShare();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onClick(View v) {
		// Before the group loads there is no adapter, so a click only logs and keeps the buttons
		// disabled.
		if(mViewPagerAdapter == null){
			Log.e(TAG, "Adapter is not ready");
			disableControlBtn();
		} else {
			mDownload.setEnabled(true);
			mShare.setEnabled(true);
			switch (v.getId()) {
			case R.id.photoview_likeit:
				doFavoriteAction();
				break;
			case R.id.photoview_exif:
				// EXIF is keyed by real index, so the virtual pager position is mapped first.
				// Download and share pass the raw pager position to the adapter.
				ExifGroup group = mExifMap.get(mViewPagerAdapter.getRealPosition(mViewPager.getCurrentItem()));
				toggleExifLayout(group);
				break;
			case R.id.photoview_download:
				ToastUtils.custom(getString(R.string.photoview_download_start_text));
				String url = mViewPagerAdapter.getDowloadUrl(mViewPager.getCurrentItem());
				mProviderDownload.start(url);
				break;
			case R.id.photoview_share:
				openShare();
				break;
	
			default:
				break;
			}
		}
	}

	@Override
	public void finishedCallbackOnUI(int status, Object object) {
		switch (status) {
		case ProviderStatus.SUCCESS:
			mDownload.setEnabled(true);
			mShare.setEnabled(true);
			mProgressbar.setVisibility(View.GONE);
			PhotoGroup group = (PhotoGroup) object;
			mViewPagerAdapter = new ViewPagerAdapter(this,group);
			mViewPagerAdapter.setOnViewPagerItemClicked(this);
			mViewPager.setAdapter(mViewPagerAdapter);
			// A found index above 0 offsets the start from the middle of the adapter's range.
			// Example: count 1000 and index 3 give item 503, and EXIF for 3 and 2 is fetched.
			// Otherwise the pager starts at 500 and fetches 0 and 1.
			int defaultPosition = mViewPagerAdapter.getPositionByID(mPhotoID);
			if(defaultPosition > 0){
				mViewPager.setCurrentItem(mViewPagerAdapter.getCount() / 2 + defaultPosition);
				/**初始化Exif数据*/
				fetchExifInfo(defaultPosition);
				/*预加载前一个*/
				fetchExifInfo((defaultPosition-1));
			} else {
				mViewPager.setCurrentItem(mViewPagerAdapter.getCount() / 2);
				/**初始化Exif数据*/
				fetchExifInfo(0);
				/*预加载后一个*/
				fetchExifInfo(1);
			}
			// The counter is 1-based: index 3 of 12 photos shows "4/12".
			setOtherText((defaultPosition+1) + "/"+ mViewPagerAdapter.getRealCount());
			mExif.setEnabled(mViewPagerAdapter.hasExif(defaultPosition));
			
			// initShare creates ProviderShare once, and openShare depends on it.
			initShare();
			checkFavoriteBtn(mPhotoID);
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClicked(int position) {
		toggleViewLayout();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		//exif showing
		if(keyCode == KeyEvent.KEYCODE_BACK && mExifLayout.getVisibility() == View.VISIBLE){
			mExifLayout.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onSuccess(final String location) {
		ToastUtils.custom(getString(R.string.photoview_saved_location_text)+location);
	}

	@Override
	public void onFailed() {
		ToastUtils.custom(getString(R.string.photoview_download_error_text));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if(mViewPagerAdapter != null){
			int realPosition = mViewPagerAdapter.getRealPosition(position);
			setOtherText((realPosition+1) + "/"+ mViewPagerAdapter.getRealCount());
			mExif.setEnabled(mViewPagerAdapter.hasExif(realPosition));
			/**预加载前后两个Exif数据*/
			int count = mViewPagerAdapter.getRealCount();
			// Adding count before the modulo keeps the previous index non-negative. Example with 5
			// photos: index 0 prefetches 1 and 4, and index 4 prefetches 0 and 3. A group with no
			// photos would divide by zero here.
			fetchExifInfo((realPosition+1) % count);
			fetchExifInfo((realPosition-1+count) % count);
			// If the EXIF panel is open, it shows the new photo's data, or closes when that data
			// has not been fetched yet.
			if(mExifLayout.getVisibility() == View.VISIBLE){
				ExifGroup group = mExifMap.get(realPosition);
				if(group != null){
					mExifAdapter.setGroup(group);
					mExifAdapter.notifyDataSetChanged();
				} else {
					mExifLayout.setVisibility(View.GONE);
					Log.e(TAG, "no exif data");
				}
				
			}
			checkFavoriteBtn(mViewPagerAdapter.getPhotoID(realPosition));
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mProviderShare != null){
			mProviderShare.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void toggleViewLayout() {
		Message msg = Message.obtain();
		msg.obj = new Runnable() {
			public void run() {
				//不存在， 将显示
				if(mTitibarLayout.getVisibility() == View.GONE){
					mTitibarLayout.setAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this,
							R.anim.push_top_enter));
					mTitibarLayout.setVisibility(View.VISIBLE);
					mControllerLayout.setAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this,
							R.anim.push_bottom_enter));
					mControllerLayout.setVisibility(View.VISIBLE);
				} else {
					mTitibarLayout.setAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this,
							R.anim.push_top_exit));
					mTitibarLayout.setVisibility(View.GONE);
					mControllerLayout.setAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this,
							R.anim.push_bottom_exit));
					mControllerLayout.setVisibility(View.GONE);
					//exif layout
					mExifLayout.setVisibility(View.GONE);
				}
			}
		};
		mViewHandler.sendMessage(msg);
	}
	
	private void fetchExifInfo(int position) {
		fetchExifInfo(position,true);
	}
	
	private void fetchExifInfo(final int position,final boolean force) {
		// Skipped when the index is already cached or the adapter does not exist. Cache entries
		// are written only on completion, so repeated calls before then each start a request.
		if(mExifMap.get(position) == null && mViewPagerAdapter != null){
			ProviderExif provider = new ProviderExif(this, mViewPagerAdapter.getPhotoID(position));
			provider.setOnCallbackListener(new OnProviderCallbackListener() {
				
				@Override
				public void finishedCallbackOnUI(int status, Object object) {
					if(object != null){
						mExifMap.put(position, (ExifGroup) object);
					} else {
						// Only the first attempt retries, once after 100 ms with force false, so a
						// position gets at most two attempts per call chain.
						if(force){
							/*恢复一次*/
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									fetchExifInfo(position, false);
								}
							}, 100);
						}
					}
					
				}
			});
			provider.start();
		}
	}
	
	private void toggleExifLayout(ExifGroup group) {
		// Opening with no cached data shows a toast instead of an empty panel; a second click
		// closes the panel.
		if(mExifLayout.getVisibility() != View.VISIBLE){
			if(group == null){
				ToastUtils.custom(getText(R.string.photoview_not_fetch_exif_text));
			} else {
				mExifAdapter.setGroup(group);
				mExifAdapter.notifyDataSetChanged();
				mExifLayout.setAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this,
						R.anim.push_bottom_enter));
				mExifLayout.setVisibility(View.VISIBLE);
			}
		} else {
			mExifLayout.setVisibility(View.GONE);
		}
	}
	
	private void doFavoriteAction() {
		// A favorite needs the width and height as a two-element array; any other result shows the
		// failure toast.
		int[] size = mViewPagerAdapter.getPicSize(mViewPager.getCurrentItem());
		String photoID = mViewPagerAdapter.getPhotoID(mViewPager.getCurrentItem());
		if(size != null && size.length == 2){
			boolean result = mProviderFavorite.addFavorite(mTitle, 
					mGroupURL, 
					photoID,
					mViewPagerAdapter.getBasePicURL(),
					parseToThumbnail(mViewPagerAdapter.getPicURL(mViewPager.getCurrentItem())),
					mViewPagerAdapter.hasExif(mViewPagerAdapter.getRealPosition(mViewPager.getCurrentItem())), 
					size[0], 
					size[1]);
			// true adds the favorite and also sends a like through ProviderLikeit. false shows the
			// cancelled-favorite toast.
			if(result){
				//change btn state
				mLikeit.setText(R.string.photoview_already_favorited_text);
				ToastUtils.custom(getString(R.string.photoview_favorite_done_text));
				doLikeit();
			} else {
				ToastUtils.custom(getString(R.string.photoview_cancel_favorited_text));
			}
		} else {
			ToastUtils.custom(getString(R.string.photoview_favorite_failed_text));
		}
		// Refreshes the icon and text in every case, since addFavorite may have added or removed
		// the entry.
		checkFavoriteBtn(photoID);
	}
	
	private void doLikeit() {
		/**likeit service*/
		ProviderLikeit likeit = new ProviderLikeit(this,
				mViewPagerAdapter.getPhotoID(mViewPager.getCurrentItem()));
		likeit.start();
	}
	
	private void initShare() {
		if(mProviderShare == null){
			mProviderShare = new ProviderShare(this);
			mProviderShare.init();
		}
	}
	
	private void openShare() {
		String contentUrl = mViewPagerAdapter.getSharedUrl();
		String imageUrl = mViewPagerAdapter.getDowloadUrl(mViewPager.getCurrentItem());
		mProviderShare.openShare(mTitle, imageUrl, contentUrl);
	}
	
	private void disableControlBtn() {
		mLikeit.setEnabled(false);
		mExif.setEnabled(false);
		mDownload.setEnabled(false);
		mShare.setEnabled(false);
	}
	
	private void checkFavoriteBtn(String photoID) {
		// A null id leaves the button exactly as it was.
		if(photoID != null){
			mLikeit.setEnabled(true);
			if(mProviderFavorite.isFavorited(photoID)){
				mLikeit.setCompoundDrawables(null, getTextViewDrawable(R.drawable.icon_likeit_pressed), null, null);
				mLikeit.setText(R.string.photoview_already_favorited_text);
			} else {
				mLikeit.setCompoundDrawables(null, getTextViewDrawable(R.drawable.icon_likeit_default), null, null);
				mLikeit.setText(R.string.photoview_favorite_text);
			}
		}
	}
	
	private Drawable getTextViewDrawable(int resid) {
		Drawable drawable= getResources().getDrawable(resid);
		// setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	/**
	 * Replaces the part after the last underscore with the staggered item width, keeping the
	 * extension. Example: "a_b_640.jpg" with width 300 becomes "a_b_300.jpg". A last part without
	 * exactly one dot is kept whole. A URL with no underscore comes back unchanged.
	 */
	private String parseToThumbnail(String picURL) {
		String[] split = picURL.split("_");
		StringBuffer buffer = new StringBuffer();
		if(split.length > 1){
			for(int i=0;i < split.length;++i){
				if(i == (split.length -1)){
					buffer.append("_");
					String[] splitOne = split[i].split("\\.");
					if(splitOne.length == 2){
						buffer.append(Utils.getStaggeredItemWidth(this));
						buffer.append(".");
						buffer.append(splitOne[1]);
					} else{
						buffer.append(split[i]);
					}
				} else {
					buffer.append(i > 0 ? "_" : "").append(split[i]);
				}
			}
			return buffer.toString();
		}
		return picURL;
	}

}
