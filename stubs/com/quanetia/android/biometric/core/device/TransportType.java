/* Stand-in for the quanetia biometric SDK's TransportType (how a reader is attached); only USB is used. */
package com.quanetia.android.biometric.core.device;

public enum TransportType {
	USB
}
