// Stand-in for Android-PullToRefresh 2.1.x's PullToRefreshBase (the library is not served by any registry
// here): a vertical LinearLayout holding a header label, the refreshable view and a footer label.
// A vertical drag past a threshold, in a direction the Mode allows (down while the refreshable view is
// at its top, up while it is at its bottom), puts it into refreshing and calls the listener for that
// direction; onRefreshComplete() ends it. setRefreshing() only shows the refreshing state: it does not
// call the listener (the callers have already sent their request when they call it).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * Lacks the library's MANUAL_REFRESH_ONLY mode.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves this many times the distance that counts as pulled. */
    private static final float FRICTION = 2.0f;

    private T mRefreshableView;
    private TextView mHeader;
    private TextView mFooter;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;

    private final int mTouchSlop;
    private final float mThreshold;
    private float mInitialY;
    private boolean mBeingDragged;
    private boolean mPullFromStart;

    private CharSequence mLastUpdatedLabel;
    /**
     * These defaults are fixed strings, where the library reads its default labels from its string
     * resources.
     */
    private CharSequence mPullLabel = "下拉刷新";
    private CharSequence mRefreshingLabel = "加载中...";
    private CharSequence mReleaseLabel = "释放更新";

    private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
        }

        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A pull counts once it reaches a fixed 48 dp after friction; the library instead compares
        // the pull with the height of its header or footer layout.
        mThreshold = 48 * context.getResources().getDisplayMetrics().density;
        mHeader = newLabel(context);
        mFooter = newLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when a pull down may start (the refreshable view shows its top). */
    protected abstract boolean isReadyForPullStart();

    /** True when a pull up may start (the refreshable view shows its bottom). */
    protected abstract boolean isReadyForPullEnd();

    private static TextView newLabel(Context context) {
        TextView tv = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(13);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /** Children added from XML go into the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing state without calling the listener. */
    public final void setRefreshing() {
        if (!mRefreshing) {
            mRefreshing = true;
            showLabel(mMode != Mode.PULL_FROM_END, mRefreshingLabel);
        }
    }

    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            hideLabels();
        }
    }

    private boolean allowsStart() {
        return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
    }

    private boolean allowsEnd() {
        return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
    }

    /** Starts a drag once the finger has moved past the touch slop in an allowed direction. */
    private void checkDragStart(float y) {
        float dy = y - mInitialY;
        if (dy > mTouchSlop && allowsStart() && isReadyForPullStart()) {
            mBeingDragged = true;
            mPullFromStart = true;
        } else if (dy < -mTouchSlop && allowsEnd() && isReadyForPullEnd()) {
            mBeingDragged = true;
            mPullFromStart = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches pass through so the content can still scroll; by default the
        // library instead consumes move events during a refresh.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkDragStart(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkDragStart(ev.getY());
                }
                if (mBeingDragged) {
                    showLabel(mPullFromStart, pulled(ev) >= mThreshold ? mReleaseLabel : mPullLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled(ev) >= mThreshold) {
                        startRefresh(mPullFromStart);
                    } else {
                        hideLabels();
                    }
                }
                return true;
        }
        return false;
    }

    private float pulled(MotionEvent ev) {
        float dy = (ev.getY() - mInitialY) / FRICTION;
        return mPullFromStart ? dy : -dy;
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        showLabel(fromStart, mRefreshingLabel);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Only the text and visibility of a TextView change here; unlike the library, nothing moves
     * with the finger and no indicator image or animation is shown. The last-updated label goes on
     * a second line of the same text rather than into its own sub-header view.
     */
    private void showLabel(boolean header, CharSequence label) {
        TextView tv = header ? mHeader : mFooter;
        CharSequence text = label == null ? "" : label;
        if (mLastUpdatedLabel != null && mLastUpdatedLabel.length() > 0) {
            text = text + "\n" + mLastUpdatedLabel;
        }
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        (header ? mFooter : mHeader).setVisibility(View.GONE);
    }

    private void hideLabels() {
        mHeader.setVisibility(View.GONE);
        mFooter.setVisibility(View.GONE);
    }
}
