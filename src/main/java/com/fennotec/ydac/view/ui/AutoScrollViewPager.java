/*
 * A ViewPager that moves on one page every mInterval milliseconds by reposting a single Runnable
 * on a Handler bound to the thread that created the view. startAutoScroll removes any pending post
 * before scheduling, so repeated calls never stack up timers. stopAutoScroll and detaching from
 * the window both cancel it.
 */
package com.fennotec.ydac.view.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * 每隔 interval 毫秒自动翻到下一页的 ViewPager（startAutoScroll / stopAutoScroll）。
 */
public class AutoScrollViewPager extends ViewPager {

	/** 到最后一页时回到第一页 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	private long mInterval = 2500;
	private int mSlideBorderMode = SLIDE_BORDER_MODE_CYCLE;
	private final Handler mHandler = new Handler();
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// Reposting from inside run keeps the loop going; a changed interval takes effect from
			// the next post.
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	/** 自动翻到边界时的处理：SLIDE_BORDER_MODE_CYCLE 回到第一页，其他值停在最后一页 */
	public void setSlideBorderMode(int mode) {
		mSlideBorderMode = mode;
	}

	public void startAutoScroll() {
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		mHandler.removeCallbacks(mScrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or only one page there is nothing to flip to, but the task keeps
		// rescheduling itself.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			// In any other border mode the pager stays on the last page while the timer keeps
			// running.
			setCurrentItem(0, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}
}
