package com.quanetia.android.biometric.module.fingerprintex.meta;

/** One brightness byte per LED. */
public class LedParams extends MetaPacket {
	private int led(int i) {
		return i < data.length ? data[i] & 0xFF : 0;
	}

	public int getMain1LED() {
		return led(0);
	}

	public int getMain2LED() {
		return led(1);
	}

	public int getSide1LED() {
		return led(2);
	}

	public int getSide2LED() {
		return led(3);
	}

	public int getAnti1LED() {
		return led(4);
	}

	public int getAnti2LED() {
		return led(5);
	}
}
