package com.example.myis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.example.tab.TabActivity;
import com.example.xinfengis.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** The homework photo from the upload page's chooser, cut to the frame and handed to the page's upload callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AllCameraActivityTest.PictureCamera.class)
public class AllCameraActivityTest {
	/** The host's back camera: its picture is a 1280x960 JPEG, handed over later; like a device, it refuses a second
	 *  picture while one is taken and a focus mode it lacks (it has only "auto"). */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Static, so it holds across camera instances; cleared once the picture is delivered.
		 */
		static boolean taking;

		@Implementation
		protected void setParameters(Camera.Parameters params) {
			// An unsupported focus mode is refused, as a device refuses it.
			if (!params.getSupportedFocusModes().contains(params.getFocusMode())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(params);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (taking) {
				throw new RuntimeException("takePicture failed");
			}
			taking = true;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// A blank 1280x960 picture.
				ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "jpg", out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Delivered later on the main looper, so a tap before the looper runs still sees
			// taking set.
			new Handler(Looper.getMainLooper()).post(() -> {
				taking = false;
				jpeg.onPictureTaken(out.toByteArray(), null);
			});
		}
	}

	/**
	 * Each value handed to the page's upload callback, in order.
	 */
	private final List<Uri> handed = new ArrayList<Uri>();

	@After
	public void tearDown() {
		TabActivity.schoolIPs = null;
	}

	/** The upload page's file chooser on ISFirst, "take photo" picked: returns the camera screen it opens. */
	private AllCameraActivity chooseTakePhoto(ISFirstWebviewActivity page) {
		WebView web = page.findViewById(R.id.is_webview);
		// The page is reported loaded before its file chooser is opened.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri uri) {
				handed.add(uri);
			}
		}, "image/*", "");
		// The chooser is a popup window; its take-photo button opens the camera screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(AllCameraActivity.class.getName(), next.getComponent().getClassName());
		AllCameraActivity camera = Robolectric.buildActivity(AllCameraActivity.class, next).setup().get();
		SurfaceView surface = camera.findViewById(R.id.all_camera);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
			// The preview surface is created at 320x470.
			cb.surfaceChanged(holder, 0, 320, 470);
		}
		return camera;
	}

	/** The camera screen's window goes (the screen finished): its surface is destroyed. */
	private static void surfaceGone(AllCameraActivity camera) {
		SurfaceView surface = camera.findViewById(R.id.all_camera);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceDestroyed(shadowOf(surface).getFakeSurfaceHolder());
		}
	}

	@Test
	public void photoGoesToTheUploadCallbackAndBackGivesNull() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera mounted at 90 degrees.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		TabActivity.schoolIPs = "http://school-server.example:8084/isschool";
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("schoolID", "36072201").putString("userID", "1001").putString("userType", "教师").commit();
		ISFirstWebviewActivity page = Robolectric.buildActivity(ISFirstWebviewActivity.class,
				new Intent().putExtra("viewname", "uploadhomework.view")).setup().get();

		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// The gallery insert lands at EXTERNAL_CONTENT_URI/1, and its bytes are caught in gallery.
		shadowOf(page.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
		SensorManager sensors = (SensorManager) page.getSystemService(Context.SENSOR_SERVICE);
		// With an accelerometer present, the camera screen can register a listener; the end of the
		// test checks that none remains.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		AllCameraActivity camera = chooseTakePhoto(page);
		// The camera field is private, so it is read by reflection.
		Field open = AllCameraActivity.class.getDeclaredField("camera");
		open.setAccessible(true);
		assertTrue(shadowOf((Camera) open.get(camera)).isPreviewing());
		camera.findViewById(R.id.ib_getpic).performClick();
		// A second takePicture would throw in this shadow, so the screen must not issue one.
		camera.findViewById(R.id.ib_getpic).performClick(); // a second tap before the picture came
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.ib_determine).getVisibility());
		camera.findViewById(R.id.ib_determine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one Uri, the gallery entry, is handed to the page.
		assertEquals(1, handed.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", handed.get(0).toString());
		Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
		// The saved picture is 1201x409, cut from the 1280x960 capture.
		assertEquals("1201x409", saved.getWidth() + "x" + saved.getHeight());
		assertTrue(camera.isFinishing());
		surfaceGone(camera);

		camera = chooseTakePhoto(page);
		// Back hands null to the callback and clears mUploadMessage.
		camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, handed.size());
		assertNull(handed.get(1));
		assertNull(ISFirstWebviewActivity.mUploadMessage);
		assertTrue(camera.isFinishing());
		surfaceGone(camera);
		// Once both camera screens are gone, no sensor listener is left.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
