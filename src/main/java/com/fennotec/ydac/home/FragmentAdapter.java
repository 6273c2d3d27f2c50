/*
 * Supplies the three pages of the MainActivity pager by position and builds a new fragment for
 * each request.
 */
package com.fennotec.ydac.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * MainActivity 的三个页面，顺序与 MainActivity 的 TAB_HOME、TAB_MESSAGE、TAB_PERSONAL_CENTER 一致。
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a page only when it has no fragment for that position yet.
		// Any position other than the two named tabs, including TAB_HOME, gets the home page.
		switch (position) {
		case MainActivity.TAB_MESSAGE:
			return new MyMessageFragment();
		case MainActivity.TAB_PERSONAL_CENTER:
			return new PersonalCenterFragment();
		default:
			return new HomePageFragment();
		}
	}
}
