/*
 * Has the camera app take a photo into a fixed file in the app's external cache and, on success,
 * passes that file's path to ClipTakePhotoActivity. In every case the screen then closes itself.
 */
package com.dorvator.pipidaoSimple.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorvator.pipidaoSimple.activity.BaseActivity;

import java.io.File;

/**
 * 拍照: the system camera app writes a picture into a file, which ClipTakePhotoActivity then clips.
 */
public class UseCameraActivity extends BaseActivity {

	// 相机
	private final static int TAKE_PHOTO_REQ = 1;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same file name every time, so each new photo replaces the previous one.
		file = new File(getExternalCacheDir(), "headphoto.jpg");
		// 重建时相机已经打开过
		if (savedInstanceState == null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, TAKE_PHOTO_REQ);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancel, or any other result, just closes the screen.
		if (requestCode == TAKE_PHOTO_REQ && resultCode == RESULT_OK) {
			Intent rsl = new Intent(this, ClipTakePhotoActivity.class);
			rsl.putExtra("image_path", file.getAbsolutePath());
			startActivity(rsl);
		}
		finish();
	}
}
