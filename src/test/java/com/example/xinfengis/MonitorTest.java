package com.example.xinfengis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.applicable.WebAppInterfaceApplicable;
import com.example.myis.ISFirstWebviewActivity;
import com.example.tab.Price;
import com.example.tab.TabActivity;
import com.hikvision.netsdk.HCNetSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Camera lists from the bridge, the quality dialog, trial limits, and live view on the Hikvision stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
	/**
	 * One SDK instance serves every test in the class, so its PTZ command field and connections
	 * carry over from test to test unless cleared.
	 */
	private static final HCNetSDK SDK = HCNetSDK.getInstance();
	/**
	 * The last intent handed to startActivity, as a parcelled copy. It is null until a screen
	 * starts something, and each new start replaces it.
	 */
	private Intent started;
	/** Keeps what each startActivity hands over, parcelled as Android does at that moment (Robolectric keeps the object). */
	private final Instrumentation.ActivityMonitor parcels = new Instrumentation.ActivityMonitor() {
		@Override
		public Instrumentation.ActivityResult onStartActivity(Intent intent) {
			// Writing and reading back gives a new Intent. Later changes to the sender's lists
			// don't show in it, and an extra that cannot be parcelled fails here as it would on a
			// device.
			Parcel p = Parcel.obtain();
			intent.writeToParcel(p, 0);
			// Rewinding is needed before reading; otherwise createFromParcel starts at the end of
			// what was written.
			p.setDataPosition(0);
			started = Intent.CREATOR.createFromParcel(p);
			p.recycle();
			// Returning null lets the start go ahead normally instead of intercepting it.
			return null;
		}
	};

	@Before
	public void setUp() {
		TestServer.start();
		// This is a static field, so tearDown sets it back to null before other test classes run.
		TabActivity.schoolIPs = "http://school-server.example:8084/isschool";
		// The monitor is added per test and removed in tearDown; one left behind would keep
		// catching starts in later tests.
		ShadowInstrumentation.getInstrumentation().addMonitor(parcels);
	}

	@After
	public void tearDown() {
		ShadowInstrumentation.getInstrumentation().removeMonitor(parcels);
		TabActivity.schoolIPs = null;
		SDK.NET_DVR_Cleanup();
	}

	private static void session(String school, String user, String type, String right) {
		// clear() drops keys from an earlier session. commit() writes synchronously, so a screen
		// built right after reads these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear()
				.putString("schoolID", school).putString("userID", user).putString("userType", type)
				.putString("userRight", right).putString("userPassword", "123456").commit();
	}

	private <T extends Activity> T open(Class<T> screen) {
		// Fails unless the last start was for this screen. The screen is then built from that same
		// intent.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The page's isphone.gotoMyIS("MonitorViewController") on a web screen. */
	private static void fromBridge() {
		Activity host = Robolectric.buildActivity(ISFirstWebviewActivity.class,
				new Intent().putExtra("viewname", "myis.view")).setup().get();
		WebView web = host.findViewById(R.id.is_webview);
		((WebAppInterfaceApplicable) shadowOf(web).getJavascriptInterface("isphone")).gotoMyIS("MonitorViewController");
	}

	/**
	 * The adapter is set later than the screen, so this polls for it. The main looper is then
	 * idled so the rows are laid out before their texts are read.
	 */
	private static ListView listed(final Activity screen, String texts) throws Exception {
		final ListView list = screen.findViewById(R.id.monitorList);
		Host.until(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(texts, Start.visibleTexts(list).toString());
		return list;
	}

	private static ShadowAlertDialog dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eduTeacherGoesFromSchoolsThroughTypeAndFolderToQuality() throws Exception {
		session("edu360722", "E001", "教师", "0");
		fromBridge();
		MonitorSchoolList schools = open(MonitorSchoolList.class);
		listed(schools, "[信丰中学, 信丰二中]").performItemClick(null, 0, 0);
		assertEquals("[全部监控, 安防监控, 班级监控, 工程监控, 取消]", Arrays.toString(dialog().getItems()));
		dialog().clickOnItem(0);
		MonitorDir dir = open(MonitorDir.class);
		ListView top = listed(dir, "[教学楼, 校门, 一年级一班, 一年级二班, 南大门]");
		// Position 4 (南大门) is a camera, not a folder, so it asks for quality instead of opening a
		// list.
		top.performItemClick(null, 4, 4);
		assertEquals("[清晰, 流畅, 取消]", Arrays.toString(dialog().getItems()));
		dialog().clickOnItem(1);
		// The format is ip, port, user, password, channel, which, camera names. The camera list
		// leaves out folders, so 南大门 is channel 3. Picking 流畅 gives which 1.
		assertEquals("127.0.0.1 8000 admin hik12345 3 1 [一年级一班, 一年级二班, 南大门]", extras());
		top.performItemClick(null, 4, 4);
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // the quality dialog left with back: its cameras go nowhere
		// The open() check below fails unless this click is the next start, which shows the
		// cancelled dialog started nothing.
		top.performItemClick(null, 0, 0);
		MonitorList cameras = open(MonitorList.class);
		listed(cameras, "[一年级一班, 一年级二班]").performItemClick(null, 1, 1);
		// Inside a folder the dialog has an extra first item. Item 1 is then 清晰, which gives which
		// 0 (not 1) below.
		assertEquals("[极速1（推荐）, 清晰, 流畅, 取消]", Arrays.toString(dialog().getItems()));
		dialog().clickOnItem(1);
		assertEquals("127.0.0.1 8000 admin hik12345 2 0 [一年级一班, 一年级二班]", extras());
	}

	private String extras() {
		assertEquals(MonitorPreview.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("ip") + " " + started.getStringExtra("port") + " " + started.getStringExtra("userName")
				+ " " + started.getStringExtra("password") + " " + started.getStringExtra("channel") + " "
				+ started.getIntExtra("which", -1) + " " + started.getStringArrayListExtra("monitorList");
	}

	@Test
	public void parentPlaysItsTrialsThenGetsTheVipDialog() throws Exception {
		session("36072201", "20150011", "家长", "3");
		fromBridge();
		final MonitorDir dir = open(MonitorDir.class);
		ListView list = listed(dir, "[教学楼, 一年级一班, 一年级二班]");
		// Waits until the saved trial count reads 3. Exactly that many plays go through, and the
		// fourth shows times_limit.
		Host.until(() -> dir.getSharedPreferences("config", 0).getInt("trytime", 0) == 3);
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, 1, 1);
			assertEquals("[清晰, 流畅, 取消]", Arrays.toString(dialog().getItems()));
			dialog().clickOnItem(1);
			assertEquals("127.0.0.1 8000 admin hik12345 1 1 [一年级一班, 一年级二班]", extras());
		}
		list.performItemClick(null, 1, 1);
		assertEquals(dir.getString(R.string.times_limit), dialog().getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Price.class.getName(), started.getComponent().getClassName());

		// This parent has no VIP. The list holds a single message row, and clicking it shows
		// vip_promt.
		session("36072201", "20150021", "家长", "3");
		fromBridge();
		MonitorDir none = open(MonitorDir.class);
		listed(none, "[您还不是VIP会员,开通后即可观看]").performItemClick(null, 0, 0);
		assertEquals(dir.getString(R.string.vip_promt), dialog().getMessage());
	}

	/**
	 * Builds the intent a camera pick sends: channel is position + 1, the URLs cover channels 1
	 * and 2, and the stream URLs are empty.
	 */
	private static Intent camera(int position, boolean vip) {
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("一年级一班", "一年级二班"));
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> streams = new ArrayList<String>(Arrays.asList("", ""));
		for (int c = 1; c <= 2; c++)
			urls.add("ip=127.0.0.1&port=8000&username=admin&password=hik12345&channel=" + c);
		return new Intent().putExtra("ip", "127.0.0.1").putExtra("port", "8000").putExtra("userName", "admin")
				.putExtra("password", "hik12345").putExtra("channel", String.valueOf(position + 1)).putExtra("which", 0)
				.putExtra("positions", position).putExtra("isvip", vip).putExtra("monitorList", names)
				.putExtra("monitorUrlList", urls).putExtra("streamUrls", streams);
	}

	private static MonitorPreview play(Intent intent) throws Exception {
		return show(Robolectric.buildActivity(MonitorPreview.class, intent).setup().get());
	}

	/** The surface is created and sized, as each time the screen shows. */
	private static MonitorPreview show(MonitorPreview preview) throws Exception {
		SurfaceView surface = preview.findViewById(R.id.Sur_Player);
		// Robolectric creates no real surface, so the callbacks are called by hand in Android's
		// order: created, then changed to 320×240.
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, 320, 240);
		}
		playing();
		return preview;
	}

	private static void playing() throws Exception {
		// The baseline is taken fresh on each call, so the wait proves over 2048 new bytes reach
		// the player after this point, for example after switching camera.
		final long bytes = Player.getInstance().inputBytes;
		Host.until(() -> Player.getInstance().inputBytes > bytes + 2048);
	}

	private static void touch(SurfaceView surface, int action, int x, int y) {
		// The arguments are down time, event time, action, x, y and meta state.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void teacherWatchesSwipesZoomsSwitchesAndTogglesQuality() throws Exception {
		session("36072201", "1001", "教师", "1");
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0); // the phone's volume before the screen
		MonitorPreview preview = play(camera(0, true));
		TextView name = preview.findViewById(R.id.name);
		assertEquals("一年级一班", name.getText().toString());
		AudioManager audio = (AudioManager) preview.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) preview.findViewById(R.id.sound)).setProgress(5);
		preview.findViewById(R.id.sound_photo).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		preview.findViewById(R.id.sound_photo).performClick();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		SurfaceView surface = preview.findViewById(R.id.Sur_Player);
		touch(surface, MotionEvent.ACTION_DOWN, 200, 100);
		// A mainly horizontal move (dx −100, dy +10) sends code 23. The vertical move below (dy
		// +100) sends 22.
		touch(surface, MotionEvent.ACTION_MOVE, 100, 110);
		assertEquals(23, SDK.lastPtzCommand);
		// Reset to −1 so the next assert proves a fresh call rather than the old value.
		SDK.lastPtzCommand = -1;
		touch(surface, MotionEvent.ACTION_UP, 100, 110);
		assertEquals(23, SDK.lastPtzCommand);
		touch(surface, MotionEvent.ACTION_DOWN, 100, 100);
		touch(surface, MotionEvent.ACTION_MOVE, 110, 200);
		assertEquals(22, SDK.lastPtzCommand);

		ListView menu = preview.findViewById(R.id.list);
		menu.performItemClick(null, 2, 2);
		assertEquals(11, SDK.lastPtzCommand);
		SDK.lastPtzCommand = -1;
		// The same code 11 is expected again after one second without a second click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(11, SDK.lastPtzCommand);
		menu.performItemClick(null, 3, 3);
		assertEquals(12, SDK.lastPtzCommand);

		// Items 5 and 4 step to the next and previous camera. Each switch waits for new bytes to
		// show the stream restarted.
		menu.performItemClick(null, 5, 5);
		assertEquals("一年级二班", name.getText().toString());
		playing();
		menu.performItemClick(null, 4, 4);
		assertEquals("一年级一班", name.getText().toString());
		playing();

		menu.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Start.visibleTexts(menu).contains(preview.getString(R.string.ming_refresh_qingxi)));
		playing();
		assertNull(ShadowToast.getTextOfLatestToast());
		preview.timer.cancel();
		menu.performItemClick(null, 0, 0);
		assertTrue(preview.isFinishing());
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // leaving gives that volume back
	}

	@Test
	public void nonVipParentIsStoppedAfterAMinute() throws Exception {
		session("36072201", "20150011", "家长", "3");
		MonitorPreview preview = play(camera(1, false));
		assertEquals(View.GONE, preview.findViewById(R.id.sound_photo).getVisibility()); // the sound controls are a teacher's
		assertEquals(View.GONE, preview.findViewById(R.id.sound).getVisibility());
		// limtask is due 60 s after start. The lower bound of 55 s leaves room for the time setup
		// took.
		long left = preview.limtask.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue(String.valueOf(left), left > 55000 && left <= 60000);
		// The real timer is cancelled so the task can be run by hand at once instead of after a
		// minute.
		preview.limtimer.cancel();
		// A pause and resume, then fresh surface callbacks, as when the screen is shown again.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(preview);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(preview);
		show(preview); // back on the screen, the camera plays again
		preview.limtask.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(preview.getString(R.string.toast_memf), ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing());
	}
}
