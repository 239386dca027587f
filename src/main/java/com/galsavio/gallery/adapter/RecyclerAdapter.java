/*
 * Feeds a RecyclerView with the items of a GalleryGroup, one item_stagger cell per item showing
 * the picture and an EXIF marker. onBindViewHolder sizes each ScaleImageView from the item's width
 * and height and sets a placeholder. It then passes the full picture URL, made of the group's base
 * URL and the item's pic, to Universal Image Loader with the options built in the constructor.
 * addItemLast and clear change the shared group without notifying the RecyclerView. The
 * ThumbnailLoader only receives scroll state and stop calls here.
 */
package com.galsavio.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsavio.gallery.R;
import com.galsavio.gallery.loader.ThumbnailLoader;
import com.galsavio.gallery.model.GalleryGroup;
import com.galsavio.gallery.widget.waterfall.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 1.重写onBindViewHolder方法
 * 2.重写getItemCount方法。
 * 3.创建ViewHolder继承自RecyclerView.ViewHolder，在构造中初始化控件的findViewById。
 * 4.onCreateViewHolder，载入布局，创建ViewHolder。
 * 
 * 实现点击监听，
 * 1.定义内部类接口。
 * 2.在onBindViewHolder绑定监听。
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds every loaded item. After the first addItemLast it is the same group object the caller
     * passed, with later pages appended to its list.
     */
    private GalleryGroup mGroup;
    /**
     * Shared by every bind: memory and disk caching are on, EXIF orientation is ignored, and
     * bitmaps use RGB_565 at two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    //实现点击监听
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickLitener;
    private ThumbnailLoader mLoader;

    //数据绑定
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ScaleImageView imageView;
        public ImageView exif;

        public ViewHolder(View v) {
            super(v);
            imageView = (ScaleImageView) v.findViewById(R.id.item_image);
            exif = (ImageView) v.findViewById(R.id.item_exif);
        }

    }

    public RecyclerAdapter(Context context) {
        mContext = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_loading_pic_3) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_loading_pic_2)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_loading_pic_9) // 设置图片加载/解码过程中错误时候显示的图片
                .delayBeforeLoading(0)// 下载前的延迟时间
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 可以在这里设置缓存策略
        // The adapter passes itself to the loader; in this class the loader only gets scroll state
        // and stop calls.
        mLoader = new ThumbnailLoader(context, this);
    }

    //返回项目个数
    @Override
    public int getItemCount() {
        return mGroup == null ? 0 : mGroup.getItems().size();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
    }

    // 加载期间轮流显示的默认图片
    private int[] imagesRes = {R.drawable.default_loading_pic_1, R.drawable.default_loading_pic_2, R.drawable.default_loading_pic_3,
            R.drawable.default_loading_pic_4, R.drawable.default_loading_pic_5, R.drawable.default_loading_pic_6,
            R.drawable.default_loading_pic_7, R.drawable.default_loading_pic_8, R.drawable.default_loading_pic_9};
    /**
     * Shared counter advanced on every bind, so the placeholder depends on bind order, not on
     * position.
     */
    int imageIndex = 0;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) { // 当前position

        final GalleryGroup.Item item = mGroup.getItems().get(position);

        imageIndex++;
        // For example, the first bind moves 0 to 1 and shows pic_2. The bind after index 8 (pic_9)
        // reaches 9, wraps to 0 and shows pic_1.
        if(imageIndex>=imagesRes.length) imageIndex=0;
        // Width and height are set from the item on every bind, replacing the values left by the
        // holder's previous item.
        holder.imageView.setImageWidth(item.getWidth());
        holder.imageView.setImageHeight(item.getHeight());
        holder.imageView.setImageResource(imagesRes[imageIndex]);

        // Reset on every bind because holders are recycled.
        holder.exif.setVisibility(item.isExif() ? View.VISIBLE : View.GONE);
        // The listener overrides onLoadingComplete with no action, so display is left entirely to
        // the loader.
        ImageLoader.getInstance().displayImage(mGroup.getPicBaseUrl() + item.getPic(), holder.imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            }
        });


        //如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            // Only cells bound while a listener is registered get a click handler, and it reports
            // the position captured at this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });

        }
    }


    //创建新的view，相当listview的适配的getView
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_stagger, parent, false);
        return new ViewHolder(v);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public Object getItem(int position) {
        // Needs a loaded group; valid positions run from 0 to getItemCount minus 1.
        return mGroup.getItems().get(position);
    }

    public String getBasePicUrl() {
        // Null until addItemLast has received a non-null group.
        return mGroup != null ? mGroup.getPicBaseUrl() : null;
    }

    //在已有数据后面追加数据
    public void addItemLast(GalleryGroup group) {
        // A null group is ignored. The first group is adopted as it is, so items from later groups
        // are resolved against the first group's base URL.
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
            // Empties the adopted list, which is the same list the first caller passed in, then
            // drops it so getItemCount returns 0.
            mGroup.getItems().clear();
        }
        mGroup = null;
    }

    public void onScrollStateChanged(int scrollState) {
        // State 0, the idle scroll state, lets the loader resume; any other value marks it as
        // scrolling.
        if (scrollState == 0) {
            mLoader.setScrolling(false);
        } else {
            mLoader.setScrolling(true);
        }
    }

    public void stopLoader() {
        mLoader.stop();
    }

}
