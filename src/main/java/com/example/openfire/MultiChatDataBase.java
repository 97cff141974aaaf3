/*
 * Keeps one user's side of a school group chat. It builds the user's room nickname from saved
 * preferences, joins or creates the XMPP room through SmackManager, and turns live room messages
 * and stored history from a SOAP service into cn.ittiger.im.bean.Message items. All of those items
 * go through messageHandler, which edits the static list and broadcasts each item to
 * MultiChatService.BoardcastAction, so within this file the list only changes on the handler's
 * thread. Sending text or an uploaded picture goes through the room and then insertChatRecord,
 * which reads interWebMsg, so that field must hold the content first. The room, context, list and
 * h_msg are static and shared by every instance, and broadcasting needs the Context constructor to
 * have run.
 */
package com.example.openfire;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.ittiger.im.smack.SmackManager;
import cn.ittiger.im.util.DateUtil;

import com.example.entity.ChatInfo;
import com.example.tab.TabActivity;
import com.example.ultities.ChatInfoParse;
import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.ISApplication;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 多用户 服务 类
 */

public class MultiChatDataBase {
	private String userName;
	// 用户所选的学校id
	private String schoolIDs;
	// 用户ID
	private String userID;
	// 用户昵称
	// 身份的识别 接口
	private String nickName;
	/**
	 * nickName with the suffix new added. It is the nickname used in the room, so live messages
	 * this user sends come back with a from address ending in it.
	 */
	private String nickNamenew;
	private String schoolIP;
	private String datanames;
	/**
	 * The next three fields are filled from nickName: nicknameweb is the whole nickname,
	 * userInfoId is the id between "_" and ")", and nicknamewebzs is the name part before "(".
	 * History records whose sender name matches nicknamewebzs count as this user's own.
	 */
	String nicknameweb;
	String userInfoId;
	String nicknamewebzs;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Sent as the room key by freshrelist, loadChatRecords and insertChatRecord, so setRoomID must
	 * run before any of them.
	 */
	private String roomID;
	/**
	 * Copied into every live message as its photo file. setPic and setPicturePath both write it.
	 */
	private String picturePath;
	/**
	 * Static, so the Context of the most recently built instance is used for every broadcast,
	 * dialog and toast from any instance.
	 */
	static Context context;
	/**
	 * Reused by each insertChatRecord call, which overwrites keys in0 to in4. LinkedHashMap
	 * iterates in insertion order, so the keys come out in that order.
	 */
	final HashMap<String, String> queryMap = new LinkedHashMap<String, String>();
	/**
	 * Content of the last outgoing message. insertChatRecord stores whatever it holds when called,
	 * so it must be set before the send is recorded.
	 */
	String interWebMsg = "";
	private String sendPhotourl = "";
	private static final String functionInsertRecord = "insertChatRecord";
	private static final String functionRecordByStart = "getChatRecordByStart";
	private static final String functionRecords = "getChatRecord";
	Bitmap photoBitmap = null;
	/**
	 * Static, so the last successful join or create replaces the room for every instance. The send
	 * and upload paths read it.
	 */
	public static MultiUserChat chatRooms;
	/**
	 * Set true after a room is joined or created, and after each successful send.
	 */
	public boolean is_send_message = false;
	private cn.ittiger.im.bean.Message getMsg;
	private cn.ittiger.im.bean.Message getWebSerMsg;
	/**
	 * Static message list shared by all instances. messageHandler appends to it, replaces items in
	 * it, or inserts at its front.
	 */
	public static List<cn.ittiger.im.bean.Message> list = new ArrayList<cn.ittiger.im.bean.Message>();

	/**
	 * Scratch fields overwritten for each history record in freshrelist and loadChatRecords. Two
	 * loads running at once would share them.
	 */
	String sendnickWebSer = "";

	String senderWebSer = "";
	String messageWebSer = "";
	String sendtimeWebSer = "";
	String sendnickWSR = "";
	/**
	 * 消息的捕获。即该用户在群组里发的消息
	 */
	private MessageListener messageListener = new MessageListener() {
		@Override
		public void processMessage(final Message message) {
			String from = message.getFrom();
			String msg = message.getBody();
			String senderId = "";
			String userPhoto = "";
			String getphoto = " ";
			
			Log.e("MultiChatDataBase", "消息:"
					+ message.toXML().toString()
							.indexOf("stamp='"));
			String time = "";
			// Without a stamp the message is treated as live, and the current time is used as its
			// time.
			if (message.toXML().toString().indexOf("stamp='") < 0) {// 如果服务器没有发消息过来的时间
				time = DateUtil.formatDatetime(new Date());
				if (from != null) {
					// Example: for nickNamenew "abc教师(12_1001)new" the cut starts at nickName's
					// "(", giving "(12_1001)new". The cut works because both nicknames share the
					// same prefix. A from address such as room@service/abc教师(12_1001)new then ends
					// with that suffix.
					String selfName = nickNamenew;// 昵称
					if (nickNamenew != null && nickNamenew.indexOf("(") > 0) {
						selfName = nickNamenew.substring(nickName.indexOf("("));
					}
					// Own message: the display name is the part of nickName before "(", and
					// senderId is the id between "_" and ")". For abc教师(12_1001) these are abc教师
					// and 1001.
					if (from.equals(nickNamenew) || from.endsWith(selfName)) {// 自己
						Log.e("sinaa processMessage is equalednwith ",
								nickNamenew);
						String nickNa = nickName.substring(0,
								nickName.indexOf("("));
						if (nickNa == null)
							nickNa = userName;
						nicknameweb = nickName.substring(0, nickName.length());
						userInfoId = nickName.substring(
								nickName.indexOf("_") + 1,
								nickName.indexOf(")"));
						senderId = nickName.substring(nickName.indexOf("_") + 1,
								nickName.indexOf(")"));
						// Content containing img[ becomes a type 1 (picture) item. The text
						// between the first "[" and the first "]" becomes its file path, so
						// img[abc] gives abc. Any other content becomes type 0 (text).
						if (msg.contains("img[")) {
							getMsg = new cn.ittiger.im.bean.Message(1, nickNa,
									time, true);
							getphoto = msg.substring(msg.indexOf("[") + 1,
									msg.indexOf("]"));
						} else { // 如果不包含img[，即为文本消息
							getMsg = new cn.ittiger.im.bean.Message(0, nickNa,
									time, true);
						}
						String id = nickName.substring(
								nickName.indexOf("_") + 1,
								nickName.indexOf(")"));
						// The avatar URL depends on id length. A 4-character id gives
						// /photo/teacher/1001.jpg. A 7-character id gives
						// /photo/student/123/1234567.jpg. A longer id uses its first 7 characters,
						// so 123456789 gives /photo/student/123/1234567.jpg. Lengths 5 and 6 leave
						// userPhoto empty.
						if (id.length() == 4) {
							String appip = schoolIP;
							userPhoto = appip + "/data/" + datanames
									+ "/photo/teacher/" + id
									+ ".jpg";
							Log.i("MUteacherurl messagelistene getphotourl",
									userPhoto);
						}
						else if (id.length() >= 7) {
							String appip = schoolIP;
							Log.i("MUjiacurl messagelistene id>-7 ", appip);
							if (id.length() == 7) {
								String threeip = id.substring(0, 3);
								userPhoto = appip + "/data/" + datanames
										+ "/photo/student/" + threeip
										+ "/" + id + ".jpg";
							} else {
								String threeip = id.substring(0, 3);
								String threeipand = id.substring(0, 7);
								userPhoto = appip + "/data/" + datanames
										+ "/photo/student/" + threeip
										+ "/" + threeipand
										+ ".jpg";
							}
						}
					} else {// 其他
						// Someone else's message: the sender's nickname is the text after the last
						// "/" of the from address. An empty nickname becomes 匿名.
						if (from.contains("/")) {
							String[] fromstr2 = from.split("/");
							Log.i("MultiChatActivityfrom", from);
							if (fromstr2.length > 0) {
								String fromstr = fromstr2[fromstr2.length - 1];// sender
								if (fromstr == null || fromstr.equals(""))
									fromstr = "匿名";
								if (fromstr.contains("(")) {
									String nickstring = fromstr.substring(0,
											fromstr.indexOf("("));
									nicknameweb = nickName.substring(0,
											nickName.length());
									Log.e("MultiChatDataBase", "from:" + from);
									// Here senderId is cut from the whole from address between "("
									// and ")". For a nickname like x(12_2001) that gives 12_2001,
									// which includes the school id, unlike the own-message branch.
									senderId = from.substring(from.indexOf("(") + 1,
											from.indexOf(")"));
									if (msg.contains("img[")) {
										getMsg = new cn.ittiger.im.bean.Message(
												1,
												nickstring, time, false);
										getphoto = msg.substring(
												msg.indexOf("[") + 1,
												msg.indexOf("]"));
									} else { // 如果不包含img[，即为文本消息
										getMsg = new cn.ittiger.im.bean.Message(
												0,
												nickstring, time, false);
									}
									// The avatar id is the part between "_" and ")". The same
									// length rules as for own messages apply: 4 means teacher, 7
									// or more means student.
									String otherphotoid = fromstr.substring(
											fromstr.indexOf("_") + 1,
											fromstr.indexOf(")"));
									if (otherphotoid.length() == 4) {
										String appip = schoolIP;
										Log.i("====MUITICHATACTIVITY appip",
												appip);
										userPhoto = appip + "/data/" + datanames
												+ "/photo/teacher/"
												+ otherphotoid + ".jpg";
										Log.i("MUITICHATACTIVITY getphotourl",
												userPhoto);
									}
									if (otherphotoid.length() >= 7) {
										String appip = schoolIP;
										Log.i("====MUITICHATACTIVITY appip",
												appip);
										if (otherphotoid.length() == 7) {
											String threeip = otherphotoid
													.substring(0, 3);
											userPhoto = appip
													+ "/data/"
													+ datanames
													+ "/photo/student/"
													+ threeip
													+ "/"
													+ otherphotoid
													+ ".jpg";
										} else {
											String threeip = otherphotoid
													.substring(0, 3);
											String threeipand = otherphotoid
													.substring(0, 7);
											userPhoto = appip
													+ "/data/"
													+ datanames
													+ "/photo/student/"
													+ threeip
													+ "/"
													+ threeipand
													+ ".jpg";
										}
										Log.i("MUjiacurl messagelistene >= 7 other ",
												userPhoto);
									} else {
										Log.i("MultiChatA getPhotoTeacherUrl ",
												otherphotoid);
									}
								} else {
									// A nickname with no "(" always makes a text item stamped with
									// the current time, and the whole nickname is used as the
									// display name.
									getMsg = new cn.ittiger.im.bean.Message(0,
											fromstr, DateUtil
													.formatDatetime(new Date()),
											false);
									// If there is no ")", the id stays empty, which matches
									// neither avatar length, so no avatar URL is built.
									String otherphotoid = fromstr.indexOf(")") < 0 ? "" : fromstr.substring(
											fromstr.indexOf("_") + 1,
											fromstr.indexOf(")"));
									if (otherphotoid.length() == 4) {
										String appip = schoolIP;
										Log.i("====MUITICHATACTIVITY appip",
												appip);
										userPhoto = appip + "/data/" + datanames
												+ "/photo/teacher/"
												+ otherphotoid + ".jpg";
										Log.i("MUITICHATACTIVITY getphotourl",
												userPhoto);
										Log.i("MUjiacurl messagelistene =4d other ",
												userPhoto);
									}
									if (otherphotoid.length() >= 7) {
										String appip = schoolIP;
										Log.i("====MUITICHATACTIVITY appip",
												appip);
										if (otherphotoid.length() == 7) {
											String threeip = otherphotoid
													.substring(0, 3);
											userPhoto = appip
													+ "/data/"
													+ datanames
													+ "/photo/student/"
													+ threeip
													+ "/"
													+ otherphotoid
													+ ".jpg";
										} else {
											String threeip = otherphotoid
													.substring(0, 3);
											String threeipand = otherphotoid
													.substring(0, 7);
											userPhoto = appip
													+ "/data/"
													+ datanames
													+ "/photo/student/"
													+ threeip
													+ "/"
													+ threeipand
													+ ".jpg";
										}
										Log.i("MUjiacurl messagelistene >= 7 other ",
												userPhoto);
									} else {
										Log.i("MultiChatA otherphotsid",otherphotoid);
									}
								}
							} else {
								// A from address with no "/" (or one that splits into nothing)
								// becomes a text item named by the whole address.
								getMsg = new cn.ittiger.im.bean.Message(0,
										from, time, false);
							}
						} else {
							getMsg = new cn.ittiger.im.bean.Message(0, from,
									time, false);
						}

					} // 其他人发的消息

					// Fields shared by every branch are set after the item is built. Load state 0
					// and the picture path from setPic apply to every live item.
					getMsg.setPhotoFile(picturePath);
					getMsg.setContent(msg);
					getMsg.setFilePath(getphoto);// 图片生效
					getMsg.setUserPhoto(userPhoto);
					getMsg.setLoadState(0);
					Log.e("sinaa messlistener senderId", senderId);
					getMsg.setSenderId(senderId);// 用户ID或唯一标识符

					Log.e("guggle", "消息发送了   11111111:" + is_send_message);
					// Queues the item to messageHandler's thread instead of touching the list from
					// the thread Smack delivers messages on. Code 2 replaces an equal item already
					// in the list, or else appends it.
					messageHandler.obtainMessage(2, getMsg)
							.sendToTarget();
					Log.e("guggle", "消息发送了  finish:" + is_send_message);
				}
			} else {
				// The cut starts 7 characters after "stamp='" and ends 6 characters after the
				// index of "+00:00'", so it keeps the offset text but drops the closing quote. If
				// parsing fails, the stack trace is printed and time keeps the raw text.
				time = message
						.toXML()
						.toString()
						.substring(
								message.toXML().toString().indexOf("stamp='") + 7,
								message.toXML().toString()
										.indexOf("+00:00'") + 6);
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Date putTime;
				try {
					putTime = sdf1.parse(time);
					time = DateUtil.formatDatetime(putTime);// 解析时间
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this instance, so
	 * instances must be built on a thread that has one. Code 1 appends, 2 appends or replaces, and
	 * any other code inserts at the front. Each case then broadcasts the item with its code.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Log.e("MultiChatDataBase", "case " + msg.what + ":"
						+ msg.obj);
				list.add((cn.ittiger.im.bean.Message) msg.obj);
				MultiChatDataBase.this.SendBoardcast((cn.ittiger.im.bean.Message) msg.obj,
						msg.what);
			} else if (msg.what == 2) {
				// indexOf finds an existing item by equals. An item found there is replaced in
				// place, so reposting an item only updates it.
				int idx = list.indexOf(msg.obj);
				Log.e("MultiChatDataBase", "case " + msg.what + ":"
						+ msg.obj);
				if (idx < 0) {
					list.add((cn.ittiger.im.bean.Message) msg.obj);
				} else {
					list.set(idx, (cn.ittiger.im.bean.Message) msg.obj);
				}

				MultiChatDataBase.this.SendBoardcast((cn.ittiger.im.bean.Message) msg.obj,
						msg.what);
			} else {
				// Any other code, such as 3 from freshrelist, puts the item at index 0. Older
				// history fetched on refresh therefore goes above the current items, and the code
				// 3 is sent along with it.
				Log.e("MultiChatDataBase", "case 3:"
						+ msg.obj);
				list.add(0, (cn.ittiger.im.bean.Message) msg.obj);
				MultiChatDataBase.this.SendBoardcast((cn.ittiger.im.bean.Message) msg.obj,
						3);
			}

		}
	};

	/**
	 * Reads no preferences, so the nickname and id fields stay null. The static context keeps
	 * whatever an earlier instance set.
	 */
	MultiChatDataBase() {
	}

	/**
	 * Stores the context statically, reads the school, user, data name and server address from the
	 * config preferences, and builds the room nicknames from them.
	 */
	MultiChatDataBase(Context context) {

		this.context = context;
		preferences = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		editor = preferences.edit();

		// 用户所选的学校id
		schoolIDs = preferences.getString("schoolID", "");
		// 用户ID
		userID = preferences.getString("userID", "");
		// 用户昵称
		userName = preferences.getString("userName", "");

		datanames = preferences.getString("dataname", "");
		schoolIP = preferences.getString("schoolIP", "");
		Log.e("guggle", "进入了multichatadabase");

		// Builds nickName as name, role suffix, then (schoolID_userID). With userName abc, school
		// 12 and a 4-character id 1001, nickName is abc教师(12_1001) and nickNamenew adds new. The
		// role word is added only when the name lacks it.
		if (userID != null) {
			if (userID.length() == 4) {
				if (userName != null && userName.indexOf("教师") == -1) {
					nickName = userName + "教师" + "(" + schoolIDs + "_" + userID
							+ ")";// 判定是老师登陆
					nickNamenew = userName + "教师" + "(" + schoolIDs + "_"
							+ userID + ")new";// 判定是老师登陆
				} else {
					nickName = userName + "(" + schoolIDs + "_" + userID + ")";
					nickNamenew = userName + "(" + schoolIDs + "_" + userID
							+ ")new";
				}
			} else if (userID.length() > 7) {
				if (userName != null && userName.indexOf("家长") == -1) {
					nickName = userName + "家长" + "(" + schoolIDs + "_" + userID
							+ ")";
					nickNamenew = userName + "家长" + "(" + schoolIDs + "_"
							+ userID + ")new";
				} else {
					nickName = userName + "(" + schoolIDs + "_" + userID + ")";
					nickNamenew = userName + "(" + schoolIDs + "_" + userID
							+ ")new";
				}
			} else {
				nickName = userName + "(" + schoolIDs + "_" + userID + ")";
				nickNamenew = userName + "(" + schoolIDs + "_" + userID
						+ ")new";
			}
		} else {
			nickName = userName + "(" + schoolIDs + "_" + userID + ")";
			nickNamenew = userName + "(" + schoolIDs + "_" + userID + ")new";
		}

		// Nicknames built above always contain "_", so the else branch is reached only if that
		// format changes. The id and the name part are cut here for insertChatRecord and for
		// matching history records.
		if (nickName.contains("_")) {
			userInfoId = nickName.substring(nickName.indexOf("_") + 1,
					nickName.indexOf(")"));
			nicknamewebzs = nickName.substring(0, nickName.indexOf("("));
		} else {
			Log.e("xzxzmultiexception nickname ", nickName);
			userInfoId = preferences.getString("userID", "");
			nicknamewebzs = nickName;
		}
	}

	/**
	 * 记录照片地址
	 * 
	 * @param pic
	 */
	public void setPic(String pic) {
		this.picturePath = pic;
	}

	/**
	 * @return the roomID
	 */
	public String getRoomID() {
		return roomID;
	}

	/**
	 * @param roomID
	 *            the roomID to set
	 */
	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

	/**
	 * @return the picturePath
	 */
	public String getPicturePath() {
		return picturePath;
	}

	/**
	 * @param picturePath
	 *            the picturePath to set
	 */
	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	/**
	 * 
	 * 根据房间名 加入 房间
	 * 
	 * @param ROOM_NAME
	 *            房间名
	 */
	public void JoinChatRoom(final String ROOM_NAME) {
		// Does nothing if either the room name or nickNamenew is null. Otherwise it joins the room
		// on a background thread and handles the result on the main thread.
		if (nickNamenew != null && ROOM_NAME != null) {
			new AsyncTask<String, Integer, MultiUserChat>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				protected MultiUserChat doInBackground(String... parm) {
					Log.e("MultiChatDataBAse", " JoinChatRoom doInBackground nickNamenew:" + nickNamenew + "/ROOM_NAME:" + ROOM_NAME);
					// Runs off the main thread because joining waits on the network. A failed join
					// arrives in onPostExecute as a null room.
					MultiUserChat chatRoom = SmackManager
							.getInstance()
							.joinChatRoom(ROOM_NAME, nickNamenew, "ROOM_PASSWORD");
					Log.e("MultiChatDataBAse", "chatRoom:" + chatRoom);
					return chatRoom;
				}

				// Publishes the room statically and attaches the message listener only when the
				// join succeeded. The onAutoRefresh broadcast is sent either way, so the activity
				// refreshes even after a failure.
				protected void onPostExecute(MultiUserChat chatRoom) {
					Log.e("MultiChatDataBAse onPostExecute", "chatRoom:" + chatRoom);
					chatRooms = chatRoom;
					if (chatRooms != null) {
						is_send_message = true;
						// 添加消息监听器
						chatRooms.addMessageListener(messageListener);
					}
					Intent intent = new Intent();
					intent.putExtra("tag", "onAutoRefresh");
					intent.setAction(MultiChatActivity.BoardCastAction);
					intent.setPackage(MultiChatDataBase.context.getPackageName());
					MultiChatDataBase.context.sendBroadcast(intent);
				}
			}.execute();
		}

	}

	/**
	 * 
	 * 根据房间名 创建 房间
	 * 
	 * @param ROOM_NAME
	 *            房间名
	 */
	public void CreateChatRoom(final String ROOM_NAME) {
		// Same flow as JoinChatRoom, except the room is created with this nickname instead of
		// joined.
		if (nickNamenew != null && ROOM_NAME != null) {
			new AsyncTask<String, Integer, MultiUserChat>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				protected MultiUserChat doInBackground(String... parm) {
					MultiUserChat chatRoom = SmackManager
							.getInstance()
							.createChatRoom(ROOM_NAME, nickNamenew, "ROOM_PASSWORD");
					return chatRoom;
				}

				protected void onPostExecute(MultiUserChat chatRoom) {
					chatRooms = chatRoom;
					if (chatRooms != null) {
						is_send_message = true;
						// 添加消息监听器
						chatRooms.addMessageListener(messageListener);
					}
					Intent intent = new Intent();
					intent.putExtra("tag", "onAutoRefresh");
					intent.setAction(MultiChatActivity.BoardCastAction);
					intent.setPackage(MultiChatDataBase.context.getPackageName());
					MultiChatDataBase.context.sendBroadcast(intent);
				}
			}.execute();
		}

	}
	/** 刷新时 获取数据库中 聊天记录的方法
	 * @param start  获取聊天记录的数量
	 */
	public void freshrelist(final String start) {
		// Fetches history from getChatRecordByStart with the school, the room and the start value.
		// Each record is converted and posted with code 3 so it is put at the front of the list.
		// Empty replies, error replies and parse failures each broadcast the failure tag.
		Log.e("MultiChatDataBase", "freshrelist");
		HashMap<String, String> chatInfoMapF = new LinkedHashMap<String, String>();
		chatInfoMapF.put("in0", schoolIDs);// 学校ID
		chatInfoMapF.put("in1", roomID);// 标识群组
		chatInfoMapF.put("in2", start);// 第一次读多少
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL,
				functionRecordByStart, chatInfoMapF,
				new WebServiceUtils.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null && !result.toString().equals("")) {
							String soapResult = result.getProperty("out")
									.toString();
							Log.e("MultiChatDataBase", "soapResult:" + soapResult);
							// A reply whose out text contains 错误 counts as a failure. Any other
							// reply is parsed into chatInfo.
							if (!soapResult.contains("错误")) {
								parseChatInfo(result);// 储存聊天记录的list
								String websergetphotourl = "";
								if (chatInfo != null) {
									// Iterates from the first record to the last. Since each one
									// is inserted at index 0, the last record processed ends up
									// first in the list.
									for (int i = 0; i <= chatInfo.size() - 1; i++) {
										senderWebSer = chatInfo.get(i)
												.getSender();// 发送者的ID
										sendnickWebSer = chatInfo.get(i)
												.getSendernick();// 本次发送的名字
										messageWebSer = chatInfo.get(i)
												.getMessage();// 内容
										sendtimeWebSer = chatInfo.get(i)
												.getSendtime();// 消息的发送时间
										chatinfoPhoto = null;
										websergetphotourl = "";

										// The display name is the sender nickname up to "(", for
										// example x(12_2001) gives x. A null nickname shows as 匿名,
										// and a null message shows as 未知消息.
										if (sendnickWebSer == null) {
											sendnickWSR = "匿名";
										} else if (sendnickWebSer.contains("(")) {
											Log.e("MultiChatActivitysend",
													sendnickWebSer);
											sendnickWSR = sendnickWebSer
													.substring(
															0,
															sendnickWebSer
																	.indexOf("("));
										} else {
											sendnickWSR = sendnickWebSer;
										}

										if (messageWebSer == null) {
											messageWebSer = "未知消息";
										}
										// Records whose display name equals, or ends with, this
										// user's name part are treated as this user's own. That
										// sets the item's own-message flag and uses this user's id
										// for the avatar.
										if (!sendnickWSR
												.equals(nicknamewebzs)
												&& !sendnickWSR
														.endsWith(nicknamewebzs)) {
											if (messageWebSer
													.contains("img[")) {
												getWebSerMsg = new cn.ittiger.im.bean.Message(
														1,
														sendnickWSR,
														sendtimeWebSer,
														false);
												chatinfoPhoto = messageWebSer
														.substring(
																messageWebSer
																		.indexOf("[") + 1,
																messageWebSer
																		.indexOf("]"));
												Log.i(
														"++++getphoto ",
														chatinfoPhoto);
											} else { // 如果不包含img[，即为文本消息
												getWebSerMsg = new cn.ittiger.im.bean.Message(
														0,
														sendnickWSR,
														sendtimeWebSer, false);
											}
											// For other senders, the avatar URL comes from the
											// record's sender id using the same rules as live
											// messages: 4 characters means teacher, 7 means
											// student/first3/id.jpg, and longer means
											// student/first3/first7.jpg.
											String appip = schoolIP;
											if (senderWebSer != null) {
												if (senderWebSer.length() == 4) {
													websergetphotourl = appip
															+ "/data/"
															+ datanames
															+ "/photo/teacher/"
															+ senderWebSer
															+ ".jpg";
												} else if (senderWebSer
														.length() == 7) {
													String threeip = senderWebSer
															.substring(0, 3);
													websergetphotourl = appip
															+ "/data/"
															+ datanames
															+ "/photo/student/"
															+ threeip
															+ "/"
															+ senderWebSer
															+ ".jpg";
												} else if (senderWebSer
														.length() > 7) {
													String threeip = senderWebSer
															.substring(0, 3);
													String threeipand = senderWebSer
															.substring(0, 7);
													websergetphotourl = appip
															+ "/data/"
															+ datanames
															+ "/photo/student/"
															+ threeip
															+ "/"
															+ threeipand
															+ ".jpg";
												}
											}
											Log.e("guggle", "头像的url是---"
													+ websergetphotourl);
										} else {
											int lgth = chatInfo
													.size(); // 得到记录的条数
											String sendtime1 = chatInfo.get(0)
													.getSendtime();
											if (messageWebSer
													.contains("img[")) {
												getWebSerMsg = new cn.ittiger.im.bean.Message(
														1,
														sendnickWSR,
														sendtimeWebSer, true);
												chatinfoPhoto = messageWebSer
														.substring(
																messageWebSer
																		.indexOf("[") + 1,
																messageWebSer
																		.indexOf("]"));
												Log.i(
														"++++getphoto  ",
														chatinfoPhoto);
											} else { // 如果不包含img[，即为文本消息
												getWebSerMsg = new cn.ittiger.im.bean.Message(
														0,
														sendnickWSR,
														sendtimeWebSer, true);
											}

											// For own records, the avatar comes from this user's
											// id inside nickName, not from the record.
											String id = nickName.substring(
													nickName.indexOf("_") + 1,
													nickName.indexOf(")"));
											String appip = schoolIP;
											if (id != null) {
												if (id.length() == 4) {
													websergetphotourl = appip
															+ "/data/"
															+ datanames
															+ "/photo/teacher/"
															+ id
															+ ".jpg";
												} else if (id.length() == 7) {
													String threeip = id
															.substring(0, 3);
													websergetphotourl = appip
															+ "/data/"
															+ datanames
															+ "/photo/student/"
															+ threeip
															+ "/" + id
															+ ".jpg";
												} else if (id.length() > 7) {
													String threeip = id
															.substring(0, 3);
													String threeipand = id
															.substring(0, 7);
													websergetphotourl = appip
															+ "/data/"
															+ datanames
															+ "/photo/student/"
															+ threeip
															+ "/" + threeipand
															+ ".jpg";
												}
											}

											Log.e("guggle", "头像的url是---"
													+ websergetphotourl);
										}
										DateUtil dateUtil = new DateUtil();
										Date datex = new Date();
										String current = dateUtil
												.formatDateTimen(datex);
										int pd = current
												.compareTo(sendtimeWebSer);
										getWebSerMsg
												.setUserPhoto(websergetphotourl);
										getWebSerMsg
												.setContent(messageWebSer);
										getWebSerMsg.setFilePath(chatinfoPhoto);
										getWebSerMsg
												.setDatetime(sendtimeWebSer);
										// Unlike loadChatRecords, senderId here gets the full
										// sender nickname instead of the sender id.
										getWebSerMsg
												.setSenderId(sendnickWebSer);

										messageHandler.obtainMessage(
												3,
												getWebSerMsg).sendToTarget();
									}
								} else {
									SendBoardcast_fail();
								}
							} else {
								SendBoardcast_fail();
							}
						} else {
							SendBoardcast_fail();
							Toast.makeText(ISApplication.getContextObject(),
									"网络不给力，请检查网络设置", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
	/**
	 *刷新时 获取数据库中 聊天记录的方法
	 * @param count 第一次获取聊天记录的数量
	 */
	public void loadChatRecords(final String count) {
		// Fetches the latest records from getChatRecord with the school, the room and the count.
		// Each record is converted and posted with code 2, so it is appended, or it replaces an
		// equal item already present.
		HashMap<String, String> chatInfoMap = new LinkedHashMap<String, String>();
		chatInfoMap.put("in0", schoolIDs);// 学校ID
		chatInfoMap.put("in1", roomID);// 房间名，用来识别群组的标志
		chatInfoMap.put("in2", count);
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL,
				functionRecords, chatInfoMap,
				new WebServiceUtils.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null && !result.toString().equals("")) {
							String partition = result.getProperty("out")
									.toString();
							// An error reply is dropped without a broadcast. Only an empty or null
							// reply reaches the retry dialog below.
							if (!partition.contains("错误")) {
								parseChatInfo(result);
								Log.e("xzxz passionf1", result.toString());
								if (chatInfo != null) {
									Log.e("xzxz passionf2", chatInfo.toString());
									// Walks the records from last to first, so they are appended
									// to the list in reverse of the order the service returned
									// them.
									for (int i = chatInfo.size() - 1; i >= 0; i--) {
										Log.e("xzxz passionf",
												"intofor each size() of name");
										senderWebSer = chatInfo.get(i)
												.getSender();
										sendnickWebSer = chatInfo.get(i)
												.getSendernick();
										messageWebSer = chatInfo.get(i)
												.getMessage();
										sendtimeWebSer = chatInfo.get(i)
												.getSendtime();
										chatinfoPhoto = null;
										photoWebSer = "";

										if (sendnickWebSer == null) {
											sendnickWSR = "匿名";
										} else if (sendnickWebSer.contains("(")) {
											Log.e("MultiChatActivitysendcxun",
													sendnickWebSer);
											sendnickWSR = sendnickWebSer
													.substring(
															0,
															sendnickWebSer
																	.indexOf("("));
										} else {
											sendnickWSR = sendnickWebSer;
										}
										// A null message body is shown as 呵呵 here, while
										// freshrelist uses 未知消息.
										if (messageWebSer == null) {
											messageWebSer = "呵呵";
										}
										Log.e("messageWebSerInitsendnickWSR",
												sendnickWSR);
										if (!sendnickWSR
												.equals(nicknamewebzs)
												&& !sendnickWSR
														.endsWith(nicknamewebzs)) {
											if (messageWebSer
													.contains("img[")) {
												getWebSerMsg = new cn.ittiger.im.bean.Message(
														1,
														sendnickWSR,
														sendtimeWebSer,
														false);
												chatinfoPhoto = messageWebSer
														.substring(
																messageWebSer
																		.indexOf("[") + 1,
																messageWebSer
																		.indexOf("]"));
												Log.i(
														"++++getphoto ",
														chatinfoPhoto);
											} else { // 如果不包含img[，即为文本消息
												getWebSerMsg = new cn.ittiger.im.bean.Message(
														0,
														sendnickWSR,
														sendtimeWebSer,
														false);
											}

											// The avatar rules match the live path. A sender id of
											// length 5 or 6 leaves photoWebSer empty, and the else
											// branch only logs.
											if (senderWebSer.length() == 4) {
												String appip = schoolIP;
												Log.i("====MUITICHATACTIVITY appip",
														appip);
												Log.i("====MUITICHATACTIVITY appip",
														appip);
												photoWebSer = appip
														+ "/data/"
														+ datanames
														+ "/photo/teacher/"
														+ senderWebSer
														+ ".jpg";
												Log.i("MUITICHATACTIVITY teachers getwebsermessinfo 2",
														photoWebSer);
											}
											if (senderWebSer.length() >= 7) {
												String appip = schoolIP;
												if (senderWebSer.length() == 7) {
													String threeip = senderWebSer
															.substring(0, 3);
													photoWebSer = appip
															+ "/data/"
															+ datanames
															+ "/photo/student/"
															+ threeip
															+ "/"
															+ senderWebSer
															+ ".jpg";
													Log.i("MUITICHATACTIVITY idlength7 getwebsermessinfo4",
															photoWebSer);
												} else {
													String threeip = senderWebSer
															.substring(0, 3);
													String threeipand = senderWebSer
															.substring(0, 7);
													photoWebSer = appip
															+ "/data/"
															+ datanames
															+ "/photo/student/"
															+ threeip
															+ "/"
															+ threeipand
															+ ".jpg";
													Log.i("MUITICHATACTIVITY idlength8f getwebsermessinfo4",
															photoWebSer);
												}
											} else {
												Log.i("MultiChatA getPhotoTeacherUrl ",
														senderWebSer);
											}
										} else {
											int lgth = chatInfo
													.size(); // 得到记录的条数
											String sendtime1 = chatInfo.get(0)
													.getSendtime();
											if (messageWebSer
													.contains("img[")) {
												getWebSerMsg = new cn.ittiger.im.bean.Message(
														1,
														sendnickWSR,
														sendtimeWebSer, true);
												chatinfoPhoto = messageWebSer
														.substring(
																messageWebSer
																		.indexOf("[") + 1,
																messageWebSer
																		.indexOf("]"));
											} else { // 如果不包含img[，即为文本消息
												getWebSerMsg = new cn.ittiger.im.bean.Message(
														0,
														sendnickWSR,
														sendtimeWebSer, true);
											}

											// Own records take their id from the sender nickname
											// between "_" and ")". If that cut throws, the id
											// stays empty.
											String passidString = "";
											try {
												passidString = sendnickWebSer
														.substring(
																sendnickWebSer
																		.indexOf("_") + 1,
																sendnickWebSer
																		.indexOf(")"));
											} catch (Exception e) {
												Log.i("devlog205",
														e.toString());
											}

											// An id of 4 or fewer characters, including an empty
											// one, takes the teacher path. An empty id therefore
											// gives a file name of just .jpg.
											if (passidString.length() <= 4) {
												String appip = schoolIP;
												Log.i("MUITICHATACTIVITY appip getwebsermessinfo1",
														appip);
												Log.i("MUITICHATACTIVITY appip",
														appip);
												photoWebSer = appip
														+ "/data/"
														+ datanames
														+ "/photo/teacher/"
														+ passidString
														+ ".jpg";
												Log.i("MUITICHATACTIVITY teachers getwebsermessinfo1 ",
														photoWebSer);
											} else if (passidString.length() >= 7) {
												String appip = schoolIP;
												Log.i("====MUITICHATACTIVITY appipgetwebsermessinfo11",
														appip);
												if (passidString.length() == 7) {
													String threeip = passidString
															.substring(0, 3);
													photoWebSer = appip
															+ "/data/"
															+ datanames
															+ "/photo/student/"
															+ threeip
															+ "/"
															+ passidString
															+ ".jpg";
													Log.i("MUITICHATACTIVITY idlength7 getwebsermessinfo3 ",
															photoWebSer);
												} else {
													String threeip = passidString
															.substring(0, 3);
													String threeipand = passidString
															.substring(0, 7);
													photoWebSer = appip
															+ "/data/"
															+ datanames
															+ "/photo/student/"
															+ threeip
															+ "/"
															+ threeipand
															+ ".jpg";
													Log.i("MUITICHATACTIVITY idlength8 getwebsermessinfo3",
															photoWebSer);
												}
											} else {
												Log.i("MultiChatA getPhotoTeacherURL",
														passidString);
											}
										}
										DateUtil dateUtil = new DateUtil();
										Date datex = new Date();
										String current = dateUtil
												.formatDateTimen(datex);
										int pd = current
												.compareTo(sendtimeWebSer);
										getWebSerMsg
												.setUserPhoto(photoWebSer);
										getWebSerMsg
												.setContent(messageWebSer);
										getWebSerMsg.setFilePath(chatinfoPhoto);
										getWebSerMsg
												.setDatetime(sendtimeWebSer);
										getWebSerMsg
												.setSenderId(senderWebSer);
										// Code 2 makes messageHandler replace a matching item, so
										// reloading the same records updates them instead of
										// duplicating them.
										messageHandler.obtainMessage(
												2,
												getWebSerMsg).sendToTarget();
									}
								}
							}
						} else {
							// Offers to fetch again. Choosing yes calls loadChatRecords with count
							// 0, and choosing no does nothing.
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("是否从新获取数据？")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													loadChatRecords("0");
												}
											})
									.setNegativeButton(
											"否",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						}
					}
				});
	}

	/** 解析webservice传递回来的聊天信息的xml*/
	private List<ChatInfo> chatInfo = new ArrayList<ChatInfo>();
	/**
	 * Replaces the shared chatInfo list with the records parsed from the out property.
	 * readChatInfo returns null on any parse error, and the callers check for that. If the
	 * encoding step fails, chatInfo keeps its previous records.
	 */
	private void parseChatInfo(SoapObject result) {
		String soapResult = result.getProperty("out").toString();
		try {
			InputStream soapStreamResult = new ByteArrayInputStream(
					soapResult.getBytes("UTF-8"));
			chatInfo = readChatInfo(soapStreamResult);
		} catch (UnsupportedEncodingException e) {
			Log.e("xzxz parchatinfo EncodingException", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 读取聊天信息
	 */
	public static List<ChatInfo> readChatInfo(InputStream inStream) {
		// Parses chat records from the stream with SAX and ChatInfoParse, and returns the
		// handler's list. Any exception is logged and turns the result into null.
		List<ChatInfo> list;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Turning off external general and parameter entities stops the parser from pulling in
			// outside content. A parser that rejects either feature throws, and the empty catch
			// lets parsing go on with its default settings.
			try {
				// 禁止解析外部实体
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser saxParser = spf.newSAXParser();
			ChatInfoParse chatP = new ChatInfoParse();
			saxParser.parse(inStream, chatP);
			inStream.close();
			list = chatP.getchatInfos();
		} catch (Exception e) {
			Log.e("xzxz readChatInfo exceptioninfo", e.toString());
			list = null;
			e.printStackTrace();

		}
		return list;
	}

	/** 存储从后台线程中发回来的值 */
	public static android.os.Message h_msg;

	/** 设定从后台线程中发回来的值 */
	private static void SetHMessage(android.os.Message msg) {
		// Stores an android.os.Message in the static h_msg, which GetHMessage later reads.
		Log.e("MultiChatDataBase", "(set)msg:" + msg);
		h_msg = msg;
		Log.e("MultiChatDataBase", "(set)h_msg.obj:" + h_msg.obj);
	}

	/** 提取从后台线程中发回来的值 */
	public cn.ittiger.im.bean.Message GetHMessage() {
		// Requires h_msg to have been set by SetHMessage first. Otherwise dereferencing it throws
		// NullPointerException.
		Log.e("MultiChatDataBase", "(get)h_msg.obj:" + h_msg.obj);
		return (cn.ittiger.im.bean.Message) h_msg.obj;
	}

	/**
	 * Sends the item, its handler code under the key witch, and the update tag to
	 * MultiChatService.BoardcastAction. setPackage limits delivery to receivers in this app's own
	 * package.
	 */
	private void SendBoardcast(cn.ittiger.im.bean.Message items, int i) {
		Intent intent = new Intent();
		intent.putExtra("item", items);
		intent.putExtra("witch", i);
		intent.putExtra("tag", "MultiChatService_update");
		intent.setAction(MultiChatService.BoardcastAction);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Carries only the failure tag. Receivers can tell it from an update by the tag value.
	 */
	private void SendBoardcast_fail() {
		Intent intent = new Intent();
		intent.putExtra("tag", "MultiChatService_update_fail");
		intent.setAction(MultiChatService.BoardcastAction);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** 根据房间名 加入 房间时 ，将本角色的相关信息 加入到 webService 中 */
	public void InsertChatRoom(final String ROOM_NAME) {
		// Registers this user in the room with insertChatLogin, then joins the room if the reply
		// is not an error.
		HashMap<String, String> interloginMap = new LinkedHashMap<String, String>();
		interloginMap.put("in0", schoolIDs);// 学校ID
		interloginMap.put("in1", ROOM_NAME);// 房间名
		interloginMap.put("in2", userID);// 用户ID
		Log.e("guggle", "InsertChatRoom调用了!!!参数是"+schoolIDs+"-"+ROOM_NAME+"-"+userID);
		// Waits 1000 ms before calling the service. new Handler() binds to the calling thread's
		// Looper, so this method must be called on a thread that has one.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL,
						 "insertChatLogin", interloginMap,
							new WebServiceUtils.WebServiceCallBack() {

								@Override
								public void callBack(
										SoapObject result) {

									// A null result becomes an empty string, which contains no 错误,
									// so the join still goes ahead. Only an explicit error reply
									// stops it and shows the dialog.
									String partition = result == null ? "" : result
											.getProperty("out")
											.toString();

									if (!partition
											.contains("错误")) {
										Log.e("!!!!!!!chatLoginMap !!!!!",
														" no error ");

										JoinChatRoom(ROOM_NAME);
									} else {
										Log.e("!!!!!!!chatLoginMap !!!!!",
														" error into callback method ");
										AlertDialog.Builder alert = new AlertDialog.Builder(
												context);
										alert.setTitle(R.string.alert);
										alert.setMessage("加入聊天室失败，请重新尝试！");
										alert.setCancelable(false);
										alert.setPositiveButton(
												R.string.confirm,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												});
										alert.setCancelable(false);
										alert.create().show();
									}
								}
							});
			}
		}, 1000);
	}
	
  /** 调用安卓端 api 上传文件时 执行此方法*/
	public void uploadPicture(String path) {
		// 上传文件到学校服务器上
		String url = schoolIP + "/data/phone/uploadOpenfireImage.json";
		// Posts the file as a multipart field named file to the school server's upload endpoint.
		// If the file does not exist, the FileNotFoundException from param.put stops the request
		// and is only printed.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		try {
			param.put("file", new File(path));
			httpClient.post(url, param, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.e("intouploadfile!!!!! onsuccess", content);
					Log.e("ck", "success>" + content);
					JSONObject jsonObj;
					try {
						// The reply must be JSON with a url field. A missing field throws
						// JSONException, which is logged, and no message is sent.
						jsonObj = new JSONObject(content);
						String finalurl = jsonObj.getString("url");

						Log.i("intouploadfile!!!!!  final", finalurl);
						if (finalurl != null) {
							// 获得返回的路径，发送路径至openfire
							sendPhotourl = schoolIP + finalurl;
							try {
								interWebMsg = "img[" + sendPhotourl + "]";
								// interWebMsg is set before sending so that insertChatRecord
								// stores the same img[...] text. If sending throws, for example
								// with no room joined, the record is not inserted.
								chatRooms.sendMessage("img["
										+ sendPhotourl + "]");
								insertChatRecord();
							} catch (Exception ex) {
								Log.e("sendMessageEception", ex.toString());
								ex.printStackTrace();
							}
						}
					} catch (JSONException e2) {
						Log.i("intouploadfile!!!!! ", "jsonexception ");
						e2.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(context, "加载失败！", 1000).show();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**@param image_url 发送图片到服务器上
	 * */
	private void uploadfilePhoto(String image_url) {
		// Uploads to the address built from TabActivity.schoolIPs, not schoolIP. It only shows a
		// toast on success or failure and sends nothing to the room.
		HttpUtils httpUtils = new HttpUtils();
		String URL = TabActivity.schoolIPs + "/data/phone/uploadOpenfireImage.json";
		com.lidroid.xutils.http.RequestParams paramss = new com.lidroid.xutils.http.RequestParams();
		paramss.addBodyParameter("file", new File(image_url));
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, paramss,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						Toast.makeText(context,
								"上传失败，检查一下服务器地址是否正确", Toast.LENGTH_SHORT)
								.show();
						Log.i("MainActivity", e.getExceptionCode() + "=====" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(ISApplication.getContextObject(),
								"上传成功，马上去服务器看看吧！", Toast.LENGTH_SHORT).show();
						Log.i("MainActivity", "====upload_error====="
								+ responseInfo.result);
					}
				});
	}

	/**
	 * Counts resends by insertChatRecord for the current record. It is reset to 0 on success or
	 * once the limit is reached.
	 */
	private int retries;

	/** 插入聊天记录到数据库，失败时最多重试3次 */
	public void insertChatRecord() {
		// Stores the school, user id, room, full nickname and interWebMsg through
		// insertChatRecord. The fields are reread on every call, so a resend carries the values
		// current at that moment.
		queryMap.put("in0", schoolIDs);// 学校ID
		queryMap.put("in1", userInfoId);// 用户ID
		queryMap.put("in2", roomID);// 房间号
		queryMap.put("in3", nickName);
		queryMap.put("in4", interWebMsg);
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL,
				functionInsertRecord, queryMap, new WebServiceUtils.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null && !result.toString().equals("")) {
							String soapResult = result.getProperty("out")
									.toString();
							Log.e("!!!!!handlewebservice ", soapResult);
							// Any reply other than the text true is retried while retries is below
							// 3. That allows at most 4 calls per record: the first call plus 3
							// resends. A null or empty reply is neither retried nor reset.
							if (!soapResult.equals("true")) {
								if (retries < 3) {
									insertChatRecord();
									retries = retries + 1;
									return;
								}
							}
							retries = 0;
						}
					}
				});

	}

	/**
	 * 发送消息，若房间名不存在，不能发送
	 * 
	 * @param ROOM_NAME
	 *            房间名
	 */
	public void SendMsh(final String ROOM_NAME, final String content) {
		Log.e("MultiChatDataBase", "1111111");
		Log.e("MultiChatDataBase", "22222222");
		// Set before the background send so that insertChatRecord, if called, records this text.
		interWebMsg = content;
		new AsyncTask<String, Integer, Boolean>() {
			int times = 0;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Boolean doInBackground(String... parm) {
				boolean send_message = false;
				Log.e("MultiChatDataBase", "3333333");
				// Sending runs off the main thread because the room call goes over the network.
				SendMessage_Running(times, send_message, ROOM_NAME, content);

				return send_message;
			}

			// Runs on the main thread and calls insertChatRecord only when doInBackground returned
			// true.
			protected void onPostExecute(Boolean send_message) {
				if (send_message) {
					insertChatRecord();
				}
			}
		}.execute();
	}

	/**
	 * 发送消息并等待结果
	 * 
	 * @param times
	 *            次数
	 */
	private void SendMessage_Running(int times, boolean send_message,
			String ROOM_NAME, String content) {
		// Tries to send content to the static room up to 5 times, recursing after each failure.
		// The times counter goes 1, 2 and so on, and recursion stops once it reaches 5 or a send
		// succeeds.
		Log.e("MultiChatDataBase", "1111111");
		times = times + 1;
		Log.e("MultiChatDataBase", "第" + times + "次尝试发送消息:" + content);
		if (chatRooms != null) {
			try {
				chatRooms.sendMessage(content);
				send_message = true;
				is_send_message = true;
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		} else {
			// With no room, this attempt only creates one (without attaching the message listener)
			// and counts as failed. The next recursion sends through the new room, so a null room
			// uses attempts 1 and 2.
			chatRooms = SmackManager.getInstance().createChatRoom(ROOM_NAME,
					nickNamenew, "ROOM_PASSWORD");
		}

		Log.e("MultiChatDataBase", "发送消息:" + send_message);
		// NotConnectedException is only printed, so a dropped connection uses up all 5 attempts
		// back to back with no delay.
		if (!send_message && times < 5) {
			SendMessage_Running(times, send_message, ROOM_NAME, content);
		}
	}

	/**
	 * Returns 90, 180 or 270 for the matching EXIF orientation. Any other orientation, or an
	 * IOException while reading the file, gives 0.
	 */
	public int getBitmapDegree(String path) {
		Log.e("getBitmapDegree", "path:" + path);
		int degree = 0;

		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 读最初值
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap readBitmap(String path) {
		// Returns null if the file is missing or decoding fails. Exceptions are swallowed.
		Bitmap bitmap = null;
		try {
			File file = new File(path);

			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {

		}
		return bitmap;
	}

	/** 销毁图片 */
	private void destoryBimap() {
		// Recycles the held bitmap once and clears the reference, so a second call does nothing.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}

	/**
	 * 旋转图片
	 * 
	 * @param bm
	 *            位图
	 * @param orientationDegree
	 *            旋转角度
	 * @return 返回 bitmap
	 */
	public Bitmap rotateBitmapByDegree(Bitmap bm, int orientationDegree) {
		// If createBitmap runs out of memory, the original is returned. The original is recycled
		// only when a different bitmap came back, so callers must use the returned bitmap and not
		// bm afterwards.
		Matrix m = new Matrix();
		m.postRotate(orientationDegree);
		Bitmap returnBm = null;
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {

		}

		if (returnBm == null) {
			returnBm = bm;
		}

		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/** 保存文件到本地 */
	String saveLocaPicture(String fileName, Bitmap bitmap) {

		// Deletes any existing file, then writes the bitmap as JPEG at quality 100. The file name
		// is returned even if writing failed.
		File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * 获取路径
	 * 
	 * @return
	 */
	public String getPhotopath() {
		// Always uses the same file, imageIs.jpg, under isappurl on external storage, and creates
		// the folder if needed.
		String pathUrl = Environment.getExternalStorageDirectory() + "/isappurl/";
		String imageName = "imageIs.jpg";
		File file = new File(pathUrl);
		file.mkdirs();
		String fileName = pathUrl + imageName;
		// A photo already at this path with EXIF orientation 90 is rotated and saved back in
		// place. Orientations 180 and 270 are left as they are.
		int degree = getBitmapDegree(fileName);
		if (degree == 90) {
			Bitmap pbitmap = readBitmap(fileName);
			Bitmap rotBitmap = rotateBitmapByDegree(pbitmap, 90);
			savePicture(fileName, rotBitmap);
		}
		return fileName;
	}

	/** 保存文件到本地 */
	private void savePicture(String fileName, Bitmap bitmap) {
		// Same write as saveLocaPicture but returns nothing. Failures are only printed.
		File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 调用照相 */
	public void photograph() {
		// Frees the held bitmap, then broadcasts the fixed photo file's Uri with index 1 and the
		// MultiChatActivity_Photo tag to MultiChatActivity.BoardCastAction. getPhotopath runs
		// first, so an earlier photo at that path may be rotated here.
		destoryBimap();
		Intent intentPhote = new Intent();
		intentPhote.putExtra("index", 1);
		File out = new File(getPhotopath());
		Uri uri = Uri.fromFile(out);
		Log.e("MultiChatDataBase", "uri:" + uri);
		intentPhote.putExtra("uri", uri);
		intentPhote.putExtra("tag", "MultiChatActivity_Photo");
		intentPhote.setAction(MultiChatActivity.BoardCastAction);
		intentPhote.setPackage(context.getPackageName());
		context.sendBroadcast(intentPhote);
	}

	/**
	 * Per-record picture path in the history loops. It is reset to null for each record, so text
	 * records carry no file path.
	 */
	String chatinfoPhoto;

	/**
	 * Per-record avatar URL in loadChatRecords. It is reset to empty for each record, so an id
	 * matching no length rule leaves the avatar blank.
	 */
	String photoWebSer ="";
	
}
