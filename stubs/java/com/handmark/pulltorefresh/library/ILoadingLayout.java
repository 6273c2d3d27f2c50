// Stand-in for Android-PullToRefresh 2.1.x's ILoadingLayout (the library is not served by any registry
// here): the labels the pull header shows, as returned by PullToRefreshBase.getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

/**
 * Lacks the library's setLoadingDrawable and setTextTypeface.
 */
public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
