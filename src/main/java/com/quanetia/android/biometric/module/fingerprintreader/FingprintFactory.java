package com.quanetia.android.biometric.module.fingerprintreader;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

public class FingprintFactory {
	public static FingerprintSensor createFingerprintSensor(Context context, TransportType transportType,
			Map<String, Object> params) {
		return new FingerprintSensor(context, transportType, params);
	}
}
