/*
 * setUserVisibleHint is called by the pager adapter, possibly before the view exists and again on
 * every return to the page, so lazyLoad can run many times; isVisible keeps the latest hint for
 * subclasses.
 */
package com.fennotec.ydac.view.ui;

import android.support.v4.app.Fragment;

/**
 * 懒加载 Fragment：页面对用户可见时才调用 lazyLoad()（子类再自行判断视图是否已建好）。
 */
public abstract class LazyFragment extends Fragment {

	/** 当前是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
