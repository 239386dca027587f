/*
 * Serves the same GalleryGroup cells as a BaseAdapter for list-style views, reusing item_stagger
 * rows through a ViewHolder kept in each row's tag. Each getView sizes the image from the item and
 * shows a rotating placeholder. The placeholder is replaced only when ThumbnailLoader.getThumbnail
 * returns a bitmap right away. addItemLast and clear manage the group the same way as in
 * RecyclerAdapter.
 */
package com.galsavio.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.loader.ThumbnailLoader;
import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.widget.waterfall.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class StaggeredAdapter extends BaseAdapter {

	private GalleryGroup mGroup;
	/**
	 * Created with null where RecyclerAdapter passes itself.
	 */
	private ThumbnailLoader mLoader;

	private int[] imagesRes = {R.drawable.default_loading_pic_1, R.drawable.default_loading_pic_2, R.drawable.default_loading_pic_3,
			R.drawable.default_loading_pic_4, R.drawable.default_loading_pic_5, R.drawable.default_loading_pic_6,
			R.drawable.default_loading_pic_7, R.drawable.default_loading_pic_8, R.drawable.default_loading_pic_9};
	/**
	 * Advanced once per getView call across all rows and wraps after the ninth image, so the first
	 * call shows pic_2.
	 */
	int imageIndex = 0;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_loading_pic_3) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_loading_pic_2)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_loading_pic_9) // 设置图片加载/解码过程中错误时候显示的图片
			.delayBeforeLoading(0)// 下载前的延迟时间
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(false)
			.bitmapConfig(Bitmap.Config.RGB_565).build(); // 可以在这里设置缓存策略

	public StaggeredAdapter(Context context) {
		mLoader = new ThumbnailLoader(context, null);
	}

	@Override
	public int getCount() {
		return mGroup == null ? 0 : mGroup.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		// Needs a loaded group; valid positions run from 0 to getCount minus 1.
		return mGroup.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		imageIndex++;
		if(imageIndex>=imagesRes.length) imageIndex=0;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stagger, parent, false);
			holder.imageView = (ScaleImageView) convertView.findViewById(R.id.item_image);
			holder.exif = (ImageView) convertView.findViewById(R.id.item_exif);
			// The holder is stored in the row's tag so that recycled rows skip the view lookups in
			// the else branch.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GalleryGroup.Item item = mGroup.getItems().get(position);
		holder.imageView.setImageWidth(item.getWidth());
		holder.imageView.setImageHeight(item.getHeight());
		// Set before the thumbnail lookup so a recycled row never keeps the previous row's picture
		// when no bitmap comes back.
		holder.imageView.setImageResource(imagesRes[imageIndex]);

		holder.exif.setVisibility(item.isExif() ? View.VISIBLE : View.GONE);

		// A null result leaves the placeholder shown.
		Bitmap bitmap = mLoader.getThumbnail(position, mGroup.getPicBaseUrl(), item, null);
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		}
		return convertView;
	}

	public String getBasePicUrl() {
		return mGroup != null ? mGroup.getPicBaseUrl() : null;
	}

	public void addItemLast(GalleryGroup group) {
		// Same rule as in RecyclerAdapter: null is ignored, the first group is adopted, and later
		// items join its list under its base URL.
		if (group != null) {
			if (mGroup != null) {
				mGroup.getItems().addAll(group.getItems());
			} else {
				mGroup = group;
			}
		}
	}

	public void clear() {
		if (mGroup != null) {
			// Clears the adopted list, then drops it so getCount returns 0.
			mGroup.getItems().clear();
		}
		mGroup = null;
	}

	/**
	 * Caches the two child views of an item_stagger row.
	 */
	class ViewHolder {
		ScaleImageView imageView;
		ImageView exif;
	}
}
