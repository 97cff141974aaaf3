/*
 * Stand-in for Hikvision's PlayM4 player (no decoder here): hands out ports, opens a stream on a port, accepts its
 * data and counts the bytes (inputBytes, all ports), "plays" into the given SurfaceHolder without drawing.
 */
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class Player {
	private static final int PORTS = 16, PARA_ERROR = 2, ORDER_ERROR = 3, NO_PORT = 4;
	private static final Player instance = new Player();

	private int lastError;
	private final Map<Integer, Boolean> ports = new HashMap<Integer, Boolean>();
	public volatile long inputBytes;

	public static Player getInstance() {
		return instance;
	}

	public synchronized int getPort() {
		for (int i = 0; i < PORTS; i++) {
			if (!ports.containsKey(i)) {
				ports.put(i, false);
				return i;
			}
		}
		lastError = NO_PORT;
		return -1;
	}

	public synchronized int getLastError(int port) {
		return lastError;
	}

	public synchronized boolean setStreamOpenMode(int port, int mode) {
		return check(port);
	}

	public synchronized boolean setSecretKey(int port, int type, byte[] key, int keyLength) {
		return check(port);
	}

	public synchronized boolean openStream(int port, byte[] head, int size, int bufferSize) {
		if (!check(port) || head == null || size <= 0) {
			return fail(PARA_ERROR);
		}
		ports.put(port, true);
		return true;
	}

	public synchronized boolean play(int port, SurfaceHolder holder) {
		return check(port) && (ports.get(port) || fail(ORDER_ERROR));
	}

	public synchronized boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
		return check(port);
	}

	public synchronized boolean inputData(int port, byte[] data, int size) {
		if (!check(port) || !ports.get(port)) {
			return fail(ORDER_ERROR);
		}
		inputBytes += size;
		return true;
	}

	public synchronized boolean playSound(int port) {
		return check(port);
	}

	public synchronized boolean stopSound() {
		return true;
	}

	public synchronized boolean stop(int port) {
		return check(port);
	}

	public synchronized boolean closeStream(int port) {
		if (!check(port)) {
			return false;
		}
		ports.put(port, false);
		return true;
	}

	public synchronized boolean freePort(int port) {
		return ports.remove(port) != null || fail(PARA_ERROR);
	}

	private boolean check(int port) {
		return ports.containsKey(port) || fail(PARA_ERROR);
	}

	private boolean fail(int error) {
		lastError = error;
		return false;
	}
}
