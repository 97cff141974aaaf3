package com.quanetia.android.biometric.module.fingerprintreader;

import com.quanetia.zkfinger.FingerprintService;

/** Template work of the ZKFinger algorithm (FingerprintService). */
public class ZKFingerService {
	/** Score above 0 when both templates are of the same finger, else 0. */
	public static int verify(byte[] template1, byte[] template2) {
		return FingerprintService.verify(template1, template2);
	}

	/** Merges three templates of one finger into regTemp; returns its length, or 0 or less. */
	public static int merge(byte[] template1, byte[] template2, byte[] template3, byte[] regTemp) {
		return FingerprintService.merge(template1, template2, template3, regTemp);
	}

	public static int save(byte[] template, String id) {
		return FingerprintService.save(template, id);
	}

	public static int clear() {
		return FingerprintService.clear();
	}
}
