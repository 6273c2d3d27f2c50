/*
 * Draws its text rotated -45 degrees about the view centre; the canvas is saved before rotating
 * and restored afterwards, so the rotation never reaches anything drawn later on the same canvas.
 */
package com.fennotec.ydac.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 绕中心旋转 -45 度绘制的 TextView（列表角上的剩余天数标签）。
 */
public class RotateTextView extends TextView {

	private static final float DEGREES = -45;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
