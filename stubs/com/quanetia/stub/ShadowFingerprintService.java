/*
 * Stand-in for the native libraries IDFpr and zkfinger10 behind FingerprintService (Robolectric shadow): init asks
 * the sensor's licence through the callback; a template holds, per 20x20 block of the image, the ridge orientation
 * and the grey level at its centre; verify scores the share of blocks that agree (0 when below the match score);
 * merge averages three templates of one finger; save and clear keep templates in memory.
 */
package com.quanetia.stub;

import com.quanetia.zkfinger.FingerprintService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(FingerprintService.class)
public class ShadowFingerprintService {
	static final int BLOCK = 20, HEADER = 4, MATCH_SCORE = 80, MAX_DIFF = 10;

	private static FingerprintService.CBInterface callBack;
	private static final Map<String, byte[]> templates = new HashMap<String, byte[]>();

	@Resetter
	public static synchronized void reset() {
		callBack = null;
		templates.clear();
	}

	@Implementation
	protected static synchronized void SetCallBack(FingerprintService.CBInterface cbInterface) {
		callBack = cbInterface;
	}

	@Implementation
	protected static synchronized void ResetCallBack(FingerprintService.CBInterface cbInterface) {
		if (callBack == cbInterface)
			callBack = null;
	}

	/** 0 when the sensor answers the licence code with its key (~(code * 100) for key 0), else -1. */
	@Implementation
	protected static synchronized int init(int[] ret) {
		int code = 0x2A17;
		return callBack != null && callBack.CheckSensor(code) == ~(code * 100) ? 0 : -1;
	}

	@Implementation
	protected static int close() {
		return 0;
	}

	/** Template: 'Z', 'T', block count, then per block its ridge orientation in degrees (0-179) and centre level (0-3). */
	@Implementation
	protected static int extract(byte[] image, int width, int height, byte[] template, int[] size) {
		int bw = width / BLOCK, bh = height / BLOCK, n = bw * bh;
		if (n == 0 || image.length < width * height || template.length < HEADER + 2 * n)
			return -1;
		long energy = 0;
		for (int b = 0; b < n; b++) {
			double gxx = 0, gyy = 0, gxy = 0;
			int x0 = (b % bw) * BLOCK, y0 = (b / bw) * BLOCK;
			for (int y = Math.max(1, y0); y < Math.min(height - 1, y0 + BLOCK); y++)
				for (int x = Math.max(1, x0); x < Math.min(width - 1, x0 + BLOCK); x++) {
					int gx = (image[y * width + x + 1] & 0xFF) - (image[y * width + x - 1] & 0xFF);
					int gy = (image[(y + 1) * width + x] & 0xFF) - (image[(y - 1) * width + x] & 0xFF);
					gxx += gx * gx;
					gyy += gy * gy;
					gxy += gx * gy;
				}
			energy += (long) (gxx + gyy);
			double deg = Math.toDegrees(0.5 * Math.atan2(2 * gxy, gxx - gyy)) + 90;
			template[HEADER + 2 * b] = (byte) (((int) Math.round(deg) % 180 + 180) % 180);
			int centre = 0;
			for (int y = y0 + BLOCK / 2 - 2; y < y0 + BLOCK / 2 + 2; y++)
				for (int x = x0 + BLOCK / 2 - 2; x < x0 + BLOCK / 2 + 2; x++)
					centre += image[y * width + x] & 0xFF;
			template[HEADER + 2 * b + 1] = (byte) (centre / 16 >> 6);
		}
		if (energy / n < BLOCK * BLOCK * 10)
			return -2; // no ridges
		template[0] = 'Z';
		template[1] = 'T';
		template[2] = (byte) n;
		template[3] = (byte) (n >> 8);
		size[0] = HEADER + 2 * n;
		return 0;
	}

	private static int blocks(byte[] t) {
		if (t == null || t.length < HEADER || t[0] != 'Z' || t[1] != 'T')
			return 0;
		int n = (t[2] & 0xFF) | ((t[3] & 0xFF) << 8);
		return t.length >= HEADER + 2 * n ? n : 0;
	}

	/** Share (percent) of blocks with the same centre level and orientations at most MAX_DIFF degrees apart. */
	private static int score(byte[] t1, byte[] t2) {
		int n = blocks(t1), same = 0;
		if (n == 0 || blocks(t2) != n)
			return 0;
		for (int i = HEADER; i < HEADER + 2 * n; i += 2) {
			int d = Math.abs((t1[i] & 0xFF) - (t2[i] & 0xFF));
			if (Math.min(d, 180 - d) <= MAX_DIFF && t1[i + 1] == t2[i + 1])
				same++;
		}
		return same * 100 / n;
	}

	@Implementation
	protected static int verify(byte[] template1, byte[] template2) {
		int score = score(template1, template2);
		return score >= MATCH_SCORE ? score : 0;
	}

	/** Merged template length, or -1 when the three are not of one finger. */
	@Implementation
	protected static int merge(byte[] template1, byte[] template2, byte[] template3, byte[] regTemp) {
		int n = blocks(template1);
		if (verify(template1, template2) == 0 || verify(template1, template3) == 0
				|| verify(template2, template3) == 0 || regTemp.length < HEADER + 2 * n)
			return -1;
		System.arraycopy(template1, 0, regTemp, 0, HEADER);
		for (int i = HEADER; i < HEADER + 2 * n; i += 2) {
			double c = 0, s = 0;
			for (byte[] t : new byte[][] { template1, template2, template3 }) {
				double a = Math.toRadians(2 * (t[i] & 0xFF));
				c += Math.cos(a);
				s += Math.sin(a);
			}
			regTemp[i] = (byte) (((int) Math.round(Math.toDegrees(Math.atan2(s, c)) / 2) + 180) % 180);
			regTemp[i + 1] = template2[i + 1] == template3[i + 1] ? template2[i + 1] : template1[i + 1];
		}
		return HEADER + 2 * n;
	}

	@Implementation
	protected static synchronized int save(byte[] data, String id) {
		if (blocks(data) == 0 || id == null)
			return -1;
		templates.put(id, data.clone());
		return 0;
	}

	@Implementation
	protected static synchronized int clear() {
		templates.clear();
		return 0;
	}
}
