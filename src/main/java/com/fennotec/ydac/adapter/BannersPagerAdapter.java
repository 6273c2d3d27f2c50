/*
 * Supplies banner pages for a ViewPager from a list of banner URLs. setUriList replaces the URLs
 * and starts a background thread that downloads every bitmap. The result is posted to a Handler,
 * which stores the bitmaps, tells the callback the banners are ready and refreshes the pager.
 * Until a full set of bitmaps matches the URL count, instantiateItem falls back to ImageLoader
 * with the URL. Taps on a page report its position through OnBannersPagerClickCallback.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class BannersPagerAdapter extends PagerAdapter {
	
	private static final int MSG_LOAD_BANNER_BITMAPS_SUCCESS = 0x14;
	
	private Context mContext;
	private List<String> uriList;
	private List<Bitmap> bitmaps;
	private OnBannersPagerClickCallback onPagerClickCallback;
	
	public BannersPagerAdapter(Context context,OnBannersPagerClickCallback onPagerClickCallback) {
		mContext = context;
		this.onPagerClickCallback = onPagerClickCallback;
	}
	
	/**
	 * A null list is ignored and leaves the current banners unchanged; otherwise both lists are
	 * cleared together, so stale bitmaps are never paired with new URLs.
	 */
	public void setUriList(List<HomeActivityInfo.BannerInfos> bannerInfos){
		if(bannerInfos != null){
			if(uriList == null){
				uriList = new ArrayList<String>();
				bitmaps = new ArrayList<Bitmap>();
			}else{
				uriList.clear();
				bitmaps.clear();
			}
			for(HomeActivityInfo.BannerInfos bi : bannerInfos){
				uriList.add(bi.url);
			}
			notifyDataSetChanged();
			
			if (uriList != null) {
				loadBannerBitmaps();
			} else {
				if (onPagerClickCallback != null) {
					onPagerClickCallback.onReadyNotify(false);
				}
				notifyDataSetChanged();
			}
			
		} 
	}
	
	@Override
	public int getCount() {
		return uriList == null ? 0 : uriList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext, R.layout.homepage_viewpager_item, null);
		container.addView(view);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		
		// Bitmaps are used only when their count equals the URL count; if a URL is empty or a
		// download fails, e.g. 3 URLs with 2 bitmaps, every page uses ImageLoader, so no page gets
		// another banner's picture.
		if (bitmaps != null && bitmaps.size() > 0&&(bitmaps.size()==uriList.size())) {
			imageView.setImageBitmap(bitmaps.get(position));
		} else {
			if (uriList != null && uriList.size() > 0) {
				ImageLoader.getInstance().displayImage(uriList.get(position),
						imageView, ImageCacheUtil.OPTIONS.default_options);
			}
		}
		
		// The position is stored in the tag because the click listener reads it from there.
		imageView.setTag(Integer.valueOf(position));
		imageView.setOnClickListener(new PosterClickListener(position));
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// instantiateItem returns the page view itself, which is why isViewFromObject compares by
		// identity and this can cast and remove it directly.
		container.removeView((View) object);
	}
	
	private void loadBannerBitmaps() {
		// The worker thread iterates a copy, so a later setUriList that clears uriList on the main
		// thread cannot disturb the loop.
		final List<String> uris = new ArrayList<String>(uriList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Bitmap> loaded = new ArrayList<Bitmap>();
				// An exception ends the loop early, but the bitmaps loaded before it are still
				// posted.
				try {
					for (String uri : uris) {
						if(ConnectUtil.isNullOrEmpty(uri))continue;
						Bitmap bitmap = ConnectUtil.returnBitMap(uri);
						if(bitmap != null){
							loaded.add(bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even when nothing loaded, so the callback still receives
				// onReadyNotify(true).
				mHandler.obtainMessage(MSG_LOAD_BANNER_BITMAPS_SUCCESS, loaded).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper, so the
	 * adapter must be created on a thread that has one, such as the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOAD_BANNER_BITMAPS_SUCCESS:
				// Pages already created keep their images, because PagerAdapter's default
				// getItemPosition keeps them in place; pages instantiated after this use the new
				// bitmaps when the counts match.
				bitmaps = (List<Bitmap>) msg.obj;
				if (onPagerClickCallback != null) {
					onPagerClickCallback.onReadyNotify(true);
				}

				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	class PosterClickListener implements android.view.View.OnClickListener {

		private int position;

		public PosterClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int currentItem = (Integer) v.getTag();
			if(onPagerClickCallback != null){
				onPagerClickCallback.onPagerClick(currentItem);
			}
		}

	}

	public interface OnBannersPagerClickCallback {
		void onPagerClick(int position);
		void onReadyNotify(boolean isReady);
	}
}
