/*
 * Opens the camera preview on a SurfaceView and feeds every frame to a ZXing QRCodeReader until
 * one decodes. The camera opens only when the surface exists and the activity is resumed:
 * surfaceCreated opens it, onResume reopens it if the surface survived, and onPause releases it.
 * On a hit the camera is closed before the text is returned as "result". A button toggles the
 * torch while the camera is open.
 */
package com.dorvator.pipidaoSimple.add;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

/**
 * 扫一扫: the camera's preview frames are decoded until one holds a QR code, whose text goes back
 * to the caller as "result".
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	private static final String TAG = "ScanActivity";
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; onResume checks it because setPreviewDisplay needs a live
	 * surface.
	 */
	private boolean hasSurface;
	private Camera camera;
	private boolean lightOn;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		holder = ((SurfaceView) findViewById(R.id.scan_preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.scan_btn_back).setOnClickListener(this);
		findViewById(R.id.scan_btn_open).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		// Guards against opening twice when surfaceCreated and onResume both fire.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Any failure in the open-and-preview steps is logged and shown as a toast instead of
			// being thrown.
			Log.e(TAG, "openCamera", e);
			ToastUtil.showshort(this, "无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 解码一帧预览 (NV21: its first width*height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame (left 0, top 0, full width and height) without
		// mirroring. The luminance source reads only the first width*height bytes, so the chroma
		// bytes after them are ignored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Log.i(TAG, "result " + result.getText());
			// Closed at once so later frames are not decoded into a second result.
			closeCamera();
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 这一帧中没有二维码
		} finally {
			// Reset in finally so the reader's state from this frame never carries into the next.
			reader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_btn_back:
			finish();
			break;
		case R.id.scan_btn_open:// 开关闪光灯
			if (camera != null) {
				// The flag flips only while a camera is open, so it follows the flash mode
				// actually set.
				lightOn = !lightOn;
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
			break;
		default:
			break;
		}
	}
}
