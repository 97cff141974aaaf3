package com.quanetia.android.biometric.module.fingerprintreader.exception;

/**
 * A fingerprint sensor error: the error code says which step failed, the internal
 * error code is the transport's or the algorithm's own code.
 */
public class FingerprintException extends Exception {
	private final int errorCode;
	private final int internalErrorCode;

	public FingerprintException(int errorCode, String message, int internalErrorCode) {
		super(message);
		this.errorCode = errorCode;
		this.internalErrorCode = internalErrorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getInternalErrorCode() {
		return internalErrorCode;
	}

	public static FingerprintException openFingerprintSensorFailed(int code) {
		return new FingerprintException(-1, "Open fingerprint sensor failed", code);
	}

	public static FingerprintException closeFingerprintSensorFailed(int code) {
		return new FingerprintException(-2, "Close fingerprint sensor failed", code);
	}

	public static FingerprintException startCaptureThreadFailed() {
		return new FingerprintException(-3, "Start capture thread failed", 0);
	}

	public static FingerprintException stopCaptureThreadFailed() {
		return new FingerprintException(-4, "Stop capture thread failed", 0);
	}

	public static FingerprintException initFpServiceFailed(int code) {
		return new FingerprintException(-5, "Init fingerprint service failed", code);
	}

	public static FingerprintException SetCorrectParamsFail(int code) {
		return new FingerprintException(-6, "Set correct params failed", code);
	}

	public static FingerprintException GetGPIOFail(int code) {
		return new FingerprintException(-7, "Get GPIO failed", code);
	}

	public static FingerprintException SetGPIOFail(int code) {
		return new FingerprintException(-8, "Set GPIO failed", code);
	}

	public static FingerprintException ReadEepromFail(int code) {
		return new FingerprintException(-9, "Read EEPROM failed", code);
	}

	public static FingerprintException GetIMAGEFail(int code) {
		return new FingerprintException(-10, "Get image failed", code);
	}

	public static FingerprintException DetIMAGEFail(int code) {
		return new FingerprintException(-11, "Detect image failed", code);
	}
}
