package com.example.xinfengis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.example.myis.Fg_psd_activity;
import com.example.tab.TabActivity;
import com.example.ultities.ConnectionReceiver;
import com.example.ultities.FastDoubleClick;

import com.sun.net.httpserver.HttpServer;

import schoolserver.SchoolServer;

/** Quick login, school login, the segment switch, forgotten password and the SMS check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private SchoolServer server;

	/**
	 * This runs before and after each test, so the click timer, receiver listeners and login flags
	 * never carry over, even after a failure.
	 */
	@Before
	@After
	public void reset() {
		server = TestServer.start();
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", -1L);
		// mListeners is static. Screens from earlier tests would otherwise still be told of
		// network changes.
		ConnectionReceiver.mListeners.clear();
		TabActivity.loginFlag = false;
		TabActivity.islogin = false;
	}

	/** A fragment's page: 0 quick login, 1 school login. */
	static View page(Activity login, int i) {
		// loginview holds the two pages in segment order.
		return ((ViewGroup) login.findViewById(R.id.loginview)).getChildAt(i);
	}

	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Types user and password, presses login and waits until the answer is handled. */
	static void login(View page, String user, String password) throws Exception {
		type(page, R.id.UserInput, user);
		type(page, R.id.passwordInput, password);
		click(page.findViewById(R.id.loginButton));
		// The progress dialog appears only once a request is sent. Empty fields are caught before
		// that, so there is nothing to wait for then.
		final Dialog progress = ShadowDialog.getLatestDialog();
		if (progress instanceof ProgressDialog) {
			Host.until(() -> !progress.isShowing());
		}
	}

	private static void click(View v) {
		// It idles a second first so earlier posted work is done. The timer is reset because
		// FastDoubleClick would drop a second login within a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", -1L); // no double click
		v.performClick();
	}

	private static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void quickLogin() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivityWithoutArea.class).setup().get();
		View quick = page(login, 0);
		// An empty user name is reported before the password is looked at.
		login(quick, "", "123456");
		assertEquals(login.getString(R.string.toast_namenull), ShadowToast.getTextOfLatestToast());
		login(quick, "1001", "");
		assertEquals(login.getString(R.string.toast_mimanull), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // nothing sent

		login(quick, "1001", "wrong");
		assertEquals(login.getString(R.string.loginError), alertMessage());

		// A phone number belonging to more than one user gives a toast and moves to the school
		// page, with its segment selected.
		login(quick, "13800000002", "123456");
		assertEquals(login.getString(R.string.login_manyperson), ShadowToast.getTextOfLatestToast());
		assertFalse(quick.isShown());
		assertTrue(page(login, 1).isShown());
		assertTrue(((ViewGroup) login.findViewById(R.id.segmentview)).getChildAt(1).isSelected());

		// A fresh screen is needed because the previous one was left on the school page.
		login = Robolectric.buildActivity(LoginActivityWithoutArea.class).setup().get();
		login(page(login, 0), "1001", "123456");
		assertTrue(login.isFinishing());
		assertTrue(TabActivity.loginFlag);
		assertEquals("36072201", config().getString("schoolID", null));
		assertEquals("1001", config().getString("userID", null));
		assertEquals("教师", config().getString("userType", null));
		// schoolIP comes from the login answer and points at the local server.
		assertTrue(config().getString("schoolIP", "").startsWith("http://127.0.0.1:"));
		assertEquals("1001", ((ISApplication) login.getApplication()).getUserID());
	}

	private static Activity schoolTab() throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivityWithoutArea.class).setup().get();
		((ViewGroup) login.findViewById(R.id.segmentview)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The spinner becomes enabled only after the school list has loaded.
		Host.until(() -> page(login, 1).findViewById(R.id.schoolSelect).isEnabled());
		return login;
	}

	@Test
	public void schoolLogin() throws Exception {
		Activity login = schoolTab();
		View school = page(login, 1);
		Spinner spinner = (Spinner) school.findViewById(R.id.schoolSelect);
		assertEquals(3, spinner.getAdapter().getCount());
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		login(school, "1002", "654321");
		assertTrue(login.isFinishing());
		// The school picked in the spinner decides schoolID and school_name.
		assertEquals("36072202", config().getString("schoolID", null));
		assertEquals("信丰二中", config().getString("school_name", null));
		assertTrue(config().getString("schoolIP", "").startsWith("http://127.0.0.1:"));

		login = schoolTab();
		login(page(login, 1), "13800000002", "123456");
		// On the school page the same phone number offers a chooser of two users. Item 1 stores
		// user 20150031, school 36072201 and the phone.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(1);
		final Activity done = login;
		Host.until(() -> done.isFinishing());
		assertEquals("20150031", config().getString("userID", null));
		assertEquals("36072201", config().getString("schoolID", null));
		assertEquals("13800000002", config().getString("phone", null));
	}

	@Test
	public void schoolListReloadsWhenTheNetworkComesBack() throws Exception {
		ActivityController<LoginActivityWithoutArea> gone = Robolectric.buildActivity(LoginActivityWithoutArea.class).setup();
		((ViewGroup) gone.get().findViewById(R.id.segmentview)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.until(() -> page(gone.get(), 1).findViewById(R.id.schoolSelect).isEnabled());
		// Destroying the first screen must take its listener off. Only the live screen may reload
		// or toast on the broadcasts below.
		gone.pause().stop().destroy(); // a login screen closed earlier must not hear later changes

		Activity login = schoolTab();
		final Spinner spinner = (Spinner) page(login, 1).findViewById(R.id.schoolSelect);
		final SpinnerAdapter first = spinner.getAdapter();
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the broadcast gives the toast_notwang toast. Restoring the
		// network reloads the school list.
		shadowOf(cm).setActiveNetworkInfo(null);
		login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.toast_notwang), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Adapters are compared by identity, because a reload sets a new adapter.
		Host.until(() -> spinner.getAdapter() != first);
		assertEquals(3, spinner.getAdapter().getCount());
	}

	@Test
	public void aReplyThatIsNoListShowsTheLoginErrorAndAnEmptySchoolList() throws Exception {
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			// This is a valid envelope, but out holds "<list>", which is no record list.
			byte[] b = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><r><out>&lt;list&gt;</out></r>"
					+ "</s:Body></s:Envelope>").getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bad.start();
		String url = LoadActivity.WEB_SERVER_URL;
		// WEB_SERVER_URL is static and is restored in finally, so later tests reach the usual
		// server.
		LoadActivity.WEB_SERVER_URL = "http://127.0.0.1:" + bad.getAddress().getPort() + "/";
		try {
			Intent preset = new Intent(RuntimeEnvironment.getApplication(), LoginActivityWithoutArea.class).putExtra("schoolID", "36072201");
			Activity login = Robolectric.buildActivity(LoginActivityWithoutArea.class, preset).setup().get();
			login(page(login, 0), "1001", "123456");
			AlertDialog quick = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(login.getString(R.string.loginError), alertMessage());
			((ViewGroup) login.findViewById(R.id.segmentview)).getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Host.until(() -> page(login, 1).findViewById(R.id.schoolSelect).isEnabled());
			login(page(login, 1), "1001", "123456");
			// The school-page error must come as a new dialog, not the quick-login one still on
			// screen.
			assertNotSame(quick, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(login.getString(R.string.loginError), alertMessage());
		} finally {
			LoadActivity.WEB_SERVER_URL = url;
			bad.stop(0);
		}
	}

	@Test
	public void recreatedScreenKeepsOneFormEach() throws Exception {
		ActivityController<LoginActivityWithoutArea> login = Robolectric.buildActivity(LoginActivityWithoutArea.class).setup();
		((ViewGroup) login.get().findViewById(R.id.segmentview)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating must not add the forms a second time; there are still two pages.
		login.recreate();
		assertEquals(2, ((ViewGroup) login.get().findViewById(R.id.loginview)).getChildCount());
	}

	@Test
	public void segmentSwitchesAndBackFinishes() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivityWithoutArea.class).setup().get();
		ViewGroup segment = (ViewGroup) login.findViewById(R.id.segmentview);
		segment.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(login, 1).isShown() && !page(login, 0).isShown());
		segment.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(login, 0).isShown() && !page(login, 1).isShown());
		assertTrue(segment.getChildAt(0).isSelected() && !segment.getChildAt(1).isSelected());
		login.findViewById(R.id.titleBack).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgottenPasswordOpensTheFindPasswordPage() throws Exception {
		Activity login = schoolTab();
		// Both pages have a fg_psd link to the same page.
		for (int i = 0; i < 2; i++) {
			page(login, i).findViewById(R.id.fg_psd).performClick();
			Intent next = shadowOf(login).getNextStartedActivity();
			assertEquals(Fg_psd_activity.class.getName(), next.getComponent().getClassName());
		}
		Activity page = Robolectric.buildActivity(Fg_psd_activity.class).setup().get();
		assertEquals("http://portal.example/findPassOnPhone.view",
				shadowOf((WebView) page.findViewById(R.id.fg_psd_web)).getLastLoadedUrl());
	}

	@Test
	public void smsCodeOpensTheMainScreenOnlyOnTheRightCode() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsCode.class).putExtra("telnum", "13800000002")
				.putExtra("userid", "20150021").putExtra("schoolid", "36072201");
		final Activity sms = Robolectric.buildActivity(SmsCode.class, intent).setup().get();
		sms.findViewById(R.id.send_sms).performClick();
		assertEquals(sms.getString(R.string.toast_code_null), ShadowToast.getTextOfLatestToast());
		sms.findViewById(R.id.get_sms_code_btn).performClick();
		Host.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.lastSmsCode("13800000002");
		((EditText) sms.findViewById(R.id.code)).setText(code.equals("000000") ? "111111" : "000000");
		sms.findViewById(R.id.send_sms).performClick();
		Host.until(() -> sms.getString(R.string.toast_code).equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code shows toast_code and leaves the screen open.
		assertFalse(sms.isFinishing());
		((EditText) sms.findViewById(R.id.code)).setText(code);
		sms.findViewById(R.id.send_sms).performClick();
		Host.until(() -> sms.isFinishing());
		// Only the right code finishes this screen and opens TabActivity.
		assertEquals(TabActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
	}
}
