/*
 * Draws the letters A to Z stacked in equal slots down the view's height and turns a touch
 * anywhere on the strip into one letter. onTouchEvent maps the finger's y position to a slot,
 * stores it in mChoose and calls invalidate, so the next onDraw paints that letter blue. The
 * listener is called only when the slot changes, and lifting or cancelling the touch clears the
 * highlight.
 */
package com.fennotec.ydac.car.info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 车品牌列表右侧的字母索引条：A-Z 竖排，按下或滑到某个字母时回调该字母。
 */
public class LetterView extends View {

	public interface onTouchLettersChangeListener {
		void onTouchLettersChanged(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private onTouchLettersChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mChoose = -1;// 正在按着的字母

	public LetterView(Context context) {
		super(context);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchLettersChangeListener(onTouchLettersChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = (float) getHeight() / LETTERS.length;
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Text size is the smaller of 70% of a slot and 80% of the width, so the letters fit in
		// both directions on a tall, narrow strip.
		mPaint.setTextSize(Math.min(slot * 0.7f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFF3399FF : 0xFF666666);
			// 文字基线放在格子中间偏下
			float y = slot * i + slot / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		// DOWN falls through into MOVE so the first touch already selects a letter.
		case MotionEvent.ACTION_DOWN:
			// 别让外层（抽屉的边缘拖动、列表）抢走这次触摸
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
			// Example: a height of 520 gives 20 px slots, so y = 45 maps to 45 / 520 * 26 = 2.25,
			// which truncates to index 2 (C). A finger dragged above or below the view gives a
			// negative or too-large index, which the next line clamps to 0 or 25.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// Moving within one slot fires no callback, so the listener runs once for each letter
			// the finger enters.
			if (index != mChoose) {
				mChoose = index;
				invalidate();
				if (mListener != null) {
					mListener.onTouchLettersChanged(LETTERS[index]);
				}
			}
			break;
		// UP, CANCEL and every other action clear the highlight.
		default:
			mChoose = -1;
			invalidate();
			break;
		}
		// Returning true for every event keeps the rest of the gesture, its MOVE and UP events,
		// coming to this view.
		return true;
	}
}
