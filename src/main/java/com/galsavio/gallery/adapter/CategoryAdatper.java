/*
 * Binds category items to grid cells and reuses inflated cells through a ViewHolder kept as each
 * view's tag. Each cell takes its image height and its bitmap from the item's height and cachedPic
 * fields, which are filled in after download. A cell therefore shows whatever those fields hold at
 * bind time.
 */
package com.galsavio.gallery.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.model.CategoryGroup;

import java.util.List;

/**
 * Grid cells of one category: the locally cached picture at the item's height, and its title.
 */
public class CategoryAdatper extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CategoryGroup.Category.Item> mList;

    public CategoryAdatper(Context context, List<CategoryGroup.Category.Item> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell already carries its holder in the tag, so inflation and findViewById run
        // only for new cells.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_category, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryGroup.Category.Item item = mList.get(position);
        // Writes straight into the existing layout params, which the next layout pass applies; an
        // item whose height was never set gives a 0-pixel image.
        holder.image.getLayoutParams().height = item.getHeight();
        // Decodes the file synchronously on every bind, from the path stored after the picture was
        // downloaded.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(item.getCachedPic()));
        holder.name.setText(item.getTitle());
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
    }
}
