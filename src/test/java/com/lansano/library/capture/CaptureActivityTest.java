/*
 * Checks CaptureActivity under Robolectric with a shadow camera. A preview frame without a barcode
 * keeps the activity open, while a frame with a Code 128 barcode finishes it with RESULT_OK and
 * the text in the "data" extra. Having no camera, or pressing back, finishes it without a result,
 * and a number scanned from the main screen leads to the query screen.
 */
package com.lansano.library.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.lansano.qrcode.wuxi.R;
import com.lansano.wuxi.MainActivity;
import com.lansano.wuxi.QueryActivity;
import com.lansano.wuxi.Screens;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A preview frame (NV21) of the camera's preview size, showing the barcode when one is given. */
	static byte[] frame(Camera camera, String code) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a width×height luminance plane followed by chroma data half that size, so a
		// 640×480 preview needs 307200 + 153600 = 460800 bytes. Filling every byte with 255 makes
		// the luminance white.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 255);
		if (code != null) {
			BitMatrix matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width - 40, size.height / 2);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					if (matrix.get(x, y)) {
						// Only the luminance plane is written. The bars start 20 pixels in and a
						// quarter of the height down; since the code is 40 pixels narrower than
						// the frame and half its height, it sits centred.
						data[(y + size.height / 4) * size.width + x + 20] = 0;
					}
				}
			}
		}
		return data;
	}

	static Camera openedCamera(Activity capture) {
		return ReflectionHelpers.getField(capture, "camera");
	}

	@Test
	public void aFrameWithABarcodeReturnsItsText() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Camera camera = openedCamera(capture);
		// The blank frame comes first to show that a frame with nothing to decode leaves the
		// activity open.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, "WX100001"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("WX100001", shadowOf(capture).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void backOrNoCameraEndsWithoutAResult() {
		// No camera info has been added before this build, so the activity finds no camera and
		// finishes with the framework-bug toast.
		Activity noCamera = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		assertTrue(noCamera.isFinishing());
		assertEquals(noCamera.getString(R.string.msg_camera_framework_bug), ShadowToast.getTextOfLatestToast());
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		capture.findViewById(R.id.qrcodeTitleBack).performClick();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}

	@Test
	public void aScannedNumberIsTrackedFromTheMainScreen() throws Exception {
		Screens.loginAs("zhangsan", "123456");
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, com.lansano.wuxi.baida.R.id.scan_strip);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_scan).performClick();
		Activity capture = Screens.next(main);
		Camera camera = openedCamera(capture);
		shadowOf(camera).invokePreviewCallback(frame(camera, "WX10004"));
		Screens.returnResult(capture, main);
		Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(QueryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
