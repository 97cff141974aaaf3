/*
 * Stand-in for the quanetia biometric SDK's BiometricDevice and its USB transport: there is no USB reader here.
 * One reader (VID 6997, PID 288) is attached at index 0: its EEPROM holds the sensor's parameter blocks and its
 * 1600x1200 CMOS sees a finger for each press a test queues with pressFinger(n); finger n has its own fixed ridge
 * pattern, so presses of one finger give the same image. Turning the LED off after an image lifts the finger.
 * The reader answers the transport that opened it last.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BiometricDevice {
	private static final ConcurrentLinkedQueue<Integer> presses = new ConcurrentLinkedQueue<Integer>();

	protected Context context;
	protected Transport transportDevice;

	public BiometricDevice(Context context, TransportType transportType, Map<String, Object> params) {
		this.context = context;
		transportDevice = new Transport(params);
	}

	public abstract void destroy();

	/** Test switch: the next press on the reader is by finger n. */
	public static void pressFinger(int finger) {
		presses.add(finger);
	}

	public static class Transport {
		static final int VID = 6997, PID = 288, CMOS_WIDTH = 1600, CMOS_HEIGHT = 1200;
		static final byte[] EEPROM = new byte[128];
		static {
			// distortion: origin and target size, finger window corners (LT, RT, LB, RB)
			block(0, 30, 1600, 1200, 300, 400, 500, 200, 1100, 200, 500, 1000, 1100, 1000);
			block(38, 10, 0, 0, 0, 0); // perspective
			block(48, 12, 0x300, 0x40, 0x40, 0x40, 0x40); // exposure, red, green1, green2, blue gains
			block(106, 4, 800, 600); // fake-detect stripe reference point
			block(112, 10, 0x2020, 0x1010, 0x0808); // LEDs main1/2, side1/2, anti1/2
		}

		private static volatile Transport owner;
		private final Object vid, pid;
		private byte[] image;
		private int pos;

		Transport(Map<String, Object> params) {
			vid = params == null ? null : params.get("param.key.vid");
			pid = params == null ? null : params.get("param.key.pid");
		}

		/** Little-endian words at addr; a block's last word is the sum of its other bytes. */
		private static void block(int addr, int len, int... words) {
			int sum = 0;
			for (int i = 0; i < words.length; i++) {
				EEPROM[addr + 2 * i] = (byte) words[i];
				EEPROM[addr + 2 * i + 1] = (byte) (words[i] >> 8);
				sum += (words[i] & 0xFF) + ((words[i] >> 8) & 0xFF);
			}
			if (len > 4) {
				EEPROM[addr + len - 2] = (byte) sum;
				EEPROM[addr + len - 1] = (byte) (sum >> 8);
			}
		}

		private void check(int index) throws BiometricTransportException {
			if (index != 0 || owner != this)
				throw new BiometricTransportException(-2, "USB device " + index + " not open", -4);
		}

		public void init() throws BiometricTransportException {
			// Only the vid and pid params are compared here; no USB bus is searched, unlike a real
			// USB transport.
			if (!Integer.valueOf(VID).equals(vid) || !Integer.valueOf(PID).equals(pid))
				throw new BiometricTransportException(-1, "No USB device " + vid + ":" + pid, -1);
		}

		public void open(int index) throws BiometricTransportException {
			if (index != 0)
				throw new BiometricTransportException(-1, "No USB device at " + index, -1);
			owner = this;
		}

		public void close(int index) throws BiometricTransportException {
			check(index);
			owner = null;
		}

		public void free(int index) throws BiometricTransportException {
			image = null;
		}

		public void destroy() {
			if (owner == this)
				owner = null;
			image = null;
		}

		public int controlEx(int index, int requestType, int request, int value, int address, byte[] data,
				int length, int timeout) throws BiometricTransportException {
			check(index);
			switch (request) {
			case 0xE7: // read EEPROM byte
				data[0] = EEPROM[address & 0x7F];
				break;
			case 0xE2: // GPIO 1: finger on the sensor
				data[0] = (byte) (address == 1 && !presses.isEmpty() ? 1 : 0);
				break;
			case 0xE1: // GPIO 21 = 0: LEDs off, the finger is lifted
				if (address == 21 && value == 0 && image != null) {
					presses.poll();
					image = null;
				}
				break;
			case 0xE5: // take an image
				image = fingerImage(presses.peek());
				pos = 0;
				break;
			case 0xF3: // sensor licence: this sensor's key is 0
				int key = ~(((value << 16) | address) * 100);
				for (int i = 0; i < 4; i++)
					data[i] = (byte) (key >> (8 * i));
				break;
			}
			return length;
		}

		public int read(int index, byte[] buf, int length, int timeout) throws BiometricTransportException {
			check(index);
			// Data comes from the last image taken here rather than from a USB transfer.
			if (image == null || pos >= image.length)
				return 0;
			int n = Math.min(length, image.length - pos);
			System.arraycopy(image, pos, buf, 0, n);
			pos += n;
			return n;
		}

		/** Elliptic ridges around a core, their size, slant and place fixed by the finger number; no finger: dark. */
		private static byte[] fingerImage(Integer finger) {
			byte[] img = new byte[CMOS_WIDTH * CMOS_HEIGHT];
			if (finger == null)
				return img;
			Random r = new Random(finger * 7919L + 13);
			double cx = 300 + 1000 * r.nextDouble(), cy = 100 + 1000 * r.nextDouble(), a = Math.PI * r.nextDouble();
			double ex = 0.25 + 0.5 * r.nextDouble(), period = 18 + 8 * r.nextDouble(), cos = Math.cos(a), sin = Math.sin(a);
			for (int y = 0; y < CMOS_HEIGHT; y++)
				for (int x = 0; x < CMOS_WIDTH; x++) {
					double dx = ((x - cx) * cos + (y - cy) * sin) * ex, dy = (y - cy) * cos - (x - cx) * sin;
					img[y * CMOS_WIDTH + x] = (byte) (128 + 100 * Math.cos(2 * Math.PI * Math.sqrt(dx * dx + dy * dy) / period));
				}
			return img;
		}
	}
}
