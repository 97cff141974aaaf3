package com.example.myis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.applicable.BridgeTest;
import com.example.applicable.WebAppInterfaceApplicable;
import com.example.chaxun.SwitchActivity;
import com.example.setting.HelpActivity;
import com.example.tab.Call_ESQ_Phone;
import com.example.tab.Contact_ESQ;
import com.example.tab.TabActivity;
import com.example.ultities.MDCodingUlti;
import com.example.xinfengis.R;
import com.example.xinfengis.TestServer;
import com.zbar.lib.ZbarWebview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.example.xinfengis.Host;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The web screens and the menu screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	static final String IP = "http://127.0.0.1/isschool";

	@Before
	public void setUp() {
		// page() builds every expected URL from these values, so the two must change together.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("schoolID", "36072201")
				.putString("userID", "1001").putString("userPassword", "123456").putString("userType", "教师").commit();
		// schoolIPs is static. It is cleared after each test so no later test inherits this
		// address.
		TabActivity.schoolIPs = IP;
	}

	@After
	public void tearDown() {
		TabActivity.schoolIPs = null;
	}

	/** S/phone/view + Q */
	static String page(String view) throws Exception {
		// The password appears only as its MD5 hash. The version is the installed package's
		// versionName.
		return IP + "/phone/" + view + "?sl_id=36072201&userid=1001&t=" + MDCodingUlti.md5Coding("123456") + "&sys=android&version="
				+ RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.xinfengis", 0).versionName;
	}

	/**
	 * Runs the tasks that the bridge and the dialogs post to the main looper. Assertions made
	 * before this see the state from before those tasks ran.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ISFirstWebviewActivity first(Intent intent) {
		return Robolectric.buildActivity(ISFirstWebviewActivity.class, intent).setup().get();
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.is_webview);
	}

	@Test
	public void firstWebviewPageMenuEditDialAndChooser() throws Exception {
		ISFirstWebviewActivity a = first(new Intent().putExtra("viewname", "email.view").putExtra("param", "&editbtn=1"));
		WebView web = web(a);
		// The param extra goes straight after the base query, and "&type=" follows it.
		assertEquals(page("email.view") + "&editbtn=1&type=", shadowOf(web).getLastLoadedUrl());
		// edit mode
		View opt = a.findViewById(R.id.optionBtn);
		assertEquals(View.VISIBLE, opt.getVisibility());
		opt.performClick();
		// In edit mode the option button reloads the page with "&edit=yes" and then hides itself.
		assertEquals(page("email.view") + "&editbtn=1&type=&edit=yes", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, opt.getVisibility());
		// option menu
		ISFirstWebviewActivity.WebAppInterface bridge = (ISFirstWebviewActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("isphone");
		// A null option list must be accepted without showing the button. The next call gives
		// label,value pairs, which make 2 rows.
		bridge.getOptBtn(null); // a page with no options
		bridge.getOptBtn("发件箱,0,收件箱,1");
		idle();
		assertEquals(View.VISIBLE, opt.getVisibility());
		opt.performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) menu.getContentView();
		assertEquals(2, list.getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Row 1's value, 1, becomes type=1. The page is replaced by script rather than loaded
		// again.
		assertEquals("javascript:;window.location.replace('" + page("email.view") + "&editbtn=1&type=1');", shadowOf(web).getLastLoadedUrl());
		// dial
		assertEquals(null, BridgeTest.onBridgeThread(() -> bridge.dial("138 0000 0001")));
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800000001", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		// This number is refused with the not-a-phone-number alert, and no call is offered.
		bridge.dial("0797-3300001");
		assertEquals(a.getString(R.string.alert_notphonenumber), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// downloads go to the browser
		shadowOf(web).getDownloadListener().onDownloadStart("http://x.example/a.doc", "", "", "", 1);
		assertEquals("http://x.example/a.doc", shadowOf(a).getNextStartedActivity().getDataString());
		// the page's alert closes the screen
		assertEquals(null, BridgeTest.onBridgeThread(() -> bridge.showAlert("")));
		idle();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.not_dutyTeacher), shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	private final Uri[] chosen = new Uri[1];

	/** The page's file input opens the photo menu; returns the button it shows. */
	private View chooser(ISFirstWebviewActivity a, int button) throws Exception {
		// Uri.EMPTY marks "no callback yet", so a cancelled chooser can be told apart by its null.
		chosen[0] = Uri.EMPTY;
		Object chrome = shadowOf(web(a)).getWebChromeClient();
		// The one-argument openFileChooser is looked up by reflection on the client's runtime
		// class.
		chrome.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(chrome, new ValueCallback<Uri>() {
			public void onReceiveValue(Uri uri) {
				chosen[0] = uri;
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
	}

	static void jpeg(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// The image is 20 wide and 10 high. The width of 20 is what shows that the chosen file is
		// this JPEG.
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void fileChooserPhotoGalleryAndHomeworkCamera() throws Exception {
		ISFirstWebviewActivity a = first(new Intent().putExtra("viewname", "news.view"));
		// The take-photo path needs mounted external storage and the MediaScanner provider before
		// the button is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Host.MediaScanner.class, MediaStore.AUTHORITY);
		chooser(a, R.id.btn_take_photo).performClick();
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
		// The camera result is read from Host.scanned, so the JPEG must be there before the result
		// is delivered.
		jpeg(Host.scanned);
		shadowOf(a).receiveResult(photo, Activity.RESULT_OK, null);
		assertEquals(20, BitmapFactory.decodeFile(chosen[0].getPath()).getWidth());

		chooser(a, R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File img = new File(a.getCacheDir(), "p.jpg");
		jpeg(img.getPath());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		assertEquals("file", chosen[0].getScheme());
		assertEquals(20, BitmapFactory.decodeFile(chosen[0].getPath()).getWidth());

		chooser(a, R.id.btn_cancel).performClick();
		// Cancel must still answer the callback, and it answers with null.
		assertEquals(null, chosen[0]);

		// After a page under uploadhomework.view finishes, take-photo opens AllCameraActivity
		// instead of the system camera.
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), IP + "/phone/uploadhomework.view?x=1");
		chooser(a, R.id.btn_take_photo).performClick();
		assertEquals(AllCameraActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void secondNormalZbarAndHelpScreensLoadTheirPages() throws Exception {
		ISFirstWebviewActivity a = first(new Intent().putExtra("viewname", "news.view"));
		WebAppInterfaceApplicable bridge = (WebAppInterfaceApplicable) shadowOf(web(a)).getJavascriptInterface("isphone");
		SystemClock.sleep(3600000); // changePage ignores a click within a second of an earlier one
		bridge.changePage("/phone/newsdetail.view?id=7");
		// The second click comes within a second of the first, so it starts no screen. Only id=7
		// opens.
		bridge.changePage("/phone/newsdetail.view?id=8");
		Intent second = next(a, ISSecondWebviewActivity.class);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		Activity s = Robolectric.buildActivity(ISSecondWebviewActivity.class, second).setup().get();
		assertEquals(IP + "/phone/newsdetail.view?id=7", shadowOf(web(s)).getLastLoadedUrl());

		bridge.skip("http://qr.example/sign?c=1");
		Activity z = Robolectric.buildActivity(ZbarWebview.class, next(a, ZbarWebview.class)).setup().get();
		// ZbarWebview has no is_webview id; its WebView is the first child of the content view.
		WebView zweb = (WebView) ((ViewGroup) z.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://qr.example/sign?c=1", shadowOf(zweb).getLastLoadedUrl());

		Activity n = Robolectric.buildActivity(ISNormalWebviewActivity.class, new Intent().putExtra("url", "http://news.example/a.html")).setup().get();
		assertEquals("http://news.example/a.html", shadowOf(web(n)).getLastLoadedUrl());
		// This screen loads links in its own WebView.
		shadowOf(web(n)).getWebViewClient().shouldOverrideUrlLoading(web(n), "http://news.example/b.html");
		assertEquals("http://news.example/b.html", shadowOf(web(n)).getLastLoadedUrl());

		Activity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(h.getString(R.string.setting_help), ((TextView) h.findViewById(R.id.title)).getText().toString());
		assertEquals("http://app-help.example/APP/help.html", shadowOf(web(h)).getLastLoadedUrl());
	}

	/** Clicks the row and returns the viewname of the page it opens. */
	static String row(Activity a, int id) {
		a.findViewById(id).performClick();
		return next(a, ISFirstWebviewActivity.class).getStringExtra("viewname");
	}

	@Test
	public void menuScreensOpenTheirPages() throws Exception {
		Activity q = Robolectric.buildActivity(Stuquerys.class, new Intent().putExtra("title", "班级管理")).setup().get();
		assertEquals("班级管理", ((TextView) q.findViewById(R.id.title)).getText().toString());
		// rows and views are parallel arrays; entry i of each belongs to the same menu row.
		int[] rows = { R.id.setting_classestimate, R.id.setting_classnote, R.id.setting_growthrecord, R.id.setting_scorequery,
				R.id.setting_attendance, R.id.setting_notebook, R.id.homeworkquery };
		String[] views = { "classestimate.view", "classnote.view", "growthrecord.view", "scorequery.view", "attendance.view",
				"notebook.view", "homeworkquery.view" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(views[i], row(q, rows[i]));
		}

		Activity h = Robolectric.buildActivity(Homework.class, new Intent().putExtra("function", "fun=3")).setup().get();
		h.findViewById(R.id.before).performClick();
		Intent before = next(h, ISFirstWebviewActivity.class);
		// The function extra is added after "&type=" as "&fun=3".
		assertEquals(page("homeworkbefore.view") + "&type=&fun=3", shadowOf(web(first(before))).getLastLoadedUrl());
		assertEquals("homeworknow.view", row(h, R.id.now));

		Activity c = Robolectric.buildActivity(Conduction.class).setup().get();
		c.findViewById(R.id.setting_booth).performClick();
		Intent booth = next(c, ISFirstWebviewActivity.class);
		assertEquals(page("add.view") + "&type=&rffid=phone", shadowOf(web(first(booth))).getLastLoadedUrl());
	}

	@Test
	public void contactListsServicePhonesAndOffersTheCall() throws Exception {
		TestServer.start();
		Activity c = Robolectric.buildActivity(Contact_ESQ.class).setup().get();
		c.findViewById(R.id.setting_esq).performClick();
		Activity p = Robolectric.buildActivity(Call_ESQ_Phone.class, next(c, Call_ESQ_Phone.class)).setup().get();
		ListView list = (ListView) p.findViewById(R.id.call_esq_list);
		// The phone list is loaded in the background. This waits up to 200 * 50 ms = 10 s for the
		// adapter and runs the main looper on each round.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(2, list.getCount());
		assertEquals("{phone_name=技术支持, phone_num=13900000009}", list.getItemAtPosition(1).toString());
		shadowOf(list).performItemClick(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13900000009", shadowOf(d).getMessage());
		// On this dialog the negative button places the call.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("tel:13900000009", shadowOf(p).getNextStartedActivity().getDataString());
	}

	/** The page of the fragment under tag, or null when it is hidden. */
	static String shown(SwitchActivity a, String tag) {
		// The tag must already be added. A missing fragment fails here with a
		// NullPointerException.
		View v = a.getSupportFragmentManager().findFragmentByTag(tag).getView();
		return v.getVisibility() != View.VISIBLE ? null : shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void switchButtonsShowMyTeacherAndStudentPages() throws Exception {
		ActivityController<SwitchActivity> c = Robolectric.buildActivity(SwitchActivity.class).setup();
		SwitchActivity a = c.get();
		// type is 2 for mydata, 0 for teacher and 1 for student. select + 2 concatenates to
		// "...&type=2".
		String select = page("select.view") + "&type=";
		assertEquals(select + 2, shown(a, "mydata"));
		a.findViewById(R.id.btn_teacher).performClick();
		idle();
		assertEquals(select + 0, shown(a, "teacher"));
		assertEquals(null, shown(a, "mydata"));
		a.findViewById(R.id.btn_student).performClick();
		idle();
		assertEquals(select + 1, shown(a, "student"));
		assertEquals(null, shown(a, "teacher"));
		// turning the phone rebuilds the screen on the page it showed, and the buttons still switch
		c.recreate();
		a = c.get();
		assertEquals(select + 1, shown(a, "student"));
		assertEquals(null, shown(a, "mydata"));
		a.findViewById(R.id.btn_myswitch).performClick();
		idle();
		assertEquals(select + 2, shown(a, "mydata"));
		assertEquals(null, shown(a, "student"));
		assertEquals(null, shown(a, "teacher"));
	}
}
