/*
 * Backs a list that shows an ExifGroup as rows of name and value text, one row for each entry in
 * the group's list.
 */
package com.galsavio.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.model.ExifGroup;

public class ExifAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Until setGroup supplies a group, getCount reports 0, so getView is not asked for rows.
	 */
	private ExifGroup mGroup;

	public ExifAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mGroup != null ? mGroup.getList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry; getView reads the entry from mGroup
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout parameters of item_exif's root are not
			// applied; recycled rows skip this step.
			convertView = mInflater.inflate(R.layout.item_exif, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		TextView value = (TextView) convertView.findViewById(R.id.item_value);
		ExifGroup.Item item = mGroup.getList().get(position);
		name.setText(item.getK());
		value.setText(item.getV());
		return convertView;
	}

	public void setGroup(ExifGroup group) {
		// Only swaps the reference and does not notify; the list shows the new group after
		// notifyDataSetChanged is called.
		mGroup = group;
	}
}
