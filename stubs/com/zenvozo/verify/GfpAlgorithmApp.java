/*
 * Stand-in for the zenvozo GFP library's GfpAlgorithmApp: there is no Bluetooth or USB-accessory fingerprint reader
 * here. Over the host's Bluetooth adapter it connects to any valid address and answers a feature or template request
 * with the 256-byte template of the finger a test pressed (pressFinger), each finger its own; without a press, or
 * without a connection, it reports an error. No USB accessory is attached. Messages to the handler: 161 Bluetooth
 * status ("FPIBTStatus"), 181 template (obj, arg1 = length), 160 error ("FPIGetError").
 */
package com.zenvozo.verify;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GfpAlgorithmApp {
	static final int TEMPLATE_SIZE = 256, MATCH_SCORE = 60;
	private static final ConcurrentLinkedQueue<Integer> presses = new ConcurrentLinkedQueue<Integer>();

	public BluetoothAdapter mBluetoothAdapter;
	public BtService mBtService = new BtService();
	public UartInterface uartInterface = new UartInterface();
	public DataTrans CDataTrans = new DataTrans();
	public VerifyIntf mGfpVerifyIntf = new VerifyIntf();
	private final Handler handler;

	public GfpAlgorithmApp(Context context, Handler fpHandler) {
		handler = fpHandler;
	}

	/** Test switch: the next press on the reader is by finger n. */
	public static void pressFinger(int finger) {
		presses.add(finger);
	}

	public boolean gfpOpenBT() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null)
			return false;
		if (!mBluetoothAdapter.isEnabled())
			mBluetoothAdapter.enable();
		return true;
	}

	public void gfpCloseBT() {
		mBluetoothAdapter = null;
	}

	public int gfpConnectBT(String mac) {
		if (!BluetoothAdapter.checkBluetoothAddress(mac))
			return -1;
		status(2);
		mBtService.mState = GfpInterface.STATE_CONNECTED;
		status(GfpInterface.STATE_CONNECTED);
		return 0;
	}

	public void gfpDisconnectBT() {
		mBtService.mState = 0;
		status(0);
	}

	public void gfpExit() {
		if (mBluetoothAdapter != null)
			gfpDisconnectBT();
		gfpCloseBT();
	}

	public void gfpOnResume() {
	}

	public void gfpFtdiSend(byte cmd, byte param1, byte param2, byte appCmd, byte[] data) {
		send(160, "FPIGetError", -1, null); // no USB accessory
	}

	public byte[] gfpGetTemplate(byte[] feature1, byte[] feature2, byte[] feature3) {
		if (gfpOneMatch(feature1, feature2) == 0 || gfpOneMatch(feature1, feature3) == 0)
			return null;
		return Arrays.copyOf(feature1, TEMPLATE_SIZE);
	}

	/** Share of equal bytes in percent when at least MATCH_SCORE, else 0. */
	public int gfpOneMatch(byte[] template, byte[] feature) {
		if (template.length < TEMPLATE_SIZE || feature.length < TEMPLATE_SIZE)
			return 0;
		int same = 0;
		for (int i = 0; i < TEMPLATE_SIZE; i++)
			if (template[i] == feature[i])
				same++;
		int score = same * 100 / TEMPLATE_SIZE;
		return score >= MATCH_SCORE ? score : 0;
	}

	/** Best score among count templates; its number in ids[0] (-1 when none matches). */
	public int gfpSearchMatch(int count, byte[] templates, byte[] feature, int[] ids) {
		int best = 0;
		ids[0] = -1;
		for (int i = 0; i < count && (i + 1) * TEMPLATE_SIZE <= templates.length; i++) {
			int score = gfpOneMatch(Arrays.copyOfRange(templates, i * TEMPLATE_SIZE, (i + 1) * TEMPLATE_SIZE), feature);
			if (score > best) {
				best = score;
				ids[0] = i;
			}
		}
		return best;
	}

	private void status(int state) {
		send(161, "FPIBTStatus", state, null);
	}

	private void send(int what, String key, int value, byte[] obj) {
		if (handler == null)
			return;
		Message msg = handler.obtainMessage(what);
		if (key != null) {
			Bundle data = new Bundle();
			data.putInt(key, value);
			msg.setData(data);
		}
		msg.obj = obj;
		msg.arg1 = obj == null ? 0 : obj.length;
		msg.sendToTarget();
	}

	private static byte[] fingerTemplate(int finger) {
		byte[] t = new byte[TEMPLATE_SIZE];
		new Random(finger * 7919L + 13).nextBytes(t);
		return t;
	}

	public class BtService {
		public int mState;

		/** Feature and template requests (0xB4, 0xB5) take the pressed finger. */
		public void gfpBtSend(byte cmd, byte param1, byte param2, byte appCmd, byte[] data) {
			if (mState != GfpInterface.STATE_CONNECTED)
				return;
			if (cmd == (byte) 0xB4 || cmd == (byte) 0xB5) {
				Integer finger = presses.poll();
				if (finger == null)
					send(160, "FPIGetError", -1, null);
				else
					send(181, null, 0, fingerTemplate(finger));
			}
		}
	}

	public static class UartInterface {
		public boolean accessory_attached;
	}

	public static class DataTrans {
		public byte[] hexStringToBytes(String hex) {
			if (hex == null)
				return null;
			byte[] out = new byte[hex.length() / 2];
			for (int i = 0; i < out.length; i++)
				out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return out;
		}
	}

	public static class VerifyIntf {
		/** BMP file header and 256-grey palette for the sensor's 8-bit image, as hex. */
		public String FPGetBmpHeader(int sensorType) {
			int width = sensorType == GfpInterface.SENSOR_FPC1011 ? 152 : 192;
			int height = sensorType == GfpInterface.SENSOR_FPC1011 ? 200 : 192;
			int offset = 54 + 1024;
			StringBuilder sb = new StringBuilder("424D");
			for (int v : new int[] { offset + width * height, 0, offset, 40, width, height })
				sb.append(le32(v));
			sb.append("01000800").append(le32(0)).append(le32(width * height)).append(le32(0)).append(le32(0))
					.append(le32(256)).append(le32(0));
			for (int g = 0; g < 256; g++)
				sb.append(String.format("%02X%02X%02X00", g, g, g));
			return sb.toString();
		}

		private static String le32(int v) {
			return String.format("%02X%02X%02X%02X", v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF, (v >> 24) & 0xFF);
		}
	}
}
