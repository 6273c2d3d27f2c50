/*
 * Loads the image at the incoming path at reduced size and shows it. When OK is pressed, it cuts
 * out the centred square, scales it to SIZE by SIZE, writes it as a file in the cache directory
 * and returns that file's path as the result. If the image can't be decoded, the activity shows a
 * message and leaves without calling setResult.
 */
package com.fennotec.ydac.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 头像裁剪：显示 extra "path" 的图片，确定后取中间的正方形缩放为 300x300，
 * 存为 JPEG，并以 extra "path" 返回该文件路径。
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private static final int SIZE = 300;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_crop_image, false, true);
		setContentView(R.layout.activity_crop_image);
		SysApplication.getInstance().addActivity(this);
		mBitmap = decode(getIntent().getStringExtra("path"));
		if (mBitmap == null) {
			ToolsUtil.show(this, "图片没找到");
			SysApplication.getInstance().onBack();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mBitmap);
		findViewById(R.id.crop_ok).setOnClickListener(this);
	}

	/**
	 * 按比例缩小读取，避免大照片占用过多内存
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Example: a 4000x3000 photo gives 3000 / 600 = 5, shrinking each side roughly fivefold. A
		// short side under 600, or a failed bounds read, gives 0, which is raised to 1 for full
		// size.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / (2 * SIZE));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void onClick(View v) {
		// Example: an 800x600 bitmap gives a side of 600 and offsets of 100 and 0, cutting out the
		// middle 600x600.
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
				(mBitmap.getHeight() - side) / 2, side, side);
		Bitmap avatar = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
		// The file name is fixed, so each crop overwrites the previous file.
		File file = new File(getCacheDir(), "crop_avatar.jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			ToolsUtil.show(this, R.string.ydac_get_failure);
			return;
		}
		// This point is reached only after a successful write; on failure the activity stays open
		// with no result set.
		Intent intent = new Intent();
		intent.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		SysApplication.getInstance().onBack();
	}
}
