/*
 * Runs the group chat room screen, in which the actual chat work is done by MultiChatService and
 * this activity only exchanges broadcasts with it. In onCreate it builds the user's room nickname
 * from the "config" preferences or from restored state, then broadcasts "InToRoom" so the service
 * joins the room. Every user action is sent as a broadcast on MultiChatService.BoardcastAction
 * with a "tag" extra naming the request: sending text, picking a photo, opening the camera, or
 * pulling to load history. Replies arrive on BoardCastAction through MyBroadcast, which edits the
 * shared list behind ChatAdapter. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.example.openfire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ittiger.im.adapter.ChatAdapter;
import cn.ittiger.im.bean.Message;
import cn.ittiger.im.util.BitmapUtil;
import cn.ittiger.im.util.DateUtil;
import cn.ittiger.im.util.ExpressionUtil;
import cn.ittiger.im.util.SdCardUtil;

import com.example.entity.ChatInfo;
import com.example.tab.OpenFragment;
import com.example.tab.TabActivity;
import com.example.xinfengis.ISApplication;
import com.example.xinfengis.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qq.view.DropdownListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xutils.image.ImageOptions;

/*
 * 功能描述：群聊天界面，包括接收、发送图片、表情、文字等
 */

public class MultiChatActivity extends Activity implements
		DropdownListView.OnRefreshListenerHeader, View.OnClickListener {

	/**
	 * Request code 1 is shared by photoAlbum and takePhoto, so both results go through the PHOTO
	 * branch of onActivityResult.
	 */
	private static final int PHOTO = 1;// 拍摄照片
	private static final int CHOOSE_PICTURE = 5; // 选择图片
	/**
	 * TAKE_PICTURE and TAKEP_PICTURE are both 2, so the camera started with TAKEP_PICTURE from
	 * MyBroadcast is handled by the TAKE_PICTURE branch of onActivityResult.
	 */
	private static final int TAKE_PICTURE = 2;
	private static final int TAKEP_PICTURE = 2;
	private static final String functionSchoo = "getChatRecord";
	private static final String functionSchooList1 = "getChatRecord";
	private static final int REQUEST_PHOTOA = 1;

	private static final String functionprovince = "insertChatRecord";

	/**
	 * Action that MyBroadcast is registered for; replies from the service must use this action to
	 * reach the screen.
	 */
	public static String BoardCastAction = "com.example.openfire.MultiChatActivity1";

	ISApplication app;

	private LayoutInflater inflater;
	private EditText input;// 输入框组件
	private ImageButton titleBack;
	private TextView send;// 发送消息按钮
	private String content;// 要发送的信息

	private PullToRefreshListView mListView;
	private ChatAdapter mAdapter;

	private LinearLayout chat_add_container;
	private LinearLayout chat_face_container;// 表情总布局
	private ImageView image_face;// 表情按钮
	private ImageView image_add;// 添加按钮
	private TextView tv_pic;// 选择照片
	private TextView tv_camera;// 拍摄照片

	private List<String> staticFacesList;// 表情集合

	private int columns = 6;// 设置表情栏每行的列数
	private int rows = 4;// 设置表情栏默认行数
	private List<View> views = new ArrayList<View>();// 表情分页集和

	private String userName;

	private String img_path = "";// 发送图片的路径

	private Message getMsg;
	private Message getWebSerMsg;
	private List<ChatInfo> chatInfo = new ArrayList<ChatInfo>();

	final HashMap<String, String> queryMap = new LinkedHashMap<String, String>();
	final HashMap<String, String> interloginMap = new LinkedHashMap<String, String>();

	private TextView tv_title;
	private String titlestr;

	private boolean isRestartSendInsert = true;
	private OpenFragment openFragment = new OpenFragment();
	MyBroadcast broadcastReceiver = null;
	/**
	 * Messages shown by ChatAdapter; only MyBroadcast changes it, and it then calls
	 * notifyDataSetChanged so the adapter sees each change.
	 */
	List<Message> list = new ArrayList<Message>();

	String picturePath;
	private BitmapUtils bitmapUtils;
	private MultiUserChat chatRoom;
	MultiChatDataBase mcdb;
	String sendnickWebSer = "";
	String senderWebSer = "";
	String messageWebSer = "";
	String sendtimeWebSer = "";
	String sendnickWSR = "";
	String photoWebSer = "";
	/**
	 * Counts every broadcast that MyBroadcast receives, whatever its tag.
	 */
	int receivedCount = 0;
	boolean flagcpw;
	ChatAdapter.ChatViewHolder viewHolder;
	String interWebMsg = "";
	String page;
	private String datanames;
	private String schoolIP; // ip
	/**
	 * Camera output file chosen by takePhoto and read back by takePhotoSuccess.
	 */
	private String picPath = "";
	Bitmap photoBitmap = null;

	String userInfoId;
	private String roomID;
	private String nickName;// 用户名
	private String userPassword;// 用户在学校系统中的密码
	private String schoolIDs;

	private String userID;

	private String roomStr;

	private String fileDir;

	private SharedPreferences preferences;

	private String userPasswords;

	private SharedPreferences.Editor editorm;

	private String nickNamenew;
	/**
	 * Static, so each new instance of this activity overwrites the room name held by any earlier
	 * one.
	 */
	private static String ROOM_NAME;
	String nicknameweb;
	String chatinfoPhoto;
	String nicknamewebzs;

	String isf = "";

	private DisplayImageOptions options;
	private ImageOptions optionsImage;

	private String sendPhotourl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.emojibbb);

		app = (ISApplication) getApplication();
		// 广播初始化

		broadcastReceiver = new MyBroadcast();

		IntentFilter filter = new IntentFilter(BoardCastAction);
		// Passing MultiChatService.BoardcastPermission means only senders that hold that
		// permission can deliver to this receiver.
		registerReceiver(broadcastReceiver, filter, MultiChatService.BoardcastPermission, null);

		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		editorm = preferences.edit();

		Log.e("MultiChatActivity", "1111111111");

		// A fresh start reads identity from preferences and the launching Intent; a restore reads
		// the keys written by onSaveInstanceState.
		if (savedInstanceState == null) {
			schoolIDs = preferences.getString("schoolID", "");// 获取学校ID
			userID = preferences.getString("userID", "");
			userPasswords = preferences.getString("userPassword", "");
			userName = preferences.getString("userName", "");// 获取用户名
			datanames = preferences.getString("dataname", "");

			Intent intent = getIntent();
			ROOM_NAME = intent.getStringExtra("roomID");
			roomID = ROOM_NAME;

			titlestr = intent.getStringExtra("title");

		
			schoolIP = preferences.getString("schoolIP", "");

			fileDir = SdCardUtil.getSDCardDir();

			// userID length chooses the role suffix: 4 characters means teacher ("教师"), more than
			// 7 means parent ("家长"), and any other length gets no suffix. The suffix is skipped
			// when userName already contains it. Example: userName "Li", schoolIDs "12", userID
			// "3456" gives nickName "Li教师(12_3456)" and nickNamenew "Li教师(12_3456)new".
			if (null!=userID) {
				if (userID.length() == 4) {// 说明是班级群的老师
					if (userName != null && userName.indexOf("教师") == -1) {
						nickName = userName
								+ "教师" + "("
								+ schoolIDs + "_" + userID + ")";
						nickNamenew = userName
								+ "教师" + "("
								+ schoolIDs + "_" + userID + ")" + "new";
					} else {
						nickName = userName + "("
								+ schoolIDs + "_" + userID + ")";
						nickNamenew = userName + "("
								+ schoolIDs + "_" + userID + ")" + "new";
					}
				} else if (userID.length() > 7) {
					// 说明是班级群的家长
					if (userName != null && userName.indexOf("家长") == -1) {
						nickName = userName
								+ "家长" + "("
								+ schoolIDs + "_" + userID + ")";
						nickNamenew = userName
								+ "家长" + "("
								+ schoolIDs + "_" + userID + ")" + "new";										
					} else {
						nickName = userName + "("
								+ schoolIDs + "_" + userID + ")";
						nickNamenew = userName + "("
								+ schoolIDs + "_" + userID + ")" + "new";
					}
				} else {
					nickName = userName + "("
							+ schoolIDs + "_" + userID + ")";
					nickNamenew = userName + "("
							+ schoolIDs + "_" + userID + ")" + "new";
					
				}

			} else {
				nickName = userName + "("
						+ schoolIDs + "_" + userID + ")";
				nickNamenew = userName + "("
						+ schoolIDs + "_" + userID + ")"
						+ "new";
				
			}
			
			// Every branch above writes "(schoolIDs_userID)", so this branch runs on a fresh
			// start. userInfoId is the text between the first "_" and the first ")", and
			// nicknamewebzs is everything before "(". For "Li教师(12_3456)" these give "3456" and
			// "Li教师". Because the first "_" is used, an underscore inside userName shifts the
			// result.
			if (nickName.contains("_")) {
				userInfoId = nickName.substring(nickName.indexOf("_") + 1,
						nickName.indexOf(")"));
				nicknamewebzs = nickName.substring(0, nickName.indexOf("("));
			} else {
				Log.e("xzxzmultiexception nickname ",nickName);
				userInfoId = preferences.getString("userID", "");
				nicknamewebzs = nickName;
			}

		} else {
			// Keys here must match onSaveInstanceState exactly; the school id is stored under
			// "schoolIDs", not the preference key "schoolID".
			schoolIP = savedInstanceState.getString("schoolIP");
			schoolIDs = savedInstanceState.getString("schoolIDs");
			userID = savedInstanceState.getString("userID");
			userPasswords = savedInstanceState
					.getString("userPasswords");
			userName = savedInstanceState.getString("userName");
			datanames = savedInstanceState.getString("datanames");

			ROOM_NAME = savedInstanceState.getString("ROOM_NAME");
			roomID = ROOM_NAME;
			titlestr = savedInstanceState.getString("titlestr");

			nickName = savedInstanceState.getString("nickName");

			nickNamenew = savedInstanceState
					.getString("nickNamenew");

			fileDir = savedInstanceState.getString("fileDir");

			userInfoId = savedInstanceState.getString("userInfoId");

			nicknamewebzs = savedInstanceState
					.getString("nicknamewebzs");

		}
		picturePath = "";
		
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		staticFacesList = ExpressionUtil.initStaticFaces(this); // 初始化表情数据源
		initViews(); // 初始化页面
		initAdd(); // 初始化选择照片、拍照事件
		tv_title.setText(titlestr);

		Log.e("xzxzmultichatactivity userinfoid ",userInfoId);
		Log.e("MultiChatActivity nicknamewebzs", nicknamewebzs);
		Log.e("sinaMultiChatActivity nickName", nickName);

		// 通知服务进入房间
		Intent intent = new Intent();
		// Asks the service to join the room under nickNamenew, the "new"-suffixed nickname, rather
		// than nickName.
		intent.putExtra("tag", "InToRoom");
		intent.putExtra("ROOM_NAME", ROOM_NAME);
		intent.putExtra("roomID", roomID);
		intent.putExtra("nickNamenew", nickNamenew);

		intent.setAction(MultiChatService.BoardcastAction);
		sendBroadcast(intent);

		// Universal Image Loader options: images are cached in memory and on disk, decoded as
		// RGB_565, and pic_default is shown while loading or on failure.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).resetViewBeforeLoading(true)
				.showImageOnFail(R.drawable.pic_default)
				.showImageOnLoading(R.drawable.pic_default).build();

		// The adapter reads the same list instance that MyBroadcast edits, so the list must be
		// changed in place, never reassigned.
		mAdapter = new ChatAdapter(this, bitmapUtils, list);
		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the identity and room fields so that the restore branch of onCreate can rebuild
		// the screen without reading preferences again.
		outState.putString("schoolIDs", schoolIDs);
		outState.putString("userID", userID);
		outState.putString("userPasswords", userPasswords);
		outState.putString("userName", userName);
		outState.putString("datanames", datanames);
		outState.putString("ROOM_NAME", ROOM_NAME);
		outState.putString("titlestr", titlestr);
		outState.putString("nickName", nickName);
		outState.putString("nickNamenew", nickNamenew);
		outState.putString("schoolIP", schoolIP);
		outState.putString("fileDir", fileDir);
		outState.putString("userInfoId", userInfoId);
		outState.putString("nicknamewebzs", nicknamewebzs);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Compares full timestamps down to the millisecond and returns true when d1 is equal to or
	 * later than d2. For example, two Dates ten seconds apart on the same day, with d1 the later
	 * one, return true.
	 */
	public boolean compareDate(Date d1, Date d2) {

		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		c1.setTime(d1);
		c2.setTime(d2);
		int result = c1.compareTo(c2);

		return result >= 0;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		// Called from onCreate before tv_title.setText and before the adapter is attached, both of
		// which need the views found here.
		mListView = (PullToRefreshListView) findViewById(R.id.message_chat_listview);

		image_face = (ImageView) findViewById(R.id.image_face);
		image_add = (ImageView) findViewById(R.id.image_add);

		tv_title = (TextView) findViewById(R.id.tv_titles);
		titleBack = (ImageButton) findViewById(R.id.titleBacks);

		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		chat_add_container = (LinearLayout) findViewById(R.id.chat_add_container);

		input = (EditText) findViewById(R.id.input_sms);
		send = (TextView) findViewById(R.id.send_sms);

		// 获得焦点事件
		input.setOnClickListener(this);

		image_face.setOnClickListener(this);
		image_add.setOnClickListener(this);
		titleBack.setOnClickListener(this);

		// 发送按钮点击事件
		send.setOnClickListener(this);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {

				// A pull asks the service for older history and passes the current message count
				// as "index", for example "20" when 20 messages are shown. Replies tagged
				// MultiChatActivity_3 insert at the top, and MultiChatActivity_update_fail stops
				// the spinner.
				if (mListView.isRefreshing()) {
					int count = list.size();

					Intent intent = new Intent();
					intent.putExtra("tag", "RefreshRoom");
					intent.putExtra("index", String.valueOf(count));

					intent.setAction(MultiChatService.BoardcastAction);
					sendBroadcast(intent);

				}
			}
		});

	}

	// 隐藏系统键盘
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Does nothing when the window's soft input mode is already STATE_HIDDEN or when no view
		// has focus, because a window token is needed to hide the keyboard.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void initAdd() {
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_camera = (TextView) findViewById(R.id.tv_camera);
		tv_pic.setOnClickListener(this);
		tv_camera.setOnClickListener(this);

	}

	/* 创建表情分页指示点 */
	private ImageView dotsItem(int position) {
		// The dot's id is set to its page position so that a page index can find its indicator
		// dot.
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		iv.setId(position);
		return iv;
	}

	/**
	 * 根据网络地址，得到bitmap 同步
	 */
	public Bitmap returnBitMap(String url) {
		// Blocks on the network, so it must run off the main thread. It returns null when the
		// stream cannot be decoded or an IOException occurs.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 选择图片
	private void selectImage() {
		// Uses request code 2, so the picked image is handled by the TAKE_PICTURE branch, which
		// does not read the returned Intent.
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, TAKE_PICTURE);
	}

	/**
	 * 从相册获取
	 */
	private void photoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTO);
	}

	/* 拍照 */
	public void takePhoto() {
		// File name is the current time as yyyyMMddHHmmss plus ".png" under the SD card directory,
		// so two captures within the same second share a path.
		picPath = fileDir + "/" + DateUtil.formatDatetime(new Date(), "yyyyMMddHHmmss") + ".png";
				
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
		// Shares the PHOTO code with the album picker, and that branch acts only when the returned
		// Intent is non-null.
		startActivityForResult(intent, PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO: {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Converts the content Uri into a file path by reading the MediaStore DATA
					// column from the first row of the query result.
					Uri selectedImage = data.getData();

					String[] filePathColumns = { MediaStore.Images.Media.DATA };

					Cursor c = ISApplication.getContextObject()
							.getContentResolver()
							.query(selectedImage, filePathColumns, null, null,
									null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);

					picturePath = c.getString(columnIndex);

					c.close();
					Log.e("MultiChatActivity ", "picturePath:" + picturePath);
					// The service, not this activity, takes the file further, given "GetPic" and
					// the absolute path.
					Intent intentPickPic = new Intent();
					intentPickPic.putExtra("tag", "GetPic");
					intentPickPic.putExtra("picturePath", picturePath);
					intentPickPic.setAction(MultiChatService.BoardcastAction);
					sendBroadcast(intentPickPic);

				}
			}

			break;

		}
		case TAKE_PICTURE: {

			if (resultCode == RESULT_OK) {
				// Only tells the service that the capture finished; the image is at the output Uri
				// the service supplied in its MultiChatActivity_Photo broadcast.
				Intent intent = new Intent();
				intent.putExtra("tag", "TAKEP_PICTURE");

				intent.setAction(MultiChatService.BoardcastAction);
				sendBroadcast(intent);
			}
			break;
		}

		}
	}
	
	public void takePhotoSuccess() {
		// Decodes picPath, passing 640 as the size argument, then writes the bitmap back to the
		// same path, passing 80. The bitmap is recycled afterwards because it is not kept.
		Bitmap bitmap = BitmapUtil.createBitmapWithFile(picPath, 640);
		if(bitmap != null && !bitmap.equals("")) {
			BitmapUtil.createPictureWithBitmap(picPath, bitmap, 80);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else {
			Toast.makeText(this, "图片发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the emoji panel first, then the attachment panel, and finishes the activity
		// only when neither is open. It always consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 先隐藏键盘
			hideSoftInputView();
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);

			} else if (chat_add_container.getVisibility() == View.VISIBLE) {
				chat_add_container.setVisibility(View.GONE);

			} else
				finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titleBacks:

			finish();
			break;
		// Closes the emoji panel before toggling the attachment panel, so at most one of the two
		// panels is visible at a time.
		case R.id.image_add:
			hideSoftInputView();
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			if (chat_add_container.getVisibility() == View.GONE) {
				chat_add_container.setVisibility(View.VISIBLE);
			} else {
				chat_add_container.setVisibility(View.GONE);
			}

			break;

		// Mirror of image_add: closes the attachment panel, then toggles the emoji panel.
		case R.id.image_face:
			hideSoftInputView();
			if (chat_add_container.getVisibility() == View.VISIBLE) {
				chat_add_container.setVisibility(View.GONE);
			}

			if (chat_face_container.getVisibility() == View.GONE) {
				chat_face_container.setVisibility(View.VISIBLE);
			} else {
				chat_face_container.setVisibility(View.GONE);
			}
			break;

		case R.id.input_sms:
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}

			if (chat_add_container.getVisibility() == View.VISIBLE) {
				chat_add_container.setVisibility(View.GONE);
			}

			break;

		case R.id.send_sms:

			// Blank or whitespace-only input sends nothing. Sent text is not added to the list
			// here; it shows up only when the service broadcasts it back.
			content = input.getText().toString().trim();

			if (!TextUtils.isEmpty(content)) {

				Intent intent = new Intent();
				intent.putExtra("tag", "send_msg");
				intent.putExtra("ROOM_NAME", ROOM_NAME);
				intent.putExtra("content", content);

				intent.setAction(MultiChatService.BoardcastAction);
				sendBroadcast(intent);
				input.setText("");
			}

			break;
		case R.id.tv_pic:
			photoAlbum();
			if (TextUtils.isEmpty(sendPhotourl))
				;
			break;
		// Does not open the camera directly: the service answers with MultiChatActivity_Photo,
		// carrying the output Uri, and MyBroadcast then starts the capture.
		case R.id.tv_camera:
			
			Intent intent = new Intent();
			intent.putExtra("tag", "MultiChatService_Photo");
			intent.setAction(MultiChatService.BoardcastAction);
			sendBroadcast(intent);
			if (TextUtils.isEmpty(sendPhotourl))
				;

			break;

		}

	}

	/**
	 * Receives on the main thread because registerReceiver is given no Handler, so it can change
	 * list and the views directly. It dispatches on the "tag" extra.
	 */
	public class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getStringExtra("tag");
			receivedCount++;
			Log.e("sinaMultiChatActivity action", action);
			// A new message, appended at the bottom.
			if (action.equals("MultiChatActivity_1")) {
				Message items = (Message) intent.getSerializableExtra("item");

				list.add(items);
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			} else if (action.equals("MultiChatActivity_2")) {
				Log.e("sinaMultiChatActivity action", action);

				Message items = (Message) intent.getSerializableExtra("item");
				// An existing entry equal by Message.equals is replaced in place; if there is
				// none, the item is appended.
				int idx = list.indexOf(items);
				Log.e("MultiChatDataBase", "case 2:" + items);
				if (idx < 0) {
					list.add(items);
				} else {
					list.set(idx, items);
				}

				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			} else if (action.equals("MultiChatActivity_3")) {
				Message items = (Message) intent.getSerializableExtra("item");

				// Older history from a RefreshRoom request, inserted at the top.
				list.add(0, items);
				mAdapter.notifyDataSetChanged();

				mListView.onRefreshComplete();

			}else if (action.equals("MultiChatActivity_Photo")) {
				// 照相intent
				Intent intentPhote = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Capture settings come from the service: "index" (default 0) becomes
				// EXTRA_VIDEO_QUALITY and "uri" becomes EXTRA_OUTPUT.
				intentPhote.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
						intent.getIntExtra("index", 0));
				
				intentPhote.putExtra(MediaStore.EXTRA_OUTPUT,
						(Parcelable) intent.getParcelableExtra("uri"));
				startActivityForResult(intentPhote, TAKEP_PICTURE);

			} else if (action.equals("MultiChatActivity_update_fail")) {

				mListView.onRefreshComplete();
			} else if (action.equals("onAutoRefresh")) {
				// Puts the list into refreshing state, which makes the pull listener send a
				// RefreshRoom request.
				mListView.onRefreshing(true);
			}

		}
	}

	/**
	 * 从相册中选择图片
	 */
	private void goChosePic() {

		// Any image type may be chosen; the result arrives with request code 5.
		Intent intentFromAlbum = new Intent(Intent.ACTION_PICK);
		intentFromAlbum.setType("image/*");
		startActivityForResult(intentFromAlbum, CHOOSE_PICTURE);
	}

	@SuppressWarnings("unused")
	private void uploadfilePhoto(String image_url) {
		HttpUtils httpUtils = new HttpUtils();
		// Sends the file as a multipart POST field named "file" to the school server taken from
		// TabActivity.schoolIPs. The outcome is only shown as a toast and written to the log.
		String URL = TabActivity.schoolIPs
				+ "/data/phone/uploadOpenfireImage.json";
		RequestParams paramss = new RequestParams();
		paramss.addBodyParameter("file", new File(image_url));// 第一个参数是传到服务器的名称，第二个参数是要上传已存在的file

		httpUtils.send(HttpRequest.HttpMethod.POST, URL, paramss,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {

						Toast.makeText(ISApplication.getContextObject(),
								"上传失败，检查一下服务器地址是否正确", Toast.LENGTH_SHORT).show();
						Log.i("MainActivity", e.getExceptionCode() + "=====" + msg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(ISApplication.getContextObject(),
								"上传成功，马上去服务器看看吧！", Toast.LENGTH_SHORT).show();

						Log.i("MainActivity", "====upload_error=====" + responseInfo.result);

					}
				});
	}

	public void renameFile(String file, String toFile) {

		// Returns early when the source is missing or is a directory. A failed rename is only
		// logged, so the caller cannot tell whether it worked.
		File toBeRenamed = new File(file);
		// 检查要重命名的文件是否存在，是否是文件
		if (!toBeRenamed.exists() || toBeRenamed.isDirectory()) {

			Log.i("+++File does not exist:", file);
			return;
		}

		File newFile = new File(toFile);

		// 修改文件名
		if (toBeRenamed.renameTo(newFile)) {

		} else {
			Log.i("Error renmaing file", file);
		}

	}

	/**
	 * Returns 0 on any exception, including an empty response, where readLine gives null. Only the
	 * first response line is checked, and the checks run in order, so a later match overwrites 2.
	 * For example, a line with both type="unavailable" and id=" gives 1, and one with type="error"
	 * gives 0.
	 */
	public static short IsUserLine(String str) {
		// 通过URL检测用户是否在线，返回值：0（离线或出错），1（在线），2（unavailable）
		URL oUrl;
		URLConnection oConn;
		short shOnLineState = 0;
		try {
			oUrl = new URL(str);
			oConn = oUrl.openConnection();
			if (oConn != null) {
				BufferedReader oIn = new BufferedReader(new InputStreamReader(
						oConn.getInputStream()));
				if (null != oIn) {
					String strFlag = oIn.readLine();
					oIn.close();
					// 判断用户是否在线
					if (strFlag.indexOf("type=\"unavailable\"") >= 0) {
						shOnLineState = 2;
					}
					if (strFlag.indexOf("type=\"error\"") >= 0) {
						shOnLineState = 0;
					} else if ((strFlag.indexOf("priority") >= 0)
							|| (strFlag.indexOf("id=\"") >= 0)) {
						shOnLineState = 1;
					}
				}
			}
		} catch (Exception e) {
		}
		return shOnLineState;

	}

	/**
	 * Required by DropdownListView.OnRefreshListenerHeader; pull-to-refresh is handled by the
	 * listener set on mListView in initViews.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void initmessage() {

	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

}
