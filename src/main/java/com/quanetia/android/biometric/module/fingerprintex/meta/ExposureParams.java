package com.quanetia.android.biometric.module.fingerprintex.meta;

/** The same packet as the fingerprintreader module reads. */
public class ExposureParams extends com.quanetia.android.biometric.module.fingerprintreader.meta.ExposureParams {
}
