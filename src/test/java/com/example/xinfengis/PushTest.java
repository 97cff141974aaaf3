package com.example.xinfengis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.android.pushservice.i.p;
import com.example.myis.ISFirstWebviewActivity;
import com.example.tab.TabActivity;

/** The push bind reaches the school server, a notification click opens the sms page, q sends or logs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestServer.start();
		// loginFlag is static and would otherwise carry over from another test class.
		TabActivity.loginFlag = false;
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		prefs.edit().putString("schoolID", "36072201").putString("userID", "1001").putString("userPassword", "123456")
				.putString("userRight", "1").putString("schoolIP", "http://127.0.0.1/isschool").commit();
	}

	private static boolean logged(String tag, String text) {
		// Iterates over a copy, because logs may be added from other threads while it looks.
		for (ShadowLog.LogItem item : new ArrayList<ShadowLog.LogItem>(ShadowLog.getLogsForTag(tag))) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void waitLog(String tag, String text) throws Exception {
		// Polls up to 200 × 50 ms = 10 s, idling the main looper each time so posted callbacks can
		// log.
		for (int i = 0; i < 200 && !logged(tag, text); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(tag + ": " + text, logged(tag, text));
	}

	@Test
	public void mainScreenBindsPushChannelOnServer() throws Exception {
		Start.launch();
		// The bind log joins the school and user IDs with ** between them.
		waitLog("push", "绑定成功36072201**1001****");
		assertEquals("1001", prefs.getString("outUserID", ""));
		assertEquals("36072201", prefs.getString("outSchoolID", ""));
	}

	private Intent click(boolean tabRunning) {
		// With a task whose base is TabActivity, the click opens the sms page directly. With no
		// task it goes through LoadActivity.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (tabRunning) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = task.topActivity = new ComponentName(app, TabActivity.class);
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		// setPackage keeps the broadcast within this app's receivers.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TITLE, "通知").putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "短信"));
		shadowOf(Looper.getMainLooper()).idle();
		// Consumes the started intent; null when the click started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void notificationClickOpensSmsPage() throws Exception {
		Intent next = click(true);
		assertEquals(ISFirstWebviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sms.view", next.getStringExtra("viewname"));
		waitLog("updateUserNeedPush", "绑定成功36072201**1001");

		next = click(false);
		assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
		Activity screen = Start.launch();
		assertEquals(ISFirstWebviewActivity.class, screen.getClass());
		assertEquals("sms.view", screen.getIntent().getStringExtra("viewname"));
		assertEquals("", prefs.getString("sms", ""));
	}

	@Test
	public void statisticsSendOnlyWhenNetworkReachable() throws Exception {
		new p(app).a(true);
		waitLog("Statistics-BaseSender", "statistics sent now");
		// With no active network the second call is expected to log that the network is not
		// reachable.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new p(app).a(false);
		waitLog("Statistics-BaseSender", "Network is not reachable!");
		// Exactly two logs under this tag: one per call, nothing else.
		assertEquals(2, ShadowLog.getLogsForTag("Statistics-BaseSender").size());
	}
}
