package cn.ittiger.im.smack;

import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;

import android.util.Log;

/**
 * Stand-in for the ittiger IM library's SmackManager: the app's XMPP client over Smack 4.1.9. Server from the
 * system properties xmpp.host (127.0.0.1), xmpp.port (5222) and xmpp.domain (localhost); rooms live on
 * conference.&lt;domain&gt;. {@link #connection} is the logged-in connection, null while nobody is logged in.
 */
public class SmackManager {
	private static final String TAG = "SmackManager";
	private static SmackManager instance;
	public static AbstractXMPPConnection connection;

	private final String host = System.getProperty("xmpp.host", "127.0.0.1");
	private final int port = Integer.parseInt(System.getProperty("xmpp.port", "5222"));
	private final String domain = System.getProperty("xmpp.domain", "localhost");

	public static synchronized SmackManager getInstance() {
		if (instance == null) {
			instance = new SmackManager();
		}
		return instance;
	}

	private XMPPTCPConnection newConnection() {
		return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost(host).setPort(port).setServiceName(domain)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
	}

	public boolean login(String user, String pwd) {
		return loginwith(user, pwd, "Smack");
	}

	/** Logs in on a new connection (kept if this user is already logged in); false if the server refuses. */
	public synchronized boolean loginwith(String user, String pwd, String resource) {
		if (connection != null && connection.isAuthenticated()
				&& connection.getUser().startsWith(user.toLowerCase() + "@")) {
			return true;
		}
		logout();
		XMPPTCPConnection conn = newConnection();
		try {
			conn.connect();
			conn.login(user, pwd, resource);
			connection = conn;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "login " + user + ": " + e);
			conn.disconnect();
			return false;
		}
	}

	/** In-band registration on a connection of its own; false if the account exists or the server refuses. */
	public boolean registerUser(String user, String pwd, Map<String, String> attrs) {
		XMPPTCPConnection conn = newConnection();
		try {
			conn.connect();
			AccountManager accounts = AccountManager.getInstance(conn);
			accounts.sensitiveOperationOverInsecureConnection(true);
			accounts.createAccount(user, pwd, attrs);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "register " + user + ": " + e);
			return false;
		} finally {
			conn.disconnect();
		}
	}

	public synchronized void logout() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/** Enters the room, creating it (protected by pwd) if it does not exist; null on failure. */
	public MultiUserChat createChatRoom(String room, String nick, String pwd) {
		return enterRoom(room, nick, pwd, true);
	}

	/** Enters the room, creating an open one if it does not exist; null on failure. */
	public MultiUserChat joinChatRoom(String room, String nick, String pwd) {
		return enterRoom(room, nick, pwd, false);
	}

	private MultiUserChat enterRoom(String room, String nick, String pwd, boolean secret) {
		AbstractXMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			return null;
		}
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(conn)
				.getMultiUserChat(room + "@conference." + domain);
		// the app reads the room's history from the school server, not from the room
		DiscussionHistory history = new DiscussionHistory();
		history.setMaxStanzas(0);
		try {
			if (!muc.isJoined() && muc.createOrJoin(nick, pwd, history, conn.getPacketReplyTimeout())) {
				// a new room stays locked until its owner sends the configuration
				Form form = new Form(DataForm.Type.submit);
				if (secret && pwd != null) {
					form = muc.getConfigurationForm().createAnswerForm();
					form.setAnswer("muc#roomconfig_roomsecret", pwd);
				}
				muc.sendConfigurationForm(form);
			}
			return muc;
		} catch (Exception e) {
			Log.e(TAG, "room " + room + ": " + e);
			return null;
		}
	}
}
