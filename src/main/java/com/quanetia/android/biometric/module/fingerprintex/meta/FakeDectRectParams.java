package com.quanetia.android.biometric.module.fingerprintex.meta;

/** The same packet as the fingerprintreader module reads. */
public class FakeDectRectParams extends com.quanetia.android.biometric.module.fingerprintreader.meta.FakeDectRectParams {
}
