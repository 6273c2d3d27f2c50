/*
 * A Dialog whose layout, theme and cancelability are fixed in the constructor, so callers can look
 * up its views as soon as it is built.
 */
package com.fennotec.ydac.view.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * 以指定布局和主题构建的对话框（订单评价）。布局在构造时设好，show() 之后即可 findViewById。
 */
public class CustomDialogComments extends Dialog {

	public CustomDialogComments(Context context, int layout, int theme, boolean cancelable) {
		super(context, theme);
		setContentView(layout);
		setCancelable(cancelable);
	}
}
