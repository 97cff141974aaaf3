/* Stand-in for the quanetia biometric SDK's BiometricTransportException: a failed USB transfer. */
package com.quanetia.android.biometric.core.exception;

public class BiometricTransportException extends Exception {
	private final int errorCode;
	private final int internalErrorCode;

	public BiometricTransportException(int errorCode, String message, int internalErrorCode) {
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
}
