/*
 * Loads a picture from a file path at reduced size and shows it. On confirm, it turns the
 * picture's centred square into a JPEG of at most HEAD_SIZE pixels a side and sends it out as a
 * broadcast. onClick crops the bitmap that onCreate read; cancel closes the screen without sending
 * anything.
 */
package com.dorvator.pipidaoSimple.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪头像: shows the picture at "image_path"; confirm clips its centred square and broadcasts it
 * (JPEG bytes) to PersonalDataActivity, which uploads it.
 */
public class ClipTakePhotoActivity extends BaseActivity implements View.OnClickListener {

	// 头像的最大边长，广播能带的数据有限
	private static final int HEAD_SIZE = 300;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cliptakephoto);
		findViewById(R.id.cliptakephoto_btn).setOnClickListener(this);
		findViewById(R.id.cliptakephoto_btn_cancel).setOnClickListener(this);

		// 大图先缩小再读入
		String path = getIntent().getStringExtra("image_path");
		// The first pass reads only the size; the second decodes with the sample size chosen in
		// between.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles inSampleSize while the short side, divided by twice the current size, is still
		// at least HEAD_SIZE. e.g. 4000×3000: 1500, 750 and 375 all pass and 187 stops the loop,
		// so inSampleSize is 8 and the decoded picture is about 500×375.
		while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= HEAD_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		// A missing or unreadable file ends the screen with a toast.
		if (bitmap == null) {
			ToastUtil.showshort(this, "图片无法读取");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.cliptakephoto_clipImageLayout)).setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cliptakephoto_btn:
			// e.g. 500×375 gives side 375, cropped at x 62, y 0, then scaled down to 300×300.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap clip = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			if (side > HEAD_SIZE) {
				clip = Bitmap.createScaledBitmap(clip, HEAD_SIZE, HEAD_SIZE, true);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 90.
			clip.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			Intent intent = new Intent(Constants.BS_HEADPHOTO_ACTION);
			intent.putExtra(Constants.INTENT_BITMAP, baos.toByteArray());
			// The receiver registered for BS_HEADPHOTO_ACTION gets the bytes under INTENT_BITMAP.
			sendBroadcast(intent);
			finish();
			break;
		case R.id.cliptakephoto_btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
