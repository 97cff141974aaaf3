package com.example.myis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.module.fingerprintex.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprintex.FingerprintSensor;
import com.quanetia.android.biometric.module.fingerprintex.exception.FingerprintException;
import com.quanetia.android.biometric.module.fingerprintreader.FingerprintCaptureThreadPool;
import com.quanetia.zkfinger.FingerprintService;
import com.zenvozo.verify.GfpAlgorithmApp;
import com.zenvozo.verify.GfpInterface;

/** The fingerprint SDK's two sensors on the USB reader stand-in, and GfpInterface over the Bluetooth one. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSdkTest {
	/**
	 * Every listener in this class adds its callback's argument here, so each image, template,
	 * error or error code arrives in the order it was reported.
	 */
	final Context context = RuntimeEnvironment.getApplication();
	final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<Object>();

	@After
	public void tearDown() {
		// The reader module and the fingerprintex module each have their own capture pool, and
		// both are destroyed after every test.
		FingerprintCaptureThreadPool.destroy();
		com.quanetia.android.biometric.module.fingerprintex.FingerprintCaptureThreadPool.destroy();
	}

	/**
	 * Only the product id varies between calls. 288 opens a reader, and 289 is the id that open
	 * refuses with -1.
	 */
	static Map<String, Object> reader(int pid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("param.key.vid", 6997);
		params.put("param.key.pid", pid);
		return params;
	}

	/** The image and then the template of one press of the finger. */
	byte[] press(int finger) throws Exception {
		// The listener is expected to report captureOK with the image, then extractOK with the
		// template. The image must be 300 * 400 = 120000 bytes.
		BiometricDevice.pressFinger(finger);
		// poll returns null after 30 seconds, so a capture that never comes fails here on
		// image.length.
		byte[] image = (byte[]) got.poll(30, TimeUnit.SECONDS);
		assertEquals(300 * 400, image.length);
		return (byte[]) got.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void bothSensorsOpenCaptureStopCloseAndDestroy() throws Exception {
		com.quanetia.android.biometric.module.fingerprintreader.FingerprintSensor reader = new com.quanetia.android.biometric.module.fingerprintreader.FingerprintSensor(
				context, TransportType.USB, reader(288));
		reader.open(0);
		reader.setFingerprintCaptureListener(0, new com.quanetia.android.biometric.module.fingerprintreader.FingerprintCaptureListener() {
			public void captureOK(byte[] fpImage) {
				got.add(fpImage);
			}

			public void captureError(com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException e) {
				got.add(e);
			}

			public void extractOK(byte[] fpTemplate) {
				got.add(fpTemplate);
			}

			public void extractError(int err) {
				got.add(err);
			}
		});
		reader.startCapture(0);
		byte[] first = press(6);
		reader.stopCapture(0);
		reader.close(0);
		reader.destroy();

		FingerprintSensor ex = new FingerprintSensor(context, TransportType.USB, reader(288));
		try {
			// startCapture on a sensor that is neither opened nor given a listener must fail with
			// error code -3.
			ex.startCapture(0);
			fail("capture without a listener");
		} catch (FingerprintException e) {
			assertEquals(-3, e.getErrorCode());
		}
		ex.open(0);
		ex.setFingerprintCaptureListener(0, new FingerprintCaptureListener() {
			public void captureOK(byte[] fpImage) {
				got.add(fpImage);
			}

			public void captureError(FingerprintException e) {
				got.add(e);
			}

			public void extractOK(byte[] fpTemplate) {
				got.add(fpTemplate);
			}

			public void extractError(int err) {
				got.add(err);
			}
		});
		ex.startCapture(0);
		byte[] second = press(6);
		ex.stopCapture(0);
		ex.close(0);
		Thread.sleep(300); // a capture left running would now report the closed reader
		// Each press took exactly two items off the queue, so anything left here is an error or a
		// capture that outlived close.
		assertTrue(got.isEmpty());
		ex.destroy();
		// Both templates are from finger 6, taken one on each sensor. A positive score shows the
		// two sensors' templates match each other.
		assertTrue(FingerprintService.verify(first, second) > 0);

		try {
			new FingerprintSensor(context, TransportType.USB, reader(289)).open(0);
			fail("no reader 6997:289");
		} catch (FingerprintException e) {
			assertEquals(-1, e.getErrorCode());
		}
	}

	@Test
	public void gfpInterfaceConnectsReadsAndMatches() throws Exception {
		final List<Object[]> msgs = new ArrayList<Object[]>();
		GfpInterface gfp = new GfpInterface(context, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				msgs.add(new Object[] { msg.what, msg.obj, msg.getData().getInt("FPIBTStatus") });
			}
		});
		// Connecting before fpiOpenBT gives -1. The first connect after it gives 0, and a repeat
		// connect gives 1.
		assertEquals(-1, gfp.fpiConnectBT("00:11:22:33:44:55"));
		assertTrue(gfp.fpiOpenBT());
		assertEquals(0, gfp.fpiConnectBT("00:11:22:33:44:55"));
		assertEquals(1, gfp.fpiConnectBT("00:11:22:33:44:55"));
		assertTrue(gfp.sysCheckBTConnected());
		for (int finger : new int[] { 4, 4, 4, 5 })
			GfpAlgorithmApp.pressFinger(finger);
		for (int i = 0; i < 4; i++)
			gfp.fpiGetFeature(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The four presses are three of finger 4, then one of finger 5. They come after two status
		// messages with FPIBTStatus 2 and 3, so messages 2 to 4 are finger 4 and message 5 is
		// finger 5.
		assertEquals(6, msgs.size());
		assertEquals(2, msgs.get(0)[2]);
		assertEquals(3, msgs.get(1)[2]);
		byte[] f1 = (byte[]) msgs.get(2)[1], f4 = (byte[]) msgs.get(5)[1];
		// The template is built from the three finger-4 features. It must match f1 and score 0
		// against the finger-5 feature f4.
		byte[] tpt = gfp.sysGenTemplate(f1, (byte[]) msgs.get(3)[1], (byte[]) msgs.get(4)[1]);
		assertNotNull(tpt);
		assertTrue(gfp.sysOneMatch(tpt, f1) > 0);
		assertEquals(0, gfp.sysOneMatch(tpt, f4));
		// sysSearchMatch is given 2 records of 256 bytes each: f4 at index 0 and tpt at index 1.
		// The id found for f1 is therefore 1.
		byte[] both = new byte[512];
		System.arraycopy(f4, 0, both, 0, 256);
		System.arraycopy(tpt, 0, both, 256, 256);
		int[] id = new int[1];
		assertTrue(gfp.sysSearchMatch(2, both, f1, id) > 0);
		assertEquals(1, id[0]);

		final List<byte[]> sent = new ArrayList<byte[]>(); // the reader's new name: 00 0B, its length in bytes, its bytes
		// The service is replaced so that fpiSetBtName records the data it would send. The state
		// is set to connected, which the real connection would otherwise have set.
		gfp.CGfpArithApp.mBtService = gfp.CGfpArithApp.new BtService() {
			public void gfpBtSend(byte cmd, byte param1, byte param2, byte appCmd, byte[] data) {
				sent.add(data);
			}
		};
		gfp.CGfpArithApp.mBtService.mState = GfpInterface.STATE_CONNECTED;
		// The first name is 5 characters but 15 UTF-8 bytes, and the length byte must count bytes.
		// The second name is 130 bytes, so its length byte is (byte) 130 == -126.
		for (String name : new String[] { "信丰指纹仪", new String(new char[130]).replace('\0', 'a') }) {
			byte[] bytes = name.getBytes("UTF-8");
			gfp.fpiSetBtName(name);
			byte[] para = sent.remove(0);
			assertArrayEquals(new byte[] { 0, 0x0B, (byte) bytes.length }, Arrays.copyOf(para, 3));
			assertArrayEquals(bytes, Arrays.copyOfRange(para, 3, para.length));
		}
		gfp.fpiDisconnectBT();
		// fpiDisconnectBT ends the connection but sysCheckBTConnected is checked separately from
		// sysCheckBTOpened. Only sysExit is shown to turn Bluetooth off.
		assertFalse(gfp.sysCheckBTConnected());
		gfp.sysExit();
		assertFalse(gfp.sysCheckBTOpened());
	}
}
