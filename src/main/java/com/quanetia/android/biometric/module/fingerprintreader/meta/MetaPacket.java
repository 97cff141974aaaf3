package com.quanetia.android.biometric.module.fingerprintreader.meta;

/**
 * A parameter block read from the sensor's EEPROM: little-endian 16-bit words, the
 * last word (blocks longer than 4 bytes) holding the sum of the bytes before it.
 */
abstract class MetaPacket {
	protected byte[] data = new byte[0];

	public void unPacket(byte[] buf) {
		data = buf.clone();
	}

	protected int word(int i) {
		if (2 * i + 1 >= data.length)
			return 0;
		return (data[2 * i] & 0xFF) | ((data[2 * i + 1] & 0xFF) << 8);
	}

	public boolean checkDataSum() {
		int sum = 0;
		for (int i = 0; i < data.length - 2; i++)
			sum += data[i] & 0xFF;
		return data.length > 4 && (sum & 0xFFFF) == word(data.length / 2 - 1);
	}
}
