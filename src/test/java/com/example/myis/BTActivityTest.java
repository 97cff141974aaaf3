package com.example.myis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import com.example.xinfengis.Host;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.applicable.WebAppInterfaceApplicable;
import com.example.tab.TabActivity;
import com.example.xinfengis.R;
import com.example.xinfengis.TestServer;
import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.module.fingerprintreader.FingerprintCaptureThreadPool;

import schoolserver.SchoolServer;

/** Fingerprint enrolment on the USB reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BTActivityTest {
	@After
	public void tearDown() {
		// Stops capture threads so none outlive the test.
		FingerprintCaptureThreadPool.destroy();
		TabActivity.schoolIPs = null;
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	static Callable<Boolean> shows(final TextView view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getText().toString().equals(text);
			}
		};
	}

	/** The app's clock runs two seconds on while the school server holds its answers back. */
	static void slowServer() throws Exception {
		// The server's lock is held for 50 rounds of 50 ms, 2500 ms of looper time, while real
		// time passes too.
		synchronized (TestServer.start()) {
			for (int i = 0; i < 50; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		}
	}

	/** Three presses of one finger; a press of another finger before the last asks again; a slow upload. */
	static void enrol(int finger, String uploaded, TextView info) throws Exception {
		BiometricDevice.pressFinger(finger);
		Host.until(toast("你需要再按2次"));
		// A different finger is asked for again; it neither counts nor resets the count, so the
		// next press of the right finger leaves one.
		BiometricDevice.pressFinger(9);
		Host.until(toast("请重新放置手指!"));
		BiometricDevice.pressFinger(finger);
		Host.until(toast("你需要再按1次"));
		BiometricDevice.pressFinger(finger);
		slowServer();
		Host.until(shows(info, uploaded));
	}

	@Test
	public void lookUpTeacherThenEnrolTwoFingers() throws Exception {
		SchoolServer server = TestServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("schoolID", "36072201").putString("userID", "1001").commit();
		// The test server listens on the http.proxyPort port.
		TabActivity.schoolIPs = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/isschool"; // as login sets it
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new WebAppInterfaceApplicable(page, new WebView(page)).gotoMyIS("CollectFingerController");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(BTActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<BTActivity> screen = Robolectric.buildActivity(BTActivity.class, next).setup();
		BTActivity bt = screen.get();
		EditText teno = (EditText) bt.findViewById(R.id.btNameText);
		TextView mo = (TextView) bt.findViewById(R.id.tv_mo), info = (TextView) bt.findViewById(R.id.tv_info);

		teno.setText("T9999");
		// An unknown teacher shows "查无此人", and capture is then refused for lack of a target.
		bt.findViewById(R.id.button1).performClick();
		Host.until(shows(mo, "查无此人"));
		bt.findViewById(R.id.cai).performClick();
		assertEquals("没有采集对象,请先查询采集对象", ShadowToast.getTextOfLatestToast());

		teno.setText("T1003");
		bt.findViewById(R.id.button1).performClick();
		slowServer();
		Host.until(shows(mo, "1003\n陈老师"));
		bt.findViewById(R.id.cai).performClick();
		assertEquals("采集中,请把手指长按在指纹仪上.", info.getText().toString());
		enrol(1, "第1枚指纹上传成功请换手指录入指纹!", info);
		server.stop(); // the second finger's upload fails; pressing again starts that finger anew
		BiometricDevice.pressFinger(2);
		Host.until(toast("你需要再按2次"));
		BiometricDevice.pressFinger(2);
		Host.until(toast("你需要再按1次"));
		BiometricDevice.pressFinger(2);
		// With the server stopped, the third press ends in the network message; the next enrol
		// starts from three presses again.
		Host.until(shows(info, "网络异常，请重试!"));
		server.start(Integer.parseInt(System.getProperty("http.proxyPort")));
		enrol(2, "第2枚指纹上传成功", info);

		screen.pause().stop().destroy(); // leaving the screen stops the reader's capture
		// Waits until no thread named FingerprintCapture is alive.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t.getName().startsWith("FingerprintCapture"))
						return false;
				return true;
			}
		});
	}
}
