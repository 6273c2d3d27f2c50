/*
 * Builds a banner from a Gallery that fills the layout and a row of dots laid over it at the
 * bottom centre. setData asks the subclass for an adapter, fills the Gallery and adds one dot per
 * image. With two or more images it jumps to a position far from both ends and starts mSwitchTask,
 * which selects the next item and reposts itself every SWITCH_INTERVAL. Every selection, whether
 * by hand or by the task, recolours the dots through updateIndicater. Touches, attaching and
 * detaching stop or restart the same task on mHandler, and onMeasure derives the height from the
 * width.
 */
package com.fennotec.ydac.image.banners;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 轮播图控件：一个 Gallery 显示图片（ImageLoader 加载），每 SWITCH_INTERVAL 毫秒自动翻到下一张，
 * 另有一排圆点表示当前是第几张。点击图片回调 OnBannersItemClickListener，true_position 是在数据里的下标。
 * 子类只负责从数据里取图片地址（getImageSwitcherAdapter）。
 */
public abstract class BaseImageSwitcher<T> extends RelativeLayout {

	public interface OnBannersItemClickListener {
		boolean onBannersItemClick(AdapterView<?> parent, View view, int position, long id, int true_position);
	}

	private static final long SWITCH_INTERVAL = 4000;

	protected Context mContext;
	/** 最多显示的图片张数 */
	protected int mMaxImageCount;

	private Gallery mGallery;
	private LinearLayout mIndicater;// 圆点
	private ImageSwitcherAdapter<T> mAdapter;
	private OnBannersItemClickListener mListener;
	private int mRateWidth, mRateHeight;// 宽高比，0 表示不限
	private final int mDotSize;
	private final Handler mHandler = new Handler();
	/**
	 * Only one chain of this task should be pending, so every place that posts it first removes
	 * it. A second chain would make the banner advance more than once per interval.
	 */
	private final Runnable mSwitchTask = new Runnable() {
		@Override
		public void run() {
			// 图片铺满宽度，下一张还没排出来，直接选中下一张
			mGallery.setSelection(mGallery.getSelectedItemPosition() + 1);
			mHandler.postDelayed(this, SWITCH_INTERVAL);
		}
	};

	public BaseImageSwitcher(Context context) {
		super(context);
		mContext = context;
		mDotSize = (int) (6 * getResources().getDisplayMetrics().density);
		// 加到 LinearLayout 里时铺满容器（addView 不带参数时会沿用这里的宽高）
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mGallery = new Gallery(context);
		mGallery.setSpacing(0);
		// An alpha of 1 keeps the images next to the selected one from being dimmed.
		mGallery.setUnselectedAlpha(1.0f);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The getRealCount guard avoids a modulo by zero. position % count turns the
				// virtual Gallery position into the data index; for example, position 1073741822
				// with 4 images gives index 2.
				if (mListener != null && mAdapter != null && mAdapter.getRealCount() > 0) {
					mListener.onBannersItemClick(parent, view, position, id, position % mAdapter.getRealCount());
				}
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This fires for both the timer's setSelection and the user's swipes, so the dots
				// follow either one.
				updateIndicater(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addView(mGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mIndicater = new LinearLayout(context);
		// Padding of one dot size keeps the dots away from the edge.
		mIndicater.setPadding(mDotSize, mDotSize, mDotSize, mDotSize);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(mIndicater, lp);
	}

	protected abstract ImageSwitcherAdapter<T> getImageSwitcherAdapter(List<T> datas);

	/** 圆点的位置，RelativeLayout 的规则，如 ALIGN_PARENT_BOTTOM、ALIGN_PARENT_TOP */
	public void setIndicaterLocation(int rule) {
		// New params replace the current ones, so a rule from an earlier call, or the bottom rule
		// set in the constructor, is dropped.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(rule);
		mIndicater.setLayoutParams(lp);
	}

	public void setIndicaterVisible(int visibility) {
		mIndicater.setVisibility(visibility);
	}

	/**
	 * The value is only stored here; this class never reads mMaxImageCount, so any effect depends
	 * on the adapter built at the next setData.
	 */
	public void setMaxCount(int count) {
		mMaxImageCount = count;
	}

	/** 高度按宽度的 h/w 比例 */
	public void setScreenRate(int w, int h) {
		mRateWidth = w;
		mRateHeight = h;
		// requestLayout makes onMeasure run again with the new ratio.
		requestLayout();
	}

	public void setBannersOnItemClickListener(OnBannersItemClickListener listener) {
		mListener = listener;
	}

	public void setData(List<T> datas) {
		// The pending switch is removed first so a second setData doesn't leave two timers
		// running.
		mHandler.removeCallbacks(mSwitchTask);
		mAdapter = getImageSwitcherAdapter(datas);
		mGallery.setAdapter(mAdapter);
		int count = mAdapter.getRealCount();

		mIndicater.removeAllViews();
		// The count > 1 test in the loop condition creates no dots for zero or one image, so
		// updateIndicater then loops over nothing.
		for (int i = 0; count > 1 && i < count; i++) {
			View dot = new View(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotSize, mDotSize);
			lp.setMargins(mDotSize / 2, 0, mDotSize / 2, 0);
			mIndicater.addView(dot, lp);
		}
		if (count > 1) {
			// 从中间开始，左右都能滑；起点是 count 的整数倍，显示第 0 张
			mGallery.setSelection(Integer.MAX_VALUE / 2 / count * count);
			mHandler.postDelayed(mSwitchTask, SWITCH_INTERVAL);
		}
		updateIndicater(mGallery.getSelectedItemPosition());
	}

	private void updateIndicater(int position) {
		int count = mIndicater.getChildCount();
		for (int i = 0; i < count; i++) {
			// Each selection gets a new oval drawable per dot: solid white for the dot at position
			// % count, half-transparent white for the others.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position % count ? 0xFFFFFFFF : 0x80FFFFFF);
			mIndicater.getChildAt(i).setBackground(dot);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按着时暂停自动切换
		if (mAdapter != null && mAdapter.getRealCount() > 1) {
			// Pausing applies only when the timer can run, that is, with more than one image. DOWN
			// stops the task, and UP or CANCEL restarts a full interval from the moment of
			// release.
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mHandler.removeCallbacks(mSwitchTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mHandler.removeCallbacks(mSwitchTask);
				mHandler.postDelayed(mSwitchTask, SWITCH_INTERVAL);
			}
		}
		// The event is always passed on, so the Gallery still scrolls and receives clicks.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timer restarts when the view comes back to a window, because onDetachedFromWindow
		// removed it.
		if (mAdapter != null && mAdapter.getRealCount() > 1) {
			mHandler.removeCallbacks(mSwitchTask);
			mHandler.postDelayed(mSwitchTask, SWITCH_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping the task here keeps the Handler from moving the Gallery after the view has left
		// the window.
		mHandler.removeCallbacks(mSwitchTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: setScreenRate(16, 9) on a width of 1080 px gives a height of 1080 * 9 / 16 =
		// 607 px; the integer division drops the .5.
		if (mRateWidth > 0 && mRateHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * mRateHeight / mRateWidth, MeasureSpec.EXACTLY);
		} else if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 容器没给定高度时按 2:1
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY);
		}
		// Width is always passed as EXACTLY, so the banner takes the full offered width whatever
		// mode the parent used.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
