/*
 * Builds a custom window title bar for an activity from the title_bar layout, with a centred
 * title, a back area on the left and an action area on the right. Both overloads install the
 * layout and wire the click handlers. Each returns the right-hand TextView so the caller can set
 * its label. One static OnButtonAction, set through setDefs, is shared by every title bar. A later
 * setDefs call therefore redirects the clicks on bars that are already showing.
 */
package com.fennotec.ydac.view.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;

/**
 * 自定义带返回的标题控件
 */
public class CustomTitleBar {
	public interface OnButtonAction {
		void executeLeftAction();

		void executeRightAction();
	}

	/**
	 * Static and shared by all activities that use these bars, so it holds a reference to
	 * whichever listener was registered last.
	 */
	private static OnButtonAction mListener;

	/**
	 * Replaces the shared listener. Passing null turns off the left and right callbacks.
	 */
	public static void setDefs(OnButtonAction listener){
		CustomTitleBar.mListener = listener;
	}

	/**
	 * 带返回导航监听
	 */
	public static TextView getTitleBar(Activity activity, int titleStrId,boolean isHideLeft, boolean isHideRight) {
		// 自定义标题, 必须在setContentView前面
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(R.layout.title_bar);
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
		TextView textView = (TextView) activity.findViewById(R.id.head_center_text);
		textView.setText(titleStrId);
		LinearLayout layoutBack = (LinearLayout) activity.findViewById(R.id.layout_title_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the caller's left action first, then the application-wide back handling, in
				// that order.
				if (mListener != null)
					mListener.executeLeftAction();
				SysApplication.getInstance().onBack();
			}
		});
		// Hiding uses GONE, so the hidden area also gives up its space in the layout.
		if (isHideLeft)
			layoutBack.setVisibility(View.GONE);
		LinearLayout layoutNext = (LinearLayout) activity.findViewById(R.id.layout_title_next);
		TextView titleNext = (TextView) activity.findViewById(R.id.TitleNext);
		layoutNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.executeRightAction();
			}
		});
		if (isHideRight)
			layoutNext.setVisibility(View.GONE);
		// Returns the label inside the right-hand area, which is returned even when that area is
		// hidden.
		return titleNext;
	}

	/**
	 * Same as the resource-id overload, but the title is given as a string.
	 */
	public static TextView getTitleBar(Activity activity, String titleStr,boolean isHideLeft, boolean isHideRight) {
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(R.layout.title_bar);
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
		TextView textView = (TextView) activity.findViewById(R.id.head_center_text);
		textView.setText(titleStr);
		LinearLayout layoutBack = (LinearLayout) activity.findViewById(R.id.layout_title_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the resource-id overload, a back tap here only calls onBack and does not
				// run the listener's left action.
				SysApplication.getInstance().onBack();
			}
		});
		if(isHideLeft)
			layoutBack.setVisibility(View.GONE);
		LinearLayout layoutNext = (LinearLayout) activity.findViewById(R.id.layout_title_next);
		TextView titleNext = (TextView) activity.findViewById(R.id.TitleNext);
		layoutNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right-hand area does nothing but call the shared listener, so with no
				// listener set it has no effect.
				if (mListener != null)
					mListener.executeRightAction();
			}
		});
		if (isHideRight)
			layoutNext.setVisibility(View.GONE);
		return titleNext;
	}
	
	
}
