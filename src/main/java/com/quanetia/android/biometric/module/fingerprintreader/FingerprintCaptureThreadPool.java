package com.quanetia.android.biometric.module.fingerprintreader;

import android.util.Base64;

import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;
import com.quanetia.zkfinger.FingerprintService;

import java.util.HashMap;
import java.util.Map;

/**
 * One capture thread per sensor index: it waits for a finger, captures its image,
 * extracts the template and reports both to the index's listener.
 */
public class FingerprintCaptureThreadPool {
	/** DetectFinger's internal code when no finger is on the sensor. */
	static final int NO_FINGER = -20006;
	static final int TEMPLATE_SIZE = 2048;
	static final long POLL_MS = 50;

	private static final Map<Integer, CaptureThread> threads = new HashMap<Integer, CaptureThread>();

	public static synchronized void start(FingerprintSensor sensor, int index) {
		cancel(sensor, index);
		CaptureThread thread = new CaptureThread(sensor, index);
		threads.put(index, thread);
		thread.start();
	}

	public static synchronized void cancel(FingerprintSensor sensor, int index) {
		CaptureThread thread = threads.remove(index);
		if (thread != null)
			thread.running = false;
	}

	public static synchronized void destroy() {
		for (CaptureThread thread : threads.values())
			thread.running = false;
		threads.clear();
	}

	static class CaptureThread extends Thread {
		final FingerprintSensor sensor;
		final int index;
		volatile boolean running = true;

		CaptureThread(FingerprintSensor sensor, int index) {
			super("FingerprintCapture-" + index);
			this.sensor = sensor;
			this.index = index;
			setDaemon(true);
		}

		@Override
		public void run() {
			while (running) {
				FingerprintCaptureListener listener = sensor.getFingerprintCaptureListenerList()
						.get(FingerprintSensor.KEY_CAPTURE_LISTENER_PREFIX + index);
				int width = sensor.getImageWidth(), height = sensor.getImageHeight();
				byte[] image = new byte[width * height];
				try {
					sensor.capture(index, image);
				} catch (FingerprintException e) {
					if (running && e.getInternalErrorCode() != NO_FINGER)
						listener.captureError(e);
					try {
						Thread.sleep(POLL_MS);
					} catch (InterruptedException ie) {
						return;
					}
					continue;
				}
				if (!running)
					return;
				listener.captureOK(image);
				byte[] template = new byte[TEMPLATE_SIZE];
				int[] size = { TEMPLATE_SIZE };
				int ret = FingerprintService.extract(image, width, height, template, size);
				if (ret == 0) {
					sensor.setLastTempLen(size[0]);
					sensor.setLastTempBase64(Base64.encodeToString(template, 0, size[0], Base64.NO_WRAP));
					listener.extractOK(template);
				} else {
					listener.extractError(ret);
				}
			}
		}
	}
}
