package com.example.openfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.example.xinfengis.Host;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ittiger.im.bean.Message;
import cn.ittiger.im.smack.SmackManager;

import com.example.applicable.WebAppInterfaceApplicable;
import com.example.ultities.OpenFirewith;
import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.R;
import com.example.xinfengis.TestServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Class chat against the prosody started by stubs/prosody/start.sh and the school server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassChatTest {
	private SharedPreferences prefs;
	private String schoolIP;
	private XMPPTCPConnection other;

	@Before
	public void setUp() {
		TestServer.start();
		// The port comes from the http.proxyPort property. The upload URL asserted later is built
		// on this same schoolIP.
		schoolIP = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/isschool";
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		prefs.edit().putString("schoolID", "36072201").putString("userID", "1001").putString("userName", "王老师")
				.putString("dataname", "xfzx").putString("schoolIP", schoolIP).commit();
	}

	@After
	public void tearDown() {
		// Login, the room list and the second client are all reset, so each test starts logged
		// out.
		SmackManager.getInstance().logout();
		MultiChatDataBase.chatRooms = null;
		new OpenFirewith(null, false);
		if (other != null) {
			other.disconnect();
		}
	}

	@Test
	public void bridgeLogsInToTheChatServerThenOpensTheRoom() throws Exception {
		Activity page = Robolectric.setupActivity(Activity.class);
		prefs.edit().putString("userName", "无名").commit(); // no chat account has this name
		new WebAppInterfaceApplicable(page, new WebView(page)).chat("class1", "一年级一班");
		// A failed chat login is recorded as openfireLogin "false". Host.until waits for it.
		Host.until(() -> "false".equals(prefs.getString("openfireLogin", "")));

		prefs.edit().putString("userName", "王老师").commit();
		WebAppInterfaceApplicable bridge = new WebAppInterfaceApplicable(page, new WebView(page));
		// The first chat call only logs in and starts no screen. The second, already logged in,
		// opens the room.
		bridge.chat("class1", "一年级一班");
		Host.until(() -> "true".equals(prefs.getString("openfireLogin", "")));
		// The account name is the userName followed by 教师 and (schoolID_userID)new.
		assertTrue(SmackManager.connection.getUser().startsWith("王老师教师(36072201_1001)new@localhost/"));
		assertNull(shadowOf(page).getNextStartedActivity());

		bridge.chat("class1", "一年级一班");
		Intent room = shadowOf(page).getNextStartedActivity();
		assertEquals(MultiChatActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("class1", room.getStringExtra("roomID"));
		assertEquals("一年级一班", room.getStringExtra("title"));
	}

	@Test
	public void roomJoinsLoadsHistorySendsAndReceivesTextsAndPictures() throws Exception {
		// the service TabActivity starts; the room opens before its chat login, so the room logs in first
		Robolectric.buildService(MultiChatService.class).create();
		MultiChatActivity room = Robolectric.buildActivity(MultiChatActivity.class, new Intent()
				.putExtra("roomID", "class1").putExtra("title", "一年级一班")).setup().get();
		ListAdapter list = ((ListView) ((ViewGroup) room.findViewById(R.id.message_chat_listview)).getChildAt(0))
				.getAdapter();
		// The room's two history messages and its room list must both be in place before the pull.
		Host.until(() -> list.getCount() == 2 && MultiChatDataBase.chatRooms != null);
		assertMessage(list, 0, "王老师教师", "同学们早上好", true);
		assertMessage(list, 1, "李明家长", "王老师好", false);
		// a pull for older messages (there are none) asks for them and stops refreshing
		PullToRefreshListView pull = room.findViewById(R.id.message_chat_listview);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A drag from y 10 to y 500 pulls the list down far enough to start a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));
		assertTrue(pull.isRefreshing());
		Host.until(() -> !pull.isRefreshing());

		other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1").setPort(5222)
				.setServiceName("localhost").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		other.connect();
		other.login("李明家长(36072201_20150011)new", "111111");
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(other).getMultiUserChat("class1@conference.localhost");
		BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		muc.addMessageListener(m -> {
			// Only messages from the room user are recorded, which is the nickname part containing
			// "_1001)".
			if (m.getFrom().contains("_1001)")) {
				heard.add(m.getBody());
			}
		});
		DiscussionHistory none = new DiscussionHistory();
		// History is turned off so the second client's listener hears only what is sent after it
		// joins.
		none.setMaxStanzas(0);
		muc.join("李明家长(36072201_20150011)new", "ROOM_PASSWORD", none, 10000);

		((EditText) room.findViewById(R.id.input_sms)).setText("大家好");
		room.findViewById(R.id.send_sms).performClick();
		assertEquals("大家好", poll(heard));
		Host.until(() -> list.getCount() == 3);
		assertMessage(list, 2, "王老师教师", "大家好", true);

		muc.sendMessage("收到");
		Host.until(() -> list.getCount() == 4);
		assertMessage(list, 3, "李明家长", "收到", false);

		// a picture from the album: uploaded to the school server, sent as img[its url]
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
		Uri picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		Cursor row = media.query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		// The inserted row names a path with no file. Writing bytes there gives the upload
		// something to send.
		File pic = new File(row.getString(0));
		row.close();
		pic.getParentFile().mkdirs();
		Files.write(pic.toPath(), "album picture".getBytes());
		room.findViewById(R.id.image_add).performClick();
		room.findViewById(R.id.tv_pic).performClick();
		IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		String sent = poll(heard);
		assertTrue(sent, sent.startsWith("img[" + schoolIP + "/data/phone/upload/") && sent.endsWith("]"));
		// Strips "img[" (4 characters) and the closing "]" to leave the uploaded file's URL.
		URL url = new URL(sent.substring(4, sent.length() - 1));
		assertEquals("album picture", new String(url.openStream().readAllBytes()));
		Host.until(() -> list.getCount() == 5);
		assertEquals(url.toString(), ((Message) list.getItem(4)).getFilePath());
		// a nickname without a (school_user) part
		muc.changeNickname("访客");
		muc.sendMessage("你好");
		Host.until(() -> list.getCount() == 6);
		assertMessage(list, 5, "访客", "你好", false);

		// opening the camera then records nothing; a text sent after it is recorded once
		room.findViewById(R.id.image_add).performClick();
		// The camera button needs the MediaScanner provider. No camera result is delivered, so no
		// picture message follows.
		Robolectric.setupContentProvider(Host.MediaScanner.class, MediaStore.AUTHORITY);
		room.findViewById(R.id.tv_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(room).getNextStartedActivityForResult().intent.getAction());
		((EditText) room.findViewById(R.id.input_sms)).setText("再见");
		room.findViewById(R.id.send_sms).performClick();
		assertEquals("再见", poll(heard));

		// the school server keeps what the user sent, newest first, as sent by the user even after others spoke
		String me = "<sender>1001</sender><sendernick>王老师教师(36072201_1001)</sendernick>";
		// Newest first: 再见, the picture, 大家好, then the parent's message. Messages from others do
		// not change the order of the user's own.
		Host.until(() -> records().startsWith("<ChatInfos><ChatInfo>" + me + "<message>再见"));
		String records = records();
		assertTrue(records, records.startsWith("<ChatInfos><ChatInfo>" + me + "<message>再见</message></ChatInfo><ChatInfo>" + me
				+ "<message>" + sent + "</message></ChatInfo><ChatInfo>" + me + "<message>大家好</message></ChatInfo><ChatInfo>"
				+ "<sender>20150011</sender>"));
	}

	/** The room's last four records on the school server, without their times. */
	private static String records() throws Exception {
		// A LinkedHashMap keeps in0, in1 and in2 in insertion order. in2 asks for 4 records.
		HashMap<String, String> query = new LinkedHashMap<String, String>();
		query.put("in0", "36072201");
		query.put("in1", "class1");
		query.put("in2", "4");
		String[] out = new String[1];
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, "getChatRecord", query,
				result -> out[0] = result.getProperty("out").toString());
		Host.until(() -> out[0] != null);
		// Send times differ on every run, so they are removed before comparing.
		return out[0].replaceAll("<sendtime>[^<]*</sendtime>", "");
	}

	private static void assertMessage(ListAdapter list, int i, String nick, String content, boolean mine) {
		Message m = (Message) list.getItem(i);
		assertEquals(nick, m.getNickname());
		assertEquals(content, m.getContent());
		assertEquals(mine, m.isSend());
	}

	private static String poll(BlockingQueue<String> heard) throws Exception {
		// Waits through Host.until rather than a blocking take, and only then returns the head of
		// the queue.
		Host.until(() -> !heard.isEmpty());
		return heard.poll();
	}

}
