/*
 * Draws a vertical wheel of adapter strings around mCurrentItem, shifted by the pixel offset
 * mOffset. Every movement goes through doScroll, which adds to mOffset and, whenever the offset
 * passes half an item, moves mCurrentItem and takes whole items back off the offset. Finger moves
 * call doScroll directly. On release, either a fling is started on mScroller or justify starts a
 * short scroll back to the item. In both cases the mAnimator runnable replays the scroller's
 * position changes frame by frame, and a finished fling ends in justify so the wheel always rests
 * on an item.
 */
package com.fennotec.ydac.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚轮选择控件：竖排显示 mVisibleItems 项，中间一项为当前项（深色、上下有线）。
 * 上下拖动或甩动按项滚动，松手后对齐到最近的一项；cyclic 时首尾相接。
 */
public class WheelView extends View {

	private StrericWheelAdapter mAdapter;
	private int mVisibleItems = 5;
	private boolean mCyclic = false;
	private int mCurrentItem = 0;
	/** 当前项偏离中间的像素（向下为正），总在半项以内 */
	private int mOffset = 0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Forty density-independent pixels; used as the item height before layout and for the default
	 * measured size.
	 */
	private final int mDefaultItemHeight;
	private final int mMinFlingVelocity;
	/**
	 * Not final because setInterpolator swaps in a new Scroller, and mAnimator always reads this
	 * field.
	 */
	private Scroller mScroller;
	/**
	 * Last scroller y already passed to doScroll; set to 0 before each fling or startScroll
	 * because both start at y 0.
	 */
	private int mLastScrollY;
	/**
	 * Set only for a fling, so mAnimator snaps to an item once the fling stops; justify clears it,
	 * so the snap animation does not start another snap.
	 */
	private boolean mFlinging;
	private VelocityTracker mVelocityTracker;
	/**
	 * Advances only by the whole pixels consumed, so fractions of a pixel carry over into the next
	 * move.
	 */
	private float mLastY;

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset must run before getCurrY so that the y read is the one for this
			// frame.
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			// doScroll takes deltas, so only the change since the previous frame is passed on.
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (more) {
				postOnAnimation(this);
			} else if (mFlinging) {
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		mScroller = new Scroller(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		mOffset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/** 松手对齐时的动画插值 */
	public void setInterpolator(Interpolator interpolator) {
		mScroller.forceFinished(true);
		mScroller = new Scroller(getContext(), interpolator);
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Double modulo wraps negative indexes too, for example index -1 with 12 items gives
			// ((-1 % 12) + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Stops a running fling or snap, which would otherwise keep moving the wheel away from the
		// new item.
		mScroller.forceFinished(true);
		removeCallbacks(mAnimator);
		mCurrentItem = index;
		mOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// At least 1 so rounding in doScroll never divides by zero; for example a 300-pixel view
		// showing 5 items gives 60-pixel items.
		return getHeight() > 0 ? Math.max(1, getHeight() / mVisibleItems) : mDefaultItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default width is two item heights; default height fits mVisibleItems items.
		setMeasuredDimension(resolveSize(mDefaultItemHeight * 2, widthMeasureSpec),
				resolveSize(mDefaultItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// 当前项上下的线
		mPaint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);

		mPaint.setTextSize(itemHeight * 0.5f);
		// Ascent is negative and descent is positive, so this shift puts the middle of the glyphs
		// on the y passed to drawText.
		float baseline = -(mPaint.descent() + mPaint.ascent()) / 2;
		// One extra item beyond each edge, so items sliding in during a scroll are drawn; with 5
		// visible items, i runs from -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// The centre item is drawn dark and the others grey.
			mPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, centerY + i * itemHeight + mOffset + baseline, mPaint);
		}
	}

	/** 内容向下移动 delta 像素，越过半项就换当前项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		mOffset += delta;
		// Rounding keeps the offset within half an item: with 60-pixel items and an offset of 35,
		// passed is 1, the previous item becomes current, and the offset becomes 35 - 60 = -25.
		int passed = Math.round((float) mOffset / itemHeight);// 向下拖为正，即回到前面的项
		int pos = mCurrentItem - passed;
		if (mCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			passed = mCurrentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = mCurrentItem - (count - 1);
			pos = count - 1;
		}
		mOffset -= passed * itemHeight;
		// 不循环时两端不能再拖出去
		if (!mCyclic && ((pos == 0 && mOffset > 0) || (pos == count - 1 && mOffset < 0))) {
			mOffset = 0;
		}
		mCurrentItem = pos;
		invalidate();
	}

	/** 对齐到当前项 */
	private void justify() {
		mFlinging = false;
		if (mOffset != 0) {
			mLastScrollY = 0;
			// Scrolls from y 0 to -mOffset in 400 ms; mAnimator feeds the deltas to doScroll,
			// which sum to -mOffset. For example, an offset of 20 gets a -20 scroll, ending at 0.
			mScroller.startScroll(0, 0, 0, -mOffset, 400);
			postOnAnimation(mAnimator);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even with no items, so the view keeps receiving the rest of the gesture.
		if (getItemsCount() == 0) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops an enclosing ScrollView or ListView from taking vertical drags away from
				// the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A touch stops any running fling or snap at once.
			mScroller.forceFinished(true);
			removeCallbacks(mAnimator);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - mLastY);
			mLastY += dy;
			doScroll(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > mMinFlingVelocity) {
				mFlinging = true;
				mLastScrollY = 0;
				// The y range is effectively unbounded; the wheel's ends are enforced by doScroll,
				// not by the scroller.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				postOnAnimation(mAnimator);
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
