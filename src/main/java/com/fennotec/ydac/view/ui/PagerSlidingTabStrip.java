/*
 * A horizontally scrolling strip of text tabs bound to a ViewPager. setViewPager registers a
 * page-change listener that feeds scroll position and offset into the strip, then builds the tabs
 * from the adapter's page titles. onDraw paints an indicator that slides between tabs by
 * interpolating their edges, plus a full-width underline and dividers. mCurrentPosition and
 * mCurrentOffset drive the indicator and the scrolling, while mSelectedPosition only sets text
 * colour. setViewPager must come before notifyDataSetChanged, which reads mPager's adapter.
 */
package com.fennotec.ydac.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（getPageTitle），当前页标签下画指示条，点标签切到该页。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mCurrentPosition = 0;// 正在滚动的页
	private float mCurrentOffset = 0f;// 滚向下一页的比例
	/**
	 * Index of the tab drawn in mSelectedTextColor; it changes only in onPageSelected, unlike
	 * mCurrentPosition, which follows the finger.
	 */
	private int mSelectedPosition = 0;
	/**
	 * Kept so that onPageSelected can tell a programmatic jump (state idle) from a swipe.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	/**
	 * When true, tabs share the width equally with weight 1 and no side padding; otherwise each
	 * wraps its text plus mTabPadding on both sides.
	 */
	private boolean mShouldExpand = false;
	private int mIndicatorColor = 0xFF666666;
	private int mIndicatorHeight;
	private int mUnderlineColor = 0x1A000000;
	private int mUnderlineHeight;
	private int mDividerColor = 0x1A000000;
	private int mDividerPadding;
	private int mTabPadding;
	private int mTextSize;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = 0xFF666666;
	private int mTabBackgroundResId = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFillViewport stretches the container to the strip's width so expanded tabs can fill
		// it. setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and the
		// indicator is painted there.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Defaults are converted from dp: at density 2.0 the indicator is 6 px, the underline 2
		// px, the divider inset 24 px and the tab padding 40 px. Text size is 14 sp, so it follows
		// the user's font scale.
		float density = getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (3 * density);
		mUnderlineHeight = (int) (1 * density);
		mDividerPadding = (int) (12 * density);
		mTabPadding = (int) (20 * density);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// The listener is added rather than set, so other listeners already on the pager keep
		// working.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left of the two visible pages and positionOffset its 0..1
				// fraction toward the next; halfway from page 1 to page 2 gives (1, 0.5).
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				// Scrolling and invalidating on every callback keeps both the strip's scroll and
				// the indicator in step with the finger.
				scrollToTab();
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				mSelectedPosition = position;
				if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
					// 不是滑动切页（如 setCurrentItem）时可能没有 onPageScrolled，指示条直接到该页
					mCurrentPosition = position;
					mCurrentOffset = 0f;
				}
				// Text colour follows the selected page only, so it switches once per page change
				// instead of fading during the swipe.
				updateTabStyles();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
			}
		});
		// Syncing to the pager's current item makes the indicator start on the right tab when the
		// pager has already been moved.
		mSelectedPosition = pager.getCurrentItem();
		mCurrentPosition = mSelectedPosition;
		notifyDataSetChanged();
	}

	/** 按适配器重建标签 */
	public void notifyDataSetChanged() {
		// All tabs are recreated, so this must be called again whenever the adapter's page count
		// or titles change; with no adapter the strip ends up empty.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// The click listener runs after the loop has finished, so it captures a final copy of
			// i.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pager animates to the page, and the listener registered in setViewPager
					// then moves the indicator.
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab);
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// Layout params, padding, size, colours and background are reapplied to every tab on
			// each call, so any setter that calls this method affects existing tabs at once.
			tab.setLayoutParams(mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(mShouldExpand ? 0 : mTabPadding, 0, mShouldExpand ? 0 : mTabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
			if (mTabBackgroundResId != 0) {
				tab.setBackgroundResource(mTabBackgroundResId);
			} else {
				// Clearing the background keeps an earlier resource from lingering after
				// setTabBackground(0).
				tab.setBackground(null);
			}
		}
		invalidate();
	}

	private void scrollToTab() {
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab == null) {
			return;
		}
		// 让当前标签（含滚动比例）大致居中
		int x = tab.getLeft() + (int) (mCurrentOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		// x is the tab's left edge, plus the swiped fraction of its width, minus the margin that
		// centers it. A 100 px tab at left 300 with offset 0.5 in a 400 px strip gives 300 + 50 −
		// 150 = 200. Clamping at 0 keeps the first tabs from scrolling before the start, and
		// HorizontalScrollView clamps the right end itself.
		scrollTo(Math.max(0, x), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		// In the layout editor, or before any tab exists, nothing is drawn beyond the scroll view
		// itself.
		if (isInEditMode() || count == 0) {
			return;
		}
		int height = getHeight();

		// 指示条：在当前标签与下一标签之间按滚动比例插值
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		if (current != null) {
			float left = current.getLeft();
			float right = current.getRight();
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			if (mCurrentOffset > 0f && next != null) {
				// Both edges move linearly toward the next tab. For a current tab spanning 0–100,
				// a next tab spanning 100–250 and offset 0.4, left = 40 and right = 100 + 0.4 ×
				// 150 = 160, so the bar also stretches toward the next tab's width.
				left = left + mCurrentOffset * (next.getLeft() - left);
				right = right + mCurrentOffset * (next.getRight() - right);
			}
			mPaint.setColor(mIndicatorColor);
			// The indicator fills the bottom mIndicatorHeight pixels; the underline drawn next
			// covers it where the two overlap.
			canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
		}

		// 底线
		mPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab container, which scrolls with the strip, so it runs
		// under all tabs rather than just the visible part.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

		// 标签间的分割线
		mPaint.setColor(mDividerColor);
		// count − 1 dividers: one at the right edge of every tab except the last, inset
		// mDividerPadding from top and bottom.
		for (int i = 0; i < count - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mPaint);
		}
	}

	/**
	 * Setters that affect the tab views go through updateTabStyles; setters that only affect
	 * painting just invalidate.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int color) {
		mDividerColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		mUnderlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		mIndicatorHeight = px;
		invalidate();
	}

	public void setTextSize(int px) {
		mTextSize = px;
		updateTabStyles();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	public void setTextColorResource(int resId) {
		// Takes a colour resource id, unlike setSelectedTextColor, which takes a colour value.
		mTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		mSelectedTextColor = color;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		mTabBackgroundResId = resId;
		updateTabStyles();
	}
}
