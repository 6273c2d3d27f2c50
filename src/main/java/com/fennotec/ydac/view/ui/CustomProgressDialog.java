/*
 * A themed loading dialog. createDialog builds it with the progress layout centered on screen, and
 * setMessage updates the text view inside that layout. Constructing it directly skips
 * setContentView, and setMessage then finds no text view and does nothing.
 */
package com.fennotec.ydac.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.fennotec.ydac.R;

/**
 * 加载中对话框：转圈加一行提示文字（custom_progress_dialog）。
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public void setMessage(String msg) {
		// Without the progress layout the lookup returns null, hence the check.
		TextView loadingMsg = (TextView) findViewById(R.id.loading_msg);
		if (loadingMsg != null) {
			loadingMsg.setText(msg);
		}
	}
}
