package com.quanetia.android.biometric.module.fingerprintex.meta;

public class ExposureParams extends MetaPacket {
	public int getSensorExposure() {
		return word(0);
	}

	public int getSensorRedGain() {
		return word(1);
	}

	public int getSensorGreenGain1() {
		return word(2);
	}

	public int getSensorGreenGain2() {
		return word(3);
	}

	public int getSensorBlueGain() {
		return word(4);
	}
}
