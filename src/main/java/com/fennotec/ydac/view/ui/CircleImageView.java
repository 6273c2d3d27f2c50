/*
 * Draws the ImageView's current drawable as a circle. onDraw turns the drawable into a bitmap and
 * wraps it in a BitmapShader whose matrix center-crops it into the padded content area. It then
 * fills the inscribed circle with that shader. The shader is cached and rebuilt only when the
 * drawable instance or the content size changes, so repeated redraws reuse it.
 */
package com.fennotec.ydac.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把当前图片按居中裁剪铺满，再只画出内切圆。
 * 图片来自 setImageResource、setImageBitmap 或 ImageLoader 都一样，每次绘制时取当前的 Drawable。
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	/**
	 * Together with mShaderWidth and mShaderHeight this is the cache key that onDraw compares
	 * before rebuilding the shader.
	 */
	private Drawable mShaderDrawable;// 当前 shader 对应的图片
	private int mShaderWidth, mShaderHeight;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A zero content size, as before layout or with padding as large as the view, draws
		// nothing; ImageView's own drawing never runs because super.onDraw is not called.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		if (drawable != mShaderDrawable || width != mShaderWidth || height != mShaderHeight) {
			Bitmap bitmap = toBitmap(drawable, width, height);
			// 居中裁剪：短边缩放到视图大小
			float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			// For a 200×100 bitmap in a 100×100 area, scale = max(0.5, 1.0) = 1.0, so the height
			// fits and the width overflows. The translate then shifts x by (100 − 200) / 2 = −50
			// plus the left padding, which centers the crop.
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
					getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
			// CLAMP repeats edge pixels outside the bitmap, which only shows if rounding leaves a
			// sliver uncovered.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mMatrix);
			mPaint.setShader(shader);
			mShaderDrawable = drawable;
			mShaderWidth = width;
			mShaderHeight = height;
		}
		// The radius is half the shorter side, so a non-square view shows a circle centered in the
		// content area and leaves the rest blank.
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, mPaint);
	}

	private static Bitmap toBitmap(Drawable drawable, int width, int height) {
		// A BitmapDrawable's own bitmap is used directly, without copying.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 颜色等没有固有大小的图片按视图大小画出来
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// Any other drawable is rendered once into an ARGB_8888 bitmap at its intrinsic size, and
		// the shader matrix then scales it; setBounds is needed because a drawable paints only
		// inside its bounds.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
