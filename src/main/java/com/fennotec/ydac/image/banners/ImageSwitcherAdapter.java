/*
 * Adapts a data list to the banner Gallery. Each position maps back to one of the first
 * getMaxCount() items, and getView loads that item's image URL into a reused ImageView.
 */
package com.fennotec.ydac.image.banners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fennotec.ydac.utils.ImageCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 轮播图适配器：显示前 getMaxCount() 张图（地址由 getUrlString 给出）。
 * 多于一张时条目数为 Integer.MAX_VALUE，第 position 项显示第 position % getRealCount() 张，可以一直向后滑。
 * 注意：这里不声明 mContext / mMaxImageCount，子类（匿名类）读的是外层 BaseImageSwitcher 的。
 */
public abstract class ImageSwitcherAdapter<T> extends BaseAdapter {

	private final Context context;
	private final List<T> datas;

	public ImageSwitcherAdapter(Context context, List<T> datas) {
		this.context = context;
		this.datas = datas;
	}

	public abstract String getUrlString(T object);

	public abstract int getMaxCount();

	/** 实际显示的图片张数 */
	public int getRealCount() {
		// A null list counts as empty. For example, 7 items with getMaxCount() of 5 gives 5.
		return datas == null ? 0 : Math.min(datas.size(), getMaxCount());
	}

	@Override
	public int getCount() {
		int count = getRealCount();
		// Zero or one image keeps its real count, so a single banner can't be scrolled onto copies
		// of itself.
		return count > 1 ? Integer.MAX_VALUE : count;
	}

	@Override
	public T getItem(int position) {
		// Must not be called when getRealCount() is 0, because the modulo would then divide by
		// zero.
		return datas.get(position % getRealCount());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The image is requested on every bind, including for reused views, so a recycled
		// ImageView is pointed at the new URL.
		ImageLoader.getInstance().displayImage(getUrlString(getItem(position)), imageView,
				ImageCacheUtil.OPTIONS.default_options);
		return imageView;
	}
}
