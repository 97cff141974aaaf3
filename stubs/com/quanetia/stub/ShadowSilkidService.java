/*
 * Stand-in for the native library zksilkid behind SilkidService (Robolectric shadow): correction contexts that map
 * the finger window of the CMOS image onto the target image, and an image quality from the pixels' contrast.
 * Natives not written here answer 0.
 */
package com.quanetia.stub;

import com.quanetia.android.biometric.util.SilkidService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(SilkidService.class)
public class ShadowSilkidService {
	/** Per handle: origin width, height, window corners LT, RT, LB, RB (x, y), target width, height. */
	private static final Map<Long, int[]> contexts = new HashMap<Long, int[]>();
	private static long nextHandle = 1;

	@Resetter
	public static synchronized void reset() {
		contexts.clear();
	}

	@Implementation
	protected static synchronized long correctInit() {
		contexts.put(nextHandle, new int[12]);
		return nextHandle++;
	}

	@Implementation
	protected static synchronized int correctFree(long handle) {
		return contexts.remove(handle) != null ? 0 : -1;
	}

	@Implementation
	protected static synchronized int correctSizeorigin(long handle, int width, int height) {
		return set(handle, 0, width, height);
	}

	@Implementation
	protected static synchronized int correctGrid(long handle, int leftTopX, int leftTopY, int rightTopX,
			int rightTopY, int leftBottomX, int leftBottomY, int rightBottomX, int rightBottomY) {
		return set(handle, 2, leftTopX, leftTopY, rightTopX, rightTopY, leftBottomX, leftBottomY, rightBottomX,
				rightBottomY);
	}

	@Implementation
	protected static synchronized int sizeTarget(long handle, int width, int height) {
		return width > 0 && height > 0 ? set(handle, 10, width, height) : -1;
	}

	private static int set(long handle, int at, int... values) {
		int[] c = contexts.get(handle);
		if (c == null)
			return -1;
		System.arraycopy(values, 0, c, at, values.length);
		return 0;
	}

	/** Samples the window (bilinear between its corners) into the target size. */
	@Implementation
	protected static synchronized int correctImage(long handle, byte[] input, byte[] output) {
		int[] c = contexts.get(handle);
		if (c == null || c[10] < 2 || c[11] < 2 || input.length < c[0] * c[1] || output.length < c[10] * c[11])
			return -1;
		for (int v = 0; v < c[11]; v++) {
			double t = v / (c[11] - 1.0);
			for (int u = 0; u < c[10]; u++) {
				double s = u / (c[10] - 1.0);
				double x = (1 - t) * (c[2] + s * (c[4] - c[2])) + t * (c[6] + s * (c[8] - c[6]));
				double y = (1 - t) * (c[3] + s * (c[5] - c[3])) + t * (c[7] + s * (c[9] - c[7]));
				int px = Math.min(c[0] - 1, Math.max(0, (int) x)), py = Math.min(c[1] - 1, Math.max(0, (int) y));
				output[v * c[10] + u] = input[py * c[0] + px];
			}
		}
		return 0;
	}

	/** Quality: three times the grey levels' standard deviation (a bare sensor gives 0). */
	@Implementation
	protected static int silkidComputeMainFIQ(byte[] image, int width, int height) {
		long n = 0, sum = 0, sq = 0;
		for (int i = 0; i < width * height && i < image.length; i += 7, n++) {
			int g = image[i] & 0xFF;
			sum += g;
			sq += g * g;
		}
		if (n == 0)
			return 0;
		double mean = (double) sum / n;
		return (int) (3 * Math.sqrt(Math.max(0, (double) sq / n - mean * mean)));
	}
}
