/*
 * Shows a full-width dialog pinned to the bottom of the screen that holds a CommonDateTimePicker.
 * The picker starts at a given millisecond time and is bounded by the min and max limits. Each
 * change in the picker is copied into mDate. Tapping the OK label passes mDate's milliseconds to
 * the registered OnDateTimeSetListener and closes the dialog. The picker is built in the
 * constructor, so setTitle and setMode work at any point after construction.
 */
package com.fennotec.ydac.view.datetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotec.ydac.R;

import java.util.Calendar;

public class CommonTimePickerDialog extends Dialog {
	private Context context;
	private CommonDateTimePicker mDateTimePicker;
	/**
	 * Holds the current selection. It is handed to the picker at construction and then rewritten
	 * on every picker change.
	 */
	private Calendar mDate = Calendar.getInstance();
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private String title;
	private TextView tv_ok;
	private TextView tv_picker_name;
	private LinearLayout fl_time;

	/**
	 * Loads the date (milliseconds) into mDate before building the view, so the picker opens on
	 * that time.
	 */
	public CommonTimePickerDialog(Context context, long date, CommonDateTimePicker.DateLimit minLimit, CommonDateTimePicker.DateLimit maxLimit) {
		super(context, R.style.bottom_dialog);
		this.context = context;
		mDate.setTimeInMillis(date);
		initView(minLimit, maxLimit);
	}
	/**
	 * Writes to the layout's own name label, not to the dialog window's title.
	 */
	public void setTitle(String title){
		tv_picker_name.setText(title);
	}
	private void initView(CommonDateTimePicker.DateLimit minLimit, CommonDateTimePicker.DateLimit maxLimit) {
		View view = LayoutInflater.from(context).inflate(R.layout.bottom_time_picker, null);
		tv_picker_name = (TextView)view.findViewById(R.id.tv_picker_name);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		fl_time = (LinearLayout) view.findViewById(R.id.fl_time);
		mDateTimePicker = new CommonDateTimePicker(context, mDate, minLimit, maxLimit);
		mDateTimePicker.setOnDateTimeChangedListener(new CommonDateTimePicker.OnDateTimeChangedListener() {
			@Override
			public void onDateTimeChanged(CommonDateTimePicker view, int year, int month, int day, int hour, int minute) {
				// The picker's values are copied field by field. The seconds are reset to 0, but
				// the milliseconds carried over from the starting time are kept.
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DATE, day);
				mDate.set(Calendar.HOUR_OF_DAY, hour);
				mDate.set(Calendar.MINUTE, minute);
				mDate.set(Calendar.SECOND, 0);
				updateTitle(mDate.getTimeInMillis());
			}
		});
		// The picker is added at run time and fills the fl_time container from the inflated
		// layout.
		fl_time.addView(mDateTimePicker, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, tapping OK neither reports the time nor closes the dialog.
				// The user then has to cancel with back or an outside tap.
				if (mOnDateTimeSetListener != null) {
					mOnDateTimeSetListener.OnDateTimeSet(mDate.getTimeInMillis());
					CommonTimePickerDialog.this.dismiss();
				}
			}
		});
		updateTitle(mDate.getTimeInMillis());
		setContentView(view);
		// Cancelling by an outside touch or by back closes the dialog without calling the
		// listener.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window dialogWindow = getWindow();
		// The window is widened to full width and placed at the bottom, so the dialog sits along
		// the bottom edge of the screen.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.BOTTOM);
	}

	public void setMode(CommonDateTimePicker.Mode mode) {
		// Forwards the mode to the picker built in initView.
		mDateTimePicker.setDateMode(mode);
	}
	private void updateTitle(long date) {
	}
	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		// Only one listener is kept; each call replaces the previous one.
		mOnDateTimeSetListener = callBack;
	}
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(long date);
	}
}
