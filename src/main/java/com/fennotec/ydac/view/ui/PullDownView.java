/*
 * Wraps a ListView with a header that grows as the user drags down from the top, and a footer that
 * asks for more items. onInterceptTouchEvent hands a gesture to onTouchEvent only when the list is
 * at its top and the finger has moved down past the touch slop. onTouchEvent then sizes the header
 * from the drag and moves between normal, ready and refreshing. The listener's onRefresh and
 * onMore start the work. Callers must end it with RefreshComplete and notifyDidMore, or the
 * control stays in its loading state.
 */
package com.fennotec.ydac.view.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 自带 ListView 的下拉刷新/加载更多控件。
 * 列表在顶部时下拉头部，超过 mRefreshHeight 松手即 onRefresh()，RefreshComplete() 收起头部；
 * 底部 footer 显示时点击它（或开启自动加载后滚到底）即 onMore()，notifyDidMore() 结束加载状态。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/**
	 * STATE_READY holds only during a drag with the header at least mRefreshHeight tall;
	 * STATE_REFRESHING blocks every pull gesture until RefreshComplete.
	 */
	private static final int STATE_NORMAL = 0;// 头部未到刷新高度
	private static final int STATE_READY = 1;// 松手即刷新
	private static final int STATE_REFRESHING = 2;// 正在刷新

	private ListView mListView;
	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterContent;// footer 里的内容，GONE 时 footer 高度为 0
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private OnPullDownListener mListener;
	private boolean mEnablePull = true;
	private boolean mEnableAutoFetchMore = false;
	/**
	 * How many rows from the end counts as close enough to auto-load; it is read only when
	 * mEnableAutoFetchMore is true.
	 */
	private int mAutoFetchIndex = 1;
	/**
	 * Lets only one onMore be in flight at a time, whether it came from a tap or from auto-load.
	 */
	private boolean mIsFetchMoreing = false;
	private int mState = STATE_NORMAL;
	/**
	 * Starting Y of the current drag.
	 */
	private float mDownY;
	private int mRefreshHeight;
	private int mTouchSlop;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// At density 2.0 the threshold is 120 px of header, which is 240 px of finger travel,
		// because the header follows half the drag.
		mRefreshHeight = (int) (60 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) (12 * density);

		// 头部：高度随下拉变化
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(padding, 0, padding, 0);
		mHeaderText.setText("下拉刷新");
		mHeaderView.addView(mHeaderText);
		// The header starts at height 0 and stays hidden until onTouchEvent enlarges it.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// 底部：查看更多
		LinearLayout footerView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(padding, padding, padding, padding);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterText = new TextView(context);
		mFooterText.setPadding(padding, 0, padding, 0);
		mFooterText.setText("查看更多");
		mFooterContent.addView(mFooterText);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		// The clickable content sits inside a wrapper, so hiding it collapses the footer to zero
		// height while the footer view stays in the list.
		footerView.addView(mFooterContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mListView = new ListView(context);
		// The footer goes in before any adapter is set and is marked not selectable, so list item
		// clicks ignore it; taps reach the click listener on mFooterContent instead.
		mListView.addFooterView(footerView, null, false);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnScrollListener(this);
		// Height 0 with weight 1 lets the list take whatever space the header leaves, so a growing
		// header pushes the list down.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setListViewDivider(Drawable divider, int height) {
		mListView.setDivider(divider);
		mListView.setDividerHeight(height);
	}

	/** 开启后，滚到离列表末尾 index 行以内（footer 算最后一行）且 footer 显示时自动 onMore() */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	/** 关闭下拉刷新 */
	public void setHideHeader() {
		mEnablePull = false;
		// Also resets any refresh in progress and collapses the header.
		RefreshComplete();
	}

	/** 允许下拉刷新 */
	public void setShowHeader() {
		mEnablePull = true;
	}

	public void setHideFooter() {
		mFooterContent.setVisibility(View.GONE);
	}

	public void setShowFooter() {
		mFooterContent.setVisibility(View.VISIBLE);
	}

	/** 隐藏 footer 里的转圈 */
	public void setHideFooterLoadingView() {
		mFooterProgress.setVisibility(View.GONE);
	}

	/** 刷新结束，收起头部 */
	public void RefreshComplete() {
		mState = STATE_NORMAL;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/** 加载更多结束 */
	public void notifyDidMore() {
		// Clearing the flag lets the next tap or auto-load call onMore again.
		mIsFetchMoreing = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("查看更多");
	}

	/** 把第 position 行滚到屏幕内 */
	public void requestPositionToScreen(int position, boolean smooth) {
		if (smooth) {
			mListView.smoothScrollToPosition(position);
		} else {
			mListView.setSelection(position);
		}
	}

	private void fetchMore() {
		// A hidden footer means there is nothing more to load, so neither taps nor auto-load reach
		// onMore then.
		if (mIsFetchMoreing || mFooterContent.getVisibility() != View.VISIBLE) {
			return;
		}
		mIsFetchMoreing = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("加载中...");
		if (mListener != null) {
			mListener.onMore();
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		// Skipping an unchanged height avoids a new layout request on move events that don't
		// change the size.
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
		}
	}

	private boolean isListAtTop() {
		// An empty list counts as at the top; otherwise the adapter's first row must be showing
		// and must not be scrolled up under the top padding.
		return mListView.getChildCount() == 0 || (mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While pulling is disabled or a refresh is running, touches go straight to the list.
		if (!mEnablePull || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表已在顶部还往下拉：由本控件接管，拉出头部
			if (ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				// The drag is measured again from the takeover point, so the slop pixels already
				// moved don't show up as header height.
				mDownY = ev.getY();
				// Returning true takes the rest of the gesture from the list, and later events
				// come to onTouchEvent.
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnablePull || mState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Header height is half the finger travel and never below 0: dragging 300 px gives 150
			// px, which passes the 120 px threshold at density 2.0, so the state becomes ready.
			int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			setHeaderHeight(height);
			mState = height >= mRefreshHeight ? STATE_READY : STATE_NORMAL;
			mHeaderText.setText(mState == STATE_READY ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is treated like UP, so a gesture taken away by a parent can still start a
			// refresh if the header was past the threshold.
			if (mState == STATE_READY) {
				mState = STATE_REFRESHING;
				// The header snaps to the threshold height and stays there until RefreshComplete.
				setHeaderHeight(mRefreshHeight);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the rest of this gesture coming here.
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. With 20 items, first visible 9, 10 visible and index
		// 1, the sum is 9 + 10 + 1 = 20, which is not greater than 20, so nothing happens. From
		// first visible 10 the sum is 21, so loading starts as the footer itself comes into view.
		if (mEnableAutoFetchMore && !mIsFetchMoreing && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount + mAutoFetchIndex > totalItemCount) {
			// 滚动回调可能在布局过程中，留到之后再通知
			post(new Runnable() {
				@Override
				public void run() {
					// fetchMore checks the flag and footer visibility again when the post runs, so
					// several posts queued by quick scroll callbacks still lead to one onMore.
					fetchMore();
				}
			});
		}
	}

	/**
	 * Required by OnScrollListener; the scroll state is not used.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
