/*
 * Stand-in for the Hikvision net SDK (no camera, no network here): a 16-channel camera device. Login with a
 * non-empty ip, user and password gives a user id; real play runs a thread that delivers a stream header
 * (NET_DVR_SYSHEAD) and then generated stream data (NET_DVR_STREAMDATA) until stopped; PTZ answers true for a
 * logged-in user and records the last command in lastPtzCommand.
 */
package com.hikvision.netsdk;

import java.util.HashMap;
import java.util.Map;

public class HCNetSDK {
	public static final int NET_DVR_GET_IPPARACFG_V40 = 1062;
	public static final int NET_DVR_SYSHEAD = 1;
	public static final int NET_DVR_STREAMDATA = 2;
	private static final int PASSWORD_ERROR = 1, NOINIT = 3, NETWORK_FAIL_CONNECT = 7, PARAMETER_ERROR = 17, USERNOTEXIST = 47;
	private static final int CHANNELS = 16;
	private static final HCNetSDK instance = new HCNetSDK();

	private boolean init;
	private int lastError;
	private int nextUser, nextPlay;
	private final Map<Integer, String> users = new HashMap<Integer, String>();
	private final Map<Integer, Thread> plays = new HashMap<Integer, Thread>();
	public volatile int lastPtzCommand = -1;

	public static HCNetSDK getInstance() {
		return instance;
	}

	public synchronized boolean NET_DVR_Init() {
		init = true;
		return true;
	}

	public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDel) {
		return init;
	}

	public boolean NET_DVR_Cleanup() {
		Integer[] ids;
		synchronized (this) {
			ids = plays.keySet().toArray(new Integer[0]);
			users.clear();
			init = false;
		}
		for (Integer id : ids) {
			NET_DVR_StopRealPlay(id);
		}
		return true;
	}

	public synchronized int NET_DVR_GetLastError() {
		return lastError;
	}

	public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cb) {
		if (!init) {
			return fail(NOINIT);
		}
		// The callback is never stored or called in this stub; the SDK calls it when a device
		// connection breaks.
		return cb != null || fail(PARAMETER_ERROR);
	}

	public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 info) {
		if (!init) {
			return failId(NOINIT);
		}
		if (ip == null || ip.length() == 0) {
			return failId(NETWORK_FAIL_CONNECT);
		}
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			return failId(PASSWORD_ERROR);
		}
		info.byChanNum = CHANNELS;
		info.byStartChan = 1;
		users.put(nextUser, ip);
		lastError = 0;
		return nextUser++;
	}

	public synchronized boolean NET_DVR_Logout_V30(int userId) {
		return users.remove(userId) != null || fail(USERNOTEXIST);
	}

	public synchronized boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, NET_DVR_IPPARACFG_V40 cfg) {
		if (!users.containsKey(userId)) {
			return fail(USERNOTEXIST);
		}
		if (command != NET_DVR_GET_IPPARACFG_V40) {
			return fail(PARAMETER_ERROR);
		}
		cfg.dwAChanNum = CHANNELS;
		cfg.dwStartDChan = 0;
		return true;
	}

	public synchronized int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO client, final RealPlayCallBack cb, boolean blocked) {
		if (!users.containsKey(userId)) {
			return failId(USERNOTEXIST);
		}
		if (cb == null || client.lChannel < 1 || client.lChannel > CHANNELS) {
			return failId(PARAMETER_ERROR);
		}
		final int handle = nextPlay++;
		Thread t = new Thread("RealPlay-" + handle) {
			public void run() {
				byte[] head = new byte[40];
				head[0] = 'I';
				head[1] = 'M';
				head[2] = 'K';
				head[3] = 'H';
				cb.fRealDataCallBack(handle, NET_DVR_SYSHEAD, head, head.length);
				byte[] data = new byte[1024];
				for (int n = 0; !isInterrupted(); n++) {
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						return;
					}
					data[0] = (byte) n;
					cb.fRealDataCallBack(handle, NET_DVR_STREAMDATA, data, data.length);
				}
			}
		};
		plays.put(handle, t);
		t.start();
		lastError = 0;
		return handle;
	}

	public boolean NET_DVR_StopRealPlay(int playId) {
		Thread t;
		synchronized (this) {
			t = plays.remove(playId);
			if (t == null) {
				return fail(PARAMETER_ERROR);
			}
		}
		t.interrupt();
		if (t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return true;
	}

	public synchronized boolean NET_DVR_PTZControl_Other(int userId, int channel, int command, int stop) {
		if (!users.containsKey(userId)) {
			return fail(USERNOTEXIST);
		}
		// Channel and stop are ignored in this stub; the SDK sends the command to that channel,
		// stop 1 ending the motion.
		lastPtzCommand = command;
		return true;
	}

	private boolean fail(int error) {
		lastError = error;
		return false;
	}

	private int failId(int error) {
		lastError = error;
		return -1;
	}
}
