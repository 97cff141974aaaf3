package com.quanetia.android.biometric.module.fingerprintreader.meta;

public class PerspAdjustParams extends MetaPacket {
	public int getLeft() {
		return word(0);
	}

	public int getTop() {
		return word(1);
	}

	public int getRight() {
		return word(2);
	}

	public int getBottom() {
		return word(3);
	}
}
