package com.quanetia.android.biometric.module.fingerprintex.meta;

/** The same packet as the fingerprintreader module reads. */
public class PerspAdjustParams extends com.quanetia.android.biometric.module.fingerprintreader.meta.PerspAdjustParams {
}
