package com.example.applicable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.chaxun.SwitchActivity;
import com.example.myis.BTActivity;
import com.example.myis.Conduction;
import com.example.myis.ISFirstWebviewActivity;
import com.example.myis.ISNormalWebviewActivity;
import com.example.myis.Stuquerys;
import com.example.openfire.MultiChatActivity;
import com.example.tab.Contact_ESQ;
import com.example.tab.TabActivity;
import com.example.xinfengis.MonitorDir;
import com.example.xinfengis.MonitorSchoolList;
import com.example.xinfengis.R;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the school's pages ask of the app through the isphone bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private Activity host;
	private WebAppInterfaceApplicable bridge;

	@Before
	public void setUp() {
		// The logged-in state the bridge reads; yesvip_userid is checked again after logout.
		prefs().edit().putString("schoolID", "36072201").putString("userID", "1001").putString("userPassword", "123456")
				.putString("yesvip_userid", "20150011").commit();
		// These statics outlive a test, so tearDown resets them.
		TabActivity.schoolIPs = "http://127.0.0.1/isschool";
		// The badge starts invisible, so showbadge has to change it.
		TabActivity.tipsMessage = new ImageView(RuntimeEnvironment.getApplication());
		TabActivity.tipsMessage.setVisibility(View.INVISIBLE);
		host = Robolectric.buildActivity(ISNormalWebviewActivity.class, new Intent().putExtra("url", "http://127.0.0.1/p.html")).setup().get();
		// The bridge object the page sees under the name "isphone".
		bridge = (WebAppInterfaceApplicable) shadowOf((WebView) host.findViewById(R.id.is_webview)).getJavascriptInterface("isphone");
	}

	@After
	public void tearDown() {
		// The next test starts logged out and without a school address.
		TabActivity.tipsMessage = null;
		TabActivity.loginFlag = false;
		TabActivity.schoolIPs = null;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	}

	/**
	 * Takes the next started intent from the queue; null when none is left.
	 */
	private Intent next() {
		return shadowOf(host).getNextStartedActivity();
	}

	private String opened() {
		Intent i = next();
		// null when nothing was started.
		return i == null ? null : i.getComponent().getClassName();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the bridge from another thread, as the WebView's JavaBridge thread does; returns what the call threw. */
	public static Throwable onBridgeThread(Runnable call) throws InterruptedException {
		// The array carries the throwable out of the lambda; it stays null when the call returns
		// normally.
		Throwable[] thrown = new Throwable[1];
		Thread bridgeThread = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		bridgeThread.start();
		// join comes before the read, so thrown[0] holds the thread's final value.
		bridgeThread.join();
		return thrown[0];
	}

	/** Presses the dialog's button as the user does. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work the button posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Puts a fake app with a launcher activity into the package manager. */
	static ComponentName install(String pkg) {
		// A package with a MAIN/LAUNCHER activity, so a launcher lookup for it resolves.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
		return main;
	}

	@Test
	public void navigationOpensTheScreenEachNameRoutesTo() throws Exception {
		// Parallel to screens: names[i] has to open screens[i].
		String[] names = { "MonitorViewController", "ClassManagerController", "ClassOperationViewController",
				"infoquery.view", "yxpQrCode", "CollectFingerController" };
		Class<?>[] screens = { MonitorDir.class, Stuquerys.class, Conduction.class, SwitchActivity.class,
				CaptureActivity.class, BTActivity.class };
		for (int i = 0; i < names.length; i++) {
			bridge.gotoMyIS(names[i]);
			assertEquals(names[i], screens[i].getName(), opened());
		}
		// This name opens the page named rayfile.view.
		bridge.gotoMyIS("ISFirstWebViewController");
		assertEquals("rayfile.view", next().getStringExtra("viewname"));
		bridge.gotoMyIS("scorequery.view");
		Intent page = next();
		assertEquals(ISFirstWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("scorequery.view", page.getStringExtra("viewname"));
		bridge.gotoMyISWithTwoParams("news.view", "&id=3");
		assertEquals("&id=3", next().getStringExtra("param"));
		bridge.gotoMyISWithTwoParams("ClassManagerController", "&id=3");
		assertEquals(Stuquerys.class.getName(), opened());
		// With a school ID of this form, MonitorViewController opens the school list and passes
		// the second argument as monitortype.
		prefs().edit().putString("schoolID", "edu360722").commit();
		// A fresh bridge with no WebView, made after the ID change.
		new WebAppInterfaceApplicable(host, null).gotoMyISWithTwoParams("MonitorViewController", "2");
		Intent monitor = next();
		assertEquals(MonitorSchoolList.class.getName(), monitor.getComponent().getClassName());
		assertEquals("2", monitor.getStringExtra("monitortype"));
		// An empty function opens nothing.
		bridge.gotoHomeworkViewController("");
		assertEquals(null, opened());
		bridge.gotoHomeworkViewController("fun=3");
		assertEquals("fun=3", next().getStringExtra("function"));

		bridge.gotoMyISLandscape("video.view", "&v=1", "0");
		ActivityController<ISFirstWebviewActivity> landing = Robolectric.buildActivity(ISFirstWebviewActivity.class, next()).setup();
		Activity land = landing.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, land.getRequestedOrientation());
		WebAppInterfaceApplicable landBridge = (WebAppInterfaceApplicable) shadowOf((WebView) land.findViewById(R.id.is_webview)).getJavascriptInterface("isphone");
		landing.pause(); // the page opens another page, and the user comes back from it
		// Another page is created and destroyed while the landscape page is paused; once resumed,
		// its bridge still has to drive its own screen.
		Robolectric.buildActivity(ISFirstWebviewActivity.class, page).setup().pause().stop().destroy();
		landing.resume();
		// "1" turns the page back to portrait.
		landBridge.setoract("1");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, land.getRequestedOrientation());
		landBridge.changTitle("视频");
		// The title is set on the main looper, so the queue is run before reading.
		idle();
		assertEquals("视频", ((TextView) land.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void dxoaAndTeamviewerStartTheAppOrOfferItsDownload() throws Exception {
		// With the app missing, a dialog offers it; the positive button opens the download
		// address.
		bridge.gotoMyIS("dxOA");
		assertEquals(host.getString(R.string.dxoa_message), message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(host.getString(R.string.dxoa_url), next().getDataString());
		bridge.openteamviewer();
		assertEquals(host.getString(R.string.msg_te), message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(host.getString(R.string.load_te_apk), next().getDataString());

		// Once installed, the same calls open its launcher activity directly, with no dialog.
		ComponentName dxoa = install(host.getString(R.string.dxoa_package));
		bridge.gotoMyISWithTwoParams("dxOA", "");
		assertEquals(dxoa, next().getComponent());
		ComponentName te = install(host.getString(R.string.package_te));
		bridge.openteamviewer();
		assertEquals(te, next().getComponent());
	}

	@Test
	public void actionsAnswerThePage() throws Exception {
		bridge.contactus();
		assertEquals(Contact_ESQ.class.getName(), opened());
		bridge.aboutis();
		assertEquals("版本V" + RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(host.getPackageName(), 0).versionName, message());
		bridge.share();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(host.getString(R.string.share_app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在使用示例教育云手机APP"));

		// An empty number gives a toast and no dialog.
		bridge.sendmsg("");
		assertEquals(host.getString(R.string.smsmsg3), ShadowToast.getTextOfLatestToast());
		bridge.sendmsg("13800000001");
		assertEquals(host.getString(R.string.smsmsg) + "13800000001", message());
		// In this dialog the negative button sends the SMS.
		press(AlertDialog.BUTTON_NEGATIVE);
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
		bridge.openBrowser("http://lib.example/");
		assertEquals("http://lib.example/", next().getDataString());

		((ViewGroup) host.findViewById(android.R.id.content)).addView(TabActivity.tipsMessage); // the badge is on screen
		idle();
		// Called off the main thread, as the page's calls arrive; null means the badge change did
		// not throw there.
		assertEquals(null, onBridgeThread(bridge::showbadge));
		idle();
		assertEquals(View.VISIBLE, TabActivity.tipsMessage.getVisibility());
		assertEquals(null, onBridgeThread(bridge::hidebadge));
		idle();
		assertEquals(View.INVISIBLE, TabActivity.tipsMessage.getVisibility());
		bridge.changTitle("成绩");
		idle();
		assertEquals("成绩", ((TextView) host.findViewById(R.id.title)).getText().toString());

		// The chat login flag is set before chat is called.
		prefs().edit().putString("openfireLogin", "true").commit();
		// An empty room ID opens nothing; an empty title falls back to "聊天室".
		bridge.chat("", "一班");
		assertEquals(null, opened());
		bridge.chat("class1", "");
		Intent room = next();
		assertEquals(MultiChatActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("class1", room.getStringExtra("roomID"));
		assertEquals("聊天室", room.getStringExtra("title"));

		WebView web = (WebView) host.findViewById(R.id.is_webview);
		// Counted from the current value, since the page load may already have reloaded.
		int reloads = shadowOf(web).getReloadInvocations();
		bridge.reload();
		idle();
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
		assertFalse(host.isFinishing());
		bridge.closeView();
		idle();
		assertTrue(host.isFinishing());
	}

	@Test
	public void logoutKeepsOnlyTheLeavingUserAndVipRecord() throws Exception {
		TabActivity.loginFlag = true;
		bridge.logout();
		// The positive button keeps the user logged in.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1001", prefs().getString("userID", ""));
		bridge.logout();
		// The negative button logs out: the user ID is cleared, kept as outUserID, and the VIP
		// record stays.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(TabActivity.loginFlag);
		assertEquals("", prefs().getString("userID", ""));
		assertEquals("1001", prefs().getString("outUserID", ""));
		assertEquals("20150011", prefs().getString("yesvip_userid", ""));
		assertTrue(host.isFinishing());
		assertEquals(TabActivity.class.getName(), opened());
	}

	/** Waits for the bridge's thread to hand the labels to the main looper. */
	private String[] labels(String names) throws Exception {
		// getTitle hands its labels to the main looper from another thread; this waits up to 200 x
		// 10 ms = 2 s for them to be queued.
		bridge.getTitle(names);
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		idle();
		String[] texts = new String[3];
		int[] ids = { R.id.btn_myswitch, R.id.btn_teacher, R.id.btn_student };
		for (int i = 0; i < 3; i++) {
			TextView b = (TextView) switchScreen.findViewById(ids[i]);
			// A hidden button reads as null.
			texts[i] = b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
		}
		return texts;
	}

	private Activity switchScreen;

	@Test
	public void getTitleLabelsTheSwitchButtons() throws Exception {
		switchScreen = Robolectric.buildActivity(SwitchActivity.class).setup().get();
		assertEquals("[排课, null, null]", java.util.Arrays.toString(labels("排课")));
		// Names and codes alternate and only the names label the buttons, in order; buttons
		// without a name stay hidden.
		assertEquals("[推荐查询, 设置查询, null]", java.util.Arrays.toString(labels("推荐查询,01,设置查询,02")));
		assertEquals("[我的, 教师, 学生]", java.util.Arrays.toString(labels("我的,1,教师,2,学生,3")));
	}
}
