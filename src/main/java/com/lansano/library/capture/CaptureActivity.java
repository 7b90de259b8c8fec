/*
 * Holds the camera only while the screen is in front and feeds each preview frame to one reusable
 * zxing reader. The result is set to RESULT_CANCELED in onCreate, so any way of leaving other than
 * a decode cancels.
 */
package com.lansano.library.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lansano.qrcode.wuxi.R;

import java.io.IOException;

/**
 * Reads a barcode or QR code with the camera: each preview frame is decoded until one holds a
 * code, whose text is returned in extra "data" with RESULT_OK after a beep. Back returns
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;

	public static void launcherActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_scanner_layout);
		// Set first, so the back button, a missing camera or the system closing the screen all
		// return a cancel.
		setResult(RESULT_CANCELED);
		findViewById(R.id.qrcodeTitleBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no camera the screen shows a toast and closes with the cancel result.
		if (Camera.getNumberOfCameras() == 0) {
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.surfaceView)).getHolder());
		} catch (IOException e) {
			// the preview still reaches the callback without a display
		}
		// The callback is set before the preview starts, so no early frame is missed.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame with a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame at the preview size is read as the luminance plane, with no crop and no
		// horizontal flip.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (ReaderException e) {
			// A frame without a code just returns and waits for the next one. The finally block
			// resets the reader on both paths so no state carries over.
			return;
		} finally {
			reader.reset();
		}
		// Clearing the callback stops more frames, so a second decode cannot set the result again
		// before finish.
		camera.setPreviewCallback(null);
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.start();
		}
		setResult(RESULT_OK, new Intent().putExtra("data", result.getText()));
		finish();
	}
}
