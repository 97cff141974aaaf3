package com.quanetia.android.biometric.module.fingerprintreader.meta;

public class FakeDectRectParams extends MetaPacket {
	public int getStripe_Reference_Point_X() {
		return word(0);
	}

	public int getStripe_Reference_Point_Y() {
		return word(1);
	}
}
