/*
 * Runs a background service that receives command broadcasts for a group chat screen and turns
 * them into calls on a MultiChatDataBase helper, logging in or joining a room as needed. onCreate
 * must run first: it opens the "config" preferences and editor, registers the receiver guarded by
 * BoardcastPermission, and builds mcdb, and the other methods all use these. Each bind, rebind or
 * start command rebuilds a login name from the stored school and user IDs and logs in. Results
 * flow back to the activity through broadcasts tagged "MultiChatActivity_…", and list is static
 * state that is cleared whenever a room is entered.
 */
package com.example.openfire;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import cn.ittiger.im.bean.Message;
import cn.ittiger.im.smack.SmackManager;

import com.example.ultities.OpenFirewith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiChatService extends Service {
	MultiChatDataBase mcdb;
	MyBroadcast broadcastReceiver = null;
	private static final String TAG = "MultiChatService1111";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String userID;
	private String schoolID;
	private String userName;
	/**
	 * Static, so every component in the process sees the same messages; the "InToRoom" branch of
	 * the receiver clears it before a room is joined.
	 */
	public static List<Message> list = new ArrayList<Message>();
	public static String tempTest="11111111111";
	/**
	 * This action and the permission below are used together in onCreate: a broadcast must carry
	 * this action and its sender must hold the permission for MyBroadcast to get it.
	 */
	public static String  BoardcastAction="com.example.openfire.MultiChatService11";
	public static String  BoardcastPermission="com.example.xinfengis.permission.CHAT";
	/**
	 * Binder returned from onBind; its one remote method only logs, so binding mainly serves to
	 * trigger InitData.
	 */
	private final MultiChatAidl.Stub mBinder = new MultiChatAidl.Stub() {
		@Override
		public void testMethod() throws RemoteException {
			Log.e(TAG, "testMethod: this is myAIDLTest");
		}
	};

	@Override
	public IBinder onBind(Intent t) {
		Log.e(TAG, "testMethod: onBind-----------");
		InitData();
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "testMethod: onStartCommand-----------");
		InitData();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "testMethod: onCreate()-----------");
		// MODE_MULTI_PROCESS lets this service see values another process wrote to the same
		// "config" file; the editor is kept so that OpenFirewith.login can write into it.
		preferences = getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();
		broadcastReceiver = new MyBroadcast();
		IntentFilter filter = new IntentFilter(BoardcastAction);
		// Registered here and unregistered in onDestroy; the permission argument drops broadcasts
		// from senders that lack BoardcastPermission.
		registerReceiver(broadcastReceiver, filter, BoardcastPermission, null);
		mcdb=new MultiChatDataBase(this);
		super.onCreate();
	}

	/**
	 * Dispatches on the "tag" string extra, which every broadcast must carry; tags that match no
	 * branch are ignored.
	 */
	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent received) {
			String  action=received.getStringExtra("tag");
			Log.e("sinaMultiChatService action", action);
			if (action.equals("InToRoom")) {
				list.clear();
				   String ROOM_NAME=received.getStringExtra("ROOM_NAME");
				   String nickNamenew=received.getStringExtra("nickNamenew");
				   String roomID=received.getStringExtra("roomID");
					Log.e("MultiChatService:", "nickNamenew:"+nickNamenew);
					Log.e("MultiChatService:", "ROOM_NAME:"+ROOM_NAME);
					// The room ID is stored before any login so that the later "Login_Suss"
					// broadcast can join it through mcdb.getRoomID().
					mcdb.setRoomID(roomID);
					// With no connection yet, this logs in first and defers joining until
					// "Login_Suss" arrives; otherwise the room is joined right away.
					if(SmackManager.connection==null){
						new OpenFirewith(MultiChatService.this, true);
						OpenFirewith.login(editor,nickNamenew, "111111");
					}else{
						InToRoom(ROOM_NAME);
					}
			}else if(action.equals("Login_Suss")){
				InToRoom(mcdb.getRoomID());	
			}else if(action.equals("RefreshRoom")){
				String index=received.getStringExtra("index");
				mcdb.freshrelist(index);
			}else if(action.equals("GetPic")){
				mcdb.is_send_message=true;
				String picturePath=received.getStringExtra("picturePath");
				mcdb.setPicturePath(picturePath);
				Log.e("MultiChatService ","picturePath:"+picturePath);
				// A photo with a nonzero rotation is rotated and saved as a new local file, and
				// that copy is uploaded; e.g. degree 90 uploads the path returned by
				// saveLocaPicture rather than picturePath.
				int degree=mcdb.getBitmapDegree(picturePath);
				if(degree==0){
					mcdb.uploadPicture(picturePath);
					Log.e("++++request_photoa","degree+++++++++++="+degree);
				}else{
					Bitmap photoBitmap=mcdb.readBitmap(picturePath);
					Bitmap rotBitmap=mcdb.rotateBitmapByDegree(photoBitmap, degree);
					String locapicturePath=mcdb.saveLocaPicture(picturePath, rotBitmap);
					Log.e("++++request_photoa",picturePath);
					mcdb.uploadPicture(locapicturePath);
				}
			}else if(action.equals("MultiChatService_update")){
				// Relays the item to the activity under the tag "MultiChatActivity_" plus witch,
				// e.g. witch 2 gives "MultiChatActivity_2"; a missing witch extra becomes 0.
				int witch=received.getIntExtra("witch", 0);
				Log.e("MultiChatService_update", "list:"+received.getSerializableExtra("item"));
				Intent intent = new Intent();
		        intent.putExtra("item",received.getSerializableExtra("item"));
		        intent.putExtra("tag", "MultiChatActivity_"+witch);
		        intent.setAction(MultiChatActivity.BoardCastAction);
		        sendBroadcast(intent);
			}
			else if (action.equals("send_msg")) {
				mcdb.is_send_message=true;
				String roomname=received.getStringExtra("ROOM_NAME");
				String msg=received.getStringExtra("content");
				Log.e("MultiChatService_update", "msg:"+msg);
				Log.e("MultiChatService_update", "roomname:"+roomname);
				// Sends the message first, then records the chat in the local store.
				mcdb.SendMsh(roomname,msg);
				mcdb.insertChatRecord();
			}
			else if (action.equals("MultiChatService_Photo")) {
				mcdb.is_send_message=true;
				mcdb.photograph();
			}else if (action.equals("TAKEP_PICTURE")) {
				mcdb.is_send_message=true;
				mcdb.uploadPicture(mcdb.getPhotopath());
			}else if (action.equals("MultiChatService_update_fail")) {
				Intent intent = new Intent();
		        intent.putExtra("tag", "MultiChatActivity_update_fail");
		        intent.setAction(MultiChatActivity.BoardCastAction);
		        sendBroadcast(intent);
			}

		}
	}

	@Override
	public void onRebind(Intent intent) {
		Log.e(TAG, "onRebind--------");
		InitData();
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver, then kills this app's own process, which takes static state
		// such as list down with it.
		unregisterReceiver(broadcastReceiver);
		stopForeground(true);
		Log.e(TAG, " onDestroy()");
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * Builds the login name as userName(schoolID_userID)new and inserts a role marker after the
	 * name: a 4-character userID adds "教师" and one longer than 7 adds "家长", unless userName
	 * already contains that marker. e.g. name A, school 9 and user 1234 give "A教师(9_1234)new".
	 */
	private void InitData() {
		schoolID = preferences.getString("schoolID", "");
		userID = preferences.getString("userID", "");
		userName = preferences.getString("userName", "");

		Log.e(TAG, " schoolID:" + schoolID);
		Log.e(TAG, " userID:" + userID);
		String openfireUser;
		
		if (userID != null) {
			if (userID.length() == 4) {
				if (userName == null || userName.indexOf("教师") != -1) {
					openfireUser = userName + "(" + schoolID + "_" + userID
							+ ")new";
				} else {
					openfireUser = userName + "教师" + "(" + schoolID + "_"
							+ userID + ")new";
				}
			} else if (userID.length() > 7) {
				if (userName == null || userName.indexOf("家长") != -1) {
					openfireUser = userName + "(" + schoolID + "_" + userID
							+ ")new";
				} else {
					openfireUser = userName + "家长" + "(" + schoolID + "_"
							+ userID + ")new";
				}
			} else {
				openfireUser = userName + "(" + schoolID + "_" + userID + ")new";
			}
		} else {
			openfireUser = userName + "(" + schoolID + "_" + userID + ")new";
		}
		// Logs in only when SmackManager.getInstance() returns an instance; otherwise a short
		// toast reports the connection failure.
		if (SmackManager.getInstance() == null) {
			Toast.makeText(this, "连接远Openfire服务器失败！", Toast.LENGTH_SHORT).show();
		}
		else{
			Log.e(TAG, "重新登录?");
			Login(openfireUser);
		}

	}

	/**
	 * Registers the account off the main thread, then calls Login with the same username on the
	 * main thread, whatever flag the registration returned.
	 */
	public void register(final String username, final String nickname,
			final String password) {
		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... parm) {
				Log.e("openfireRegister", "执行注册");
				// 用户注册
				Map<String, String> attributes = new HashMap<String, String>();
				attributes.put("name", nickname);
				boolean flag =
						SmackManager.getInstance().registerUser(username,
								"111111", attributes);
				if (flag) {
					Log.e("openfireRegister", "注册成功");

				} else {
					Log.e("sinaa register tabacitiy", "注册失败");
				}

				return flag;
			};

			@Override
			protected void onPostExecute(Boolean flag) {

				Login(username);
			};

		}.execute();
	}

	/**
	 * Delegates to OpenFirewith.login and passes the shared editor for it to write into.
	 */
	public void Login(final String newname) {
		Log.e("MultiChatService1111  newname",newname);
		OpenFirewith.login(editor,newname, "111111");
	}

	/**
	 * Requires SmackManager.connection to be non-null; a connection with a non-empty user goes to
	 * InsertChatRoom, and otherwise to CreateChatRoom.
	 */
	private void InToRoom(String ROOM_NAME) {
		Log.e(TAG, "1111111");
		if (SmackManager.connection.getUser() != null && !SmackManager.connection.getUser().equals("")) {
			Log.e(TAG, "33333");
			mcdb.InsertChatRoom(ROOM_NAME);
		} else {
			Log.e(TAG, "22222222");
			mcdb.CreateChatRoom( ROOM_NAME);
		}

	}
	

	
}
