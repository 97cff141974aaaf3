package com.example.tab;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ittiger.im.smack.SmackManager;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.myis.ISFirstWebviewActivity;
import com.example.myis.MyisWebviewActivity;
import com.example.openfire.MultiChatAidl;
import com.example.openfire.MultiChatService;
import com.example.push.Utils;
import com.example.ultities.GetMac;
import com.example.ultities.OpenFirewith;
import com.example.ultities.WebServiceUtils;
import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.LoginActivityWithoutArea;
import com.example.xinfengis.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class TabActivity extends BaseActivity implements View.OnClickListener,
		IWXAPIEventHandler {
	/**
	 * 消息页的控件
	 */
	public static ImageView tipsMessage;//底部消息提醒
	private View messageLayout;
	private ImageView messageImageView;
	private TextView messageText;
	/**
	 * 我的校讯页的控件
	 */
	public static ImageView myisTips;
	public static String schoolIPs;
	public static boolean is_fanti;
	private View myisLayout;
	private ImageView myisImageView;
	private TextView myisText;
	/**
	 * 设置页的控件
	 */
	public static ImageView settingsTips;
	private View settingLayout;
	private ImageView settingImageview;
	private TextView settingText;

	/**
	 * 首页的控件
	 */
	public static ImageView homeTips;
	private View homeLayout;
	private ImageView homeImageView;
	private TextView homeText;
	private FragmentManager fragmentManager;
	/**
	 * 开源互动
	 */
	private View openLayout;
	private ImageView openImageview;
	private TextView openText;
	private OpenFragment openFragment;

	private MessageFragment messageFragment;
	private MyisWebviewActivity myisFragment;
	private SettingFragment settingFragment;
	private SettingFragmentWebview settingFragmentWebview;//设置界面webview
	
	public static ImageView circleTips;
	private HomeFragment homeFragment;
	private Configuration config;

	/*
	 * 保存位置信息
	 */
	private SharedPreferences preferences;// 定义偏好设置
	private SharedPreferences.Editor editor;// 定义修改偏好设置

	private String schoolID;
	private String schoolIP;
	private String userID;
	private String userName;
	private String userPassword;
	private String settingviews;
	private String nickNametab;


	private static final String insertLocation = "insertLocation";// webservice方法名



	public static boolean loginFlag = false;
	public static boolean islogin = false;
	private MultiChatAidl mMyAIDL;// openfire连接服务的AIDL对象
	Intent MultiChat_intent;// 启动服务的intent

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("TabActivity", "onServiceConnected");
			mMyAIDL = MultiChatAidl.Stub.asInterface(service);
			try {
				mMyAIDL.testMethod();
			} catch (RemoteException e) {
				Toast.makeText(TabActivity.this, "服务被异常杀死，请重新开启。",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("TabActivity", "onServiceDisconnected");
			mMyAIDL = null;
		}
	};

	public static LocationClient mLocationClient;
	public static MyLocationListener mMyLocationListener;

	private String lontitudes;// 经度
	private String Latitudes;// 纬度
	private String AddrStrs;// 地址

	private String opensms;
	
	
	private static final int MSG_REDRAW_OPEN = 0x4c0;

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private Thread redrawThread;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		settingviews = preferences.getString("settingview", "");
		schoolID = preferences.getString("schoolID", "");
		userID = preferences.getString("userID", "");
		schoolIP = preferences.getString("schoolIP", "");
		userPassword = preferences.getString("userPassword", "");
		userName = preferences.getString("userName", "");
		setContentView(R.layout.tab_layout);
		initViews();
		fragmentManager = getFragmentManager();

		location_start();
		bindpush();
		ZhuangTaiLan.initSystemBar(TabActivity.this);
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

		api.handleIntent(getIntent(), this);

		redrawThread = new Thread(new RedrawThread());
		redrawThread.start();
		
		opensms = preferences.getString("sms", "");
		if (opensms != null && !opensms.equals("") ) {
			Intent wxintent = new Intent(TabActivity.this,
					ISFirstWebviewActivity.class);
			wxintent.putExtra("viewname", "sms.view");
			wxintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(wxintent);
			editor.putString("sms", "");
			editor.commit();
		}
		getEverySchoolIP();
		setTabSelection(0);
	}

	private void StatrOpenFire() {
		MultiChat_intent = new Intent(this, MultiChatService.class);
		startService(MultiChat_intent);
	}

	 private  IWXAPI api;
	 private String wx_name = "com.tencent.mm";
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * 注册openfire服务器
	 * 
	 * @param username
	 *            用户名
	 * @param nickname
	 *            昵称
	 * @param password
	 *            密码
	 */
	public void register(String username, String nickname, String password) {
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("name", nickname);

		boolean isSuccess = SmackManager.getInstance().registerUser(username,
				"111111", attr);
		if (isSuccess) {
			Log.e("openfireRegister", "注册成功");
		} else {
			Log.e("sinaa register tabacitiy", "注册失败");
		}

		String newname;
		if (userID != null) {
			if (userID.length() == 4) {
				if (userName != null && userName.indexOf("教师") == -1) {
					newname = userName + "教师(" + schoolID + "_" + userID + ")"
							+ "new";
				} else {
					newname = userName + "(" + schoolID + "_" + userID + ")"
							+ "new";
				}
			} else if (userID.length() > 7) {
				if (userName != null && userName.indexOf("家长") == -1) {
					newname = userName + "家长(" + schoolID + "_" + userID + ")"
							+ "new";
				} else {
					newname = userName + "(" + schoolID + "_" + userID + ")"
							+ "new";
				}
			} else {
				newname = userName + "(" + schoolID + "_" + userID + ")"
						+ "new";
			}
		} else {
			newname = userName + "(" + schoolID + "_" + userID + ")" + "new";
		}

		// 登录openfire
		OpenFirewith.login(editor, newname, "111111");
	}

	public void bindpush() {
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		// Push: 以apikey的方式登录
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(TabActivity.this, "api_key"));

		// Push: 设置自定义的通知样式
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier(
						"notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id",
						pkgName), resource.getIdentifier(
						"notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id",
						pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier("is_title",
				"drawable", pkgName));
		cBuilder.setNotificationSound(Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		// Push: 设置自定义的通知样式
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	private void location_start() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
				mMyLocationListener = new MyLocationListener();
				mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
				LocationClientOption option = new LocationClientOption();
				option.setCoorType("bd09ll");
				option.setScanSpan(600 * 1000);
				option.setIsNeedAddress(true);
				option.setOpenGps(true);// 打开gps
				option.setIsNeedLocationDescribe(true);
				option.setPriority(1);

				mLocationClient.setLocOption(option);
				mLocationClient.start();
				Log.e("location_start位置", "开始");
			}
		});

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			lontitudes = String.valueOf(location.getLongitude());
			Latitudes = String.valueOf(location.getLatitude());
			AddrStrs = String.valueOf(location.getAddrStr());
			String cityname = location.getCity();
			String citycode = location.getCityCode();
			editor.putString("cityname", cityname);
			editor.putString("citycode", citycode);
			Log.e("guggle", "cityname----" + cityname + "----citycode是------" + citycode + "-----distric是----"+location.getDistrict());
			editor.commit();
			
			Log.e("回调位置值", lontitudes + "***" + Latitudes + "***" + AddrStrs + "***"+location.getLocType());
			location();
		}

	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		Log.e("停止定位", "停止了");
		redrawThread.interrupt();
		SmackManager.getInstance().logout();
		if (MultiChat_intent != null) {
			stopService(MultiChat_intent);
		}
		super.onDestroy();
	}

	/**
	 * 上传当前位置信息
	 */
	private void location() {
		// 实例化WebService方法中的参数集合
		LinkedHashMap<String, String> webServiceMethodParameterMap = new LinkedHashMap<String, String>();
		// 给WebService方法中的参数集合赋值
		webServiceMethodParameterMap.put("in0", "Android" + "\t" + GetMac.getPhone(this));
		webServiceMethodParameterMap.put("in1", lontitudes);
		webServiceMethodParameterMap.put("in2", Latitudes);
		webServiceMethodParameterMap.put("in3", AddrStrs);
		webServiceMethodParameterMap.put("in4", GetMac.getMacAddress(this));// 设备识别号
		webServiceMethodParameterMap.put("in5", schoolID);
		webServiceMethodParameterMap.put("in6", userID);
		if (AddrStrs != null && !AddrStrs.equals("null")
				&& !AddrStrs.equals("")) {
			WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL,
					insertLocation, webServiceMethodParameterMap,
					new WebServiceUtils.WebServiceCallBack() {
						@Override
						public void callBack(SoapObject result) {
							if (result != null && !result.toString().equals("")) {
								Log.e("获取的值", result.toString() + "***"
										+ lontitudes + "***" + Latitudes + "***"
										+ AddrStrs + "****" + userID);
							}

						}
					});
		}

	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		messageLayout = findViewById(R.id.message_layout);
		myisLayout = findViewById(R.id.myis_Layout);
		settingLayout = findViewById(R.id.setting_layout);
		homeLayout = findViewById(R.id.home_layout);
		openLayout = findViewById(R.id.open_layout);

		homeTips = (ImageView) findViewById(R.id.home_msg_tips);
		circleTips = (ImageView) findViewById(R.id.circle_msg_tips);
		myisTips = (ImageView) findViewById(R.id.myis_msg_tips);
		settingsTips = (ImageView) findViewById(R.id.settings_msg_tips);
		tipsMessage = (ImageView) findViewById(R.id.message_msg_tips);
		messageImageView = (ImageView) findViewById(R.id.message_image);
		myisImageView = (ImageView) findViewById(R.id.myis_Image);
		settingImageview = (ImageView) findViewById(R.id.setting_image);
		homeImageView = (ImageView) findViewById(R.id.home_image);
		openImageview = (ImageView) findViewById(R.id.open_image);

		messageText = (TextView) findViewById(R.id.message_text);
		myisText = (TextView) findViewById(R.id.myis_text);
		settingText = (TextView) findViewById(R.id.setting_text);
		homeText = (TextView) findViewById(R.id.home_text);
		openText = (TextView) findViewById(R.id.open_text);

		messageLayout.setOnClickListener(this);
		myisLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		homeLayout.setOnClickListener(this);
		openLayout.setOnClickListener(this);

	}

	private static int show_position = 0;
	
	@Override
	protected void onResume() {
		settingviews = preferences.getString("settingview", "");
			if (loginFlag) {
				setTabSelection(show_position);
				Log.e("TabActivity", "是否登录成功，且从登录界面跳转：" +islogin);
				if (islogin) {
					StatrOpenFire();
					islogin = false;
				}
			}else {
				setTabSelection(0);
			}
			getEverySchoolIP();
		
		//设置字体大小
		Resources res = getResources();   
        Configuration config = res.getConfiguration();
        config.fontScale = 1; //0.85 小, 1 标准大小, 1.15 大，1.3 超大
        res.updateConfiguration(config, res.getDisplayMetrics());
        
		
		super.onResume();
	}
	
	
	/**
	 * 根据手动设置的IP或保存的学校地址确定当前学校服务地址
	 */
	private void getEverySchoolIP(){
		if (LoadActivity.edit_ip_str != null && LoadActivity.edit_ip_str.contains(":")) {
			String webProjectName = "/isschool";
			if (schoolIP != null && schoolIP.indexOf("/") > -1) {
				int startLoc = schoolIP.lastIndexOf("/");
				webProjectName = schoolIP.substring(startLoc, schoolIP.length());
			}
			schoolIPs = "http://" + LoadActivity.edit_ip_str + webProjectName;
			editor.putString("edit_ip_str", LoadActivity.edit_ip_str);
		} else {
			schoolIPs = preferences.getString("schoolIP", "");
			editor.putString("edit_ip_str", "");
		}
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		if (loginFlag) {
			switch (v.getId()) {
			case R.id.message_layout:// 消息页
				if (show_position != 2) {
					show_position = 2;
					setTabSelection(show_position);
				}
				break;
			case R.id.myis_Layout:// 学路通
				if (show_position != 3) {
					show_position = 3;
					setTabSelection(show_position);
				}
				break;
			case R.id.open_layout:// 圈子
				if (show_position != 1) {
					show_position = 1;
					setTabSelection(show_position);
					tipsMessage.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.setting_layout:// 设置页
				if (show_position != 4) {
					show_position = 4;
					setTabSelection(show_position);
				}
				break;
			case R.id.home_layout:// 首页
				if (show_position != 0) {
					show_position = 0;
					setTabSelection(show_position);

				}
				break;

			}
		} else {
			Intent intent = new Intent(TabActivity.this,
					LoginActivityWithoutArea.class);
			switch (v.getId()) {
			case R.id.message_layout:// 消息页
				show_position = 2;
				startActivity(intent);
				break;
			case R.id.myis_Layout:// 学路通
				show_position = 3;
				startActivity(intent);
				break;
			case R.id.open_layout:// 圈子
				show_position = 1;
				startActivity(intent);
				break;
			case R.id.setting_layout:// 设置页
				show_position = 4;
				startActivity(intent);
				break;
			case R.id.home_layout:// 首页
				if (show_position != 0) {
					show_position = 0;
					setTabSelection(show_position);
				}
				break;

			}
		}

	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。
	 */
	@SuppressLint("NewApi") public void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 2:
			messageImageView.setImageResource(R.drawable.message);
			messageText.setTextColor(Color.rgb(18, 96, 164));
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				transaction.add(R.id.content, messageFragment);
			} else {
				transaction.show(messageFragment);
			}
			break;
		case 3:
			myisImageView.setImageResource(R.drawable.myis);
			myisText.setTextColor(Color.rgb(18, 96, 164));
			if (myisFragment == null) {
				myisFragment = new MyisWebviewActivity();
				transaction.add(R.id.content, myisFragment);
			} else {
				transaction.show(myisFragment);
			}
			break;
		case 1:
			openImageview.setImageResource(R.drawable.open);
			openText.setTextColor(Color.rgb(18, 96, 164));
			if (openFragment == null) {
				openFragment = new OpenFragment();
				transaction.add(R.id.content, openFragment);
			} else {
				transaction.show(openFragment);
			}
			break;
		case 4:
			settingImageview.setImageResource(R.drawable.setting);
			settingText.setTextColor(Color.rgb(18, 96, 164));
			if (settingviews != null && settingviews.equals("1")) {
				if (settingFragmentWebview == null) {
					settingFragmentWebview = new SettingFragmentWebview();
					transaction.add(R.id.content, settingFragmentWebview);
				} else {
					transaction.show(settingFragmentWebview);
				}
			} else {
				if (settingFragment == null) {
					settingFragment = new SettingFragment();
					transaction.add(R.id.content, settingFragment);
				} else {
					transaction.show(settingFragment);
				}
			}
			break;
		case 0:
			homeImageView.setImageResource(R.drawable.home);
			homeText.setTextColor(Color.rgb(18, 96, 164));
			
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.content, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			break;

		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 初始化图标UI
	 */
	@SuppressLint("NewApi") private void clearSelection() {
		homeImageView.setImageResource(R.drawable.home_unselect);
		homeText.setTextColor(Color.parseColor("#82858b"));
		openImageview.setImageResource(R.drawable.open_unselect);
		openText.setTextColor(Color.parseColor("#82858b"));
		messageImageView.setImageResource(R.drawable.message_unselect);
		messageText.setTextColor(Color.parseColor("#82858b"));
		myisImageView.setImageResource(R.drawable.myis_unselect);
		myisText.setTextColor(Color.parseColor("#82858b"));
		settingImageview.setImageResource(R.drawable.setting_unselect);
		settingText.setTextColor(Color.parseColor("#82858b"));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	@SuppressLint("NewApi") private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (openFragment != null) {
			transaction.hide(openFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (myisFragment != null) {
			transaction.hide(myisFragment);
		}
		
		if (settingFragmentWebview != null) {
			transaction.hide(settingFragmentWebview);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}


	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	
	public static short isUserOnLine(String strUrl) {
		short shOnLineState = 0; // 0表示离线,1表示在线,2表示隐身
		try {
			URL oUrl = new URL(strUrl);
			URLConnection oConn = oUrl.openConnection();
			if (null != oConn) {
				BufferedReader oIn = new BufferedReader(new InputStreamReader(
						oConn.getInputStream()));
				if (null != oIn) {
					String strFlag = oIn.readLine();
					oIn.close();
					if (strFlag.indexOf("type=\"unavailable\"") >= 0) {
						shOnLineState = 2;
					}
					if (strFlag.indexOf("type=\"error\"") >= 0) {
						shOnLineState = 0;
					} else if (strFlag.indexOf("priority") >= 0
							|| strFlag.indexOf("id=\"") >= 0) {
						shOnLineState = 1;
					}
				}
			}
		} catch (Exception e) {
		}
		return shOnLineState;
	}
	
	
	class RedrawThread implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				Message message = new Message();
				message.what = MSG_REDRAW_OPEN;
				redrawHandler.sendMessage(message);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}
		}
	}
	
	Handler redrawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REDRAW_OPEN:
				openLayout.invalidate();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
