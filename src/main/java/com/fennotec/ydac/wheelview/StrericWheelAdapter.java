/*
 * Supplies WheelView's strings from an array; a null array counts as zero items, but getItem
 * indexes the array directly.
 */
package com.fennotec.ydac.wheelview;

/**
 * WheelView 的字符串数组适配器。
 */
public class StrericWheelAdapter {

	private final String[] mItems;

	public StrericWheelAdapter(String[] items) {
		mItems = items;
	}

	public int getItemsCount() {
		return mItems == null ? 0 : mItems.length;
	}

	public String getItem(int index) {
		return mItems[index];
	}
}
