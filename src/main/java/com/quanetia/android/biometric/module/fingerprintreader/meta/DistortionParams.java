package com.quanetia.android.biometric.module.fingerprintreader.meta;

/** Image size and the finger window's corners on the CMOS; dstWidth's top bits are option flags. */
public class DistortionParams extends MetaPacket {
	private int dstWidth;

	@Override
	public void unPacket(byte[] buf) {
		super.unPacket(buf);
		dstWidth = word(2);
	}

	public int getOrgWidth() {
		return word(0);
	}

	public int getOrgHeight() {
		return word(1);
	}

	public int getDstWidth() {
		return dstWidth;
	}

	public void setDstWidth(int dstWidth) {
		this.dstWidth = dstWidth;
	}

	public int getDstHeight() {
		return word(3);
	}

	public int getLeftTopX() {
		return word(4);
	}

	public int getLeftTopY() {
		return word(5);
	}

	public int getRightTopX() {
		return word(6);
	}

	public int getRightTopY() {
		return word(7);
	}

	public int getLeftBottomX() {
		return word(8);
	}

	public int getLeftBottomY() {
		return word(9);
	}

	public int getRightBottomX() {
		return word(10);
	}

	public int getRightBottomY() {
		return word(11);
	}
}
