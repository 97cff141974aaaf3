package com.quanetia.android.biometric.module.fingerprintreader;

import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;

/** Called from the capture thread for each finger press. */
public interface FingerprintCaptureListener {
	void captureOK(byte[] fpImage);

	void captureError(FingerprintException e);

	void extractOK(byte[] fpTemplate);

	void extractError(int err);
}
