/*
 * Shows live video from a networked camera full-screen: HCNetSDK logs in with the connection data
 * from the launching intent and starts a real-time stream, and processRealData opens a Player port
 * on the stream header and feeds later blocks to it for display on the SurfaceView. Preview starts
 * from surfaceChanged via play(), which logs in and starts the stream on a background thread;
 * loginPlay restarts it after a quality or camera change. The handles m_iLogID, m_iPlayID and
 * m_iPort are shared by these steps, with -1 meaning none. A side list, drags and the volume keys
 * drive zoom, pan/tilt and volume, and timers report through one Handler.
 */
package com.example.xinfengis;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.DoStartApplicationWithPackageName;
import com.example.ultities.WebServiceUtils;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.RealPlayCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.ksoap2.serialization.SoapObject;

public class MonitorPreview extends MonitorFinishAll implements SurfaceHolder.Callback,
		GestureDetector.OnGestureListener {
	/**
	 * Channel number passed to every PTZ command; stays -1 until play() or getData() reads the
	 * device's IP channel config, after which it is at least 1.
	 */
	private int iFirstChannelNo = -1;
	/**
	 * Zoom-in state: 0 when idle, 1 while a zoom-in runs and its delayed stop message is pending;
	 * it is also the last argument of the PTZ call, so 0 starts and 1 stops.
	 */
	private int start_in;
	private int start_out;
	/**
	 * Delay in ms before the zoom-in stop message; each accepted press adds 400 after use, so
	 * successive zooms last 50, 450, 850 ms and so on, giving longer steps the more often the user
	 * zooms.
	 */
	private int sleep_in=50;
	private int sleep_out=50;
	/**
	 * Built with this activity as its listener; the gesture callbacks at the end of the class only
	 * log and return false.
	 */
	private GestureDetector detector=new GestureDetector(this);
	private String monitorChannel;
	private String monitorPort;
	private String monitorPwd;
	private String monitorUser;
	private String monitorIP;
	/**
	 * Stream choice taken from the intent (default 0) and toggled between 0 and 1 by list row 1;
	 * play() shifts it into the top bit of lLinkMode.
	 */
	private int which;
	/**
	 * List position of the camera that opened this screen; it seeds cameraIndex, which the
	 * previous/next rows then move.
	 */
	private int positions;
	private int intTryTime;
	private ArrayList<String> monitorList;
	private ListView list;
	private Intent intent;
	private TextView name;
	private ImageView sound_photo;
	private AudioManager mAudioManager;
	private Resources resources;
	/**
	 * startX/startY hold where a touch began, and staute holds the last direction code sent so
	 * ACTION_UP can stop that same movement.
	 */
	int  startX,startY,staute;
	private SimpleAdapter adapter;
	private SeekBar soundBar;
	private boolean is_pause;
	private boolean video_bl;
	private int cameraIndex;
	private String str_url;
	private String[] ysy_urls;
	/**
	 * Labels of the six side-list rows; a row's index is the case number handled in the item click
	 * switch, and entry 1 is swapped between the two refresh labels.
	 */
	private int[] namestr={R.string.ming_back_new,R.string.ming_refresh_new,R.string.ming_zoom_out,R.string.ming_zoom_in,R.string.ming_next_new,R.string.ming_up_new};
	/**
	 * Icons for the rows, matched to namestr by index in initdata.
	 */
	private int[] drawable={R.drawable.back_new,R.drawable.refresh_new,R.drawable.zoom_out, R.drawable.zoom_in,R.drawable.up_new,R.drawable.next_new};
	/**
	 * Per-camera stream addresses, indexed like monitorList; a non-empty entry makes previous/next
	 * hand the camera to an external app instead of HCNetSDK.
	 */
	private ArrayList<String> streamUrl;
	private Drawable silentDrawable,soundDrawable;
	/**
	 * Stream volume read by sound(); stopPlay writes it back so leaving the preview restores the
	 * volume the user had.
	 */
	private int startVolume=0;
	private ArrayList<Map<String, Object>> oList;
	private SharedPreferences preferences;
	/**
	 * Per-camera query strings that change() parses into IP, port, user, password and channel.
	 */
	private ArrayList<String> monitorUrlList;
	private SharedPreferences.Editor editor;
	/**
	 * True while the icon has muted the music stream; the icon click flips it.
	 */
	private boolean sound_bl;
	private ISApplication app;
	private String functionMonitor="getVideoDevice1";
	private String functionMonitorParent="getFMVideoDevice";
	private String userID;
	private String schoolID;
	private String userType;
	private int timess=0;
	private int oncratesize=0;
	
	// 是否启用声音
	public static boolean soundswith = false;
    private final String TAG = "DemoActivity";
    private Player m_oPlayerSDK = null; 
    private SurfaceView m_osurfaceView = null; 
    private NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = null; 
    /**
     * Login handle from NET_DVR_Login_V30; -1 means not logged in, which makes play() log in
     * again.
     */
    private int m_iLogID = -1; 
    /**
     * Real-play handle; -1 means no stream is running, and stopPlay returns at once in that case.
     */
    private int m_iPlayID = -1; 
    private int m_iPlaybackID = -1; 
    /**
     * Player decoding port, taken on the first stream header and released by stopPlay or Cleanup;
     * -1 means none.
     */
    private int m_iPort = -1; 
    private boolean m_bRecord = false; 
    /**
     * Set by the data callback before each call to switchSound, which plays sound on the port and
     * clears it.
     */
    private boolean m_bSoundOn = true; 
    private boolean m_bPreset1 = false; 
    private boolean m_bPTZL = false;
	private int max;
	private int volume;
	private boolean sleep_time=false;
	
	/**
	 * One minute, after which a non-VIP user's preview is closed by limtask.
	 */
	private final long TIME_NO_VIP=60000;
	/**
	 * Ten minutes, first delay and period of the camera-list poll for teachers and VIP users.
	 */
	private final long INTERVAL_GET_MONITOR_INFO=600000;
	/**
	 * Last non-zero volume, restored when the icon unmutes.
	 */
	private int unmuteVolume;
	
	/**
	 * Reads the connection data, starts the SDK and surface callbacks, chooses audio and timers
	 * from the stored user type, then wires the mute icon, volume bar and side list; the video
	 * itself starts later in surfaceChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在setContentView方法前添加，去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor_preview);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		// All camera data comes from the launching intent; monitorList, streamUrl and
		// monitorUrlList must share indexing with positions as the starting index.
		intent=getIntent();
		//摄像头的IP地址
		monitorIP=intent.getStringExtra("ip");
		//摄像头的端口
		monitorPort=intent.getStringExtra("port");
		//摄像头登陆用户名
		monitorUser=intent.getStringExtra("userName");
		//摄像头登陆密码
		monitorPwd=intent.getStringExtra("password");
		//摄像头登陆的频道
		monitorChannel=intent.getStringExtra("channel");
		which=intent.getIntExtra("which",0);
		//摄像头所在列表位置
		positions=intent.getIntExtra("positions",0);
		// 尝试时间
		intTryTime=intent.getIntExtra("trytime",0);
		//ysy摄像头流地址
		streamUrl=intent.getStringArrayListExtra("streamUrls");
		//摄像头列表
		monitorList=intent.getStringArrayListExtra("monitorList");
		monitorUrlList=intent.getStringArrayListExtra("monitorUrlList");
		cameraIndex=positions;
		
		// 初始化
		if (!initeSdk()) {
            // Without a working SDK or Player instance the screen cannot show anything, so it
            // closes at once.
            this.finish();
            return;
        }
        if (!initeActivity()) {
            this.finish();
            return;
        }
		// Preferences are read after SDK start; userType decides sound and timers, and
		// schoolID/userID are the parameters of the camera-list poll.
		preferences=getSharedPreferences("config",MODE_PRIVATE);
		editor = preferences.edit();
		userType = preferences.getString("userType", "");
		schoolID = preferences.getString("schoolID", "");
		userID = preferences.getString("userID", "");
		//如果用户为教师
		if(userType.equals("教师")){
			// Teachers hear every camera; other users only hear the entry named as the campus TV
			// station. sound() must run before soundswith is set so the AudioManager exists when
			// it is used.
			sound();
			soundswith=true;
		}else{
			//学校电视台可以打开声音
			if(monitorList.get(cameraIndex).equals("校内电视台")){
				sound();
				soundswith=true;
			}else{
				soundswith=false;
			}
    	}
		//判断用户是否缴费
		Boolean isvip=intent.getBooleanExtra("isvip",false);
		//教师和vip用户定时轮询摄像头列表，非vip用户超过指定时间则退出预览
		if(userType.equals("教师")){
			// Teachers and VIP users get the repeating poll; non-VIP users get the one-shot time
			// limit instead.
			timer.schedule(task, INTERVAL_GET_MONITOR_INFO, INTERVAL_GET_MONITOR_INFO);
		}else if(!isvip){
			limtimer.schedule(limtask, TIME_NO_VIP);
		}else{
			timer.schedule(task, INTERVAL_GET_MONITOR_INFO, INTERVAL_GET_MONITOR_INFO);
		}
    	Log.e("exsec memberf monitordia","break");
    	
		// Mute toggle that remembers the last non-zero volume: with volume 7, a first click sets
		// the stream and bar to 0 and sets sound_bl, a second click restores 7.
		sound_photo.setOnClickListener(new View.OnClickListener() {
			
		public void onClick(View v) {
				// Only a non-zero volume is remembered, so muting twice cannot overwrite the saved
				// level with 0.
				if(volume!=0){
					unmuteVolume=volume;
				}
				if(sound_bl){
				sound_photo.setBackgroundDrawable(soundDrawable);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, unmuteVolume, 0); 
				soundBar.setProgress(unmuteVolume);
				sound_bl=false;
				}else{
					sound_photo.setBackgroundDrawable(silentDrawable);
					//静音
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); 
					soundBar.setProgress(0);
					sound_bl=true;
				}
			}
		});
		// Moves the music stream with the bar; the icon follows the volume read back from the
		// stream, silent at 0 and speaker otherwise.
		soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				volume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(volume==0){
					sound_photo.setBackgroundDrawable(silentDrawable);
					}else{
						sound_photo.setBackgroundDrawable(soundDrawable);
					}
				// The bar is reset to the volume the stream reports after the change.
				soundBar.setProgress(volume);
			}
		});
		// Shows the current camera's name; change() updates it when the camera switches.
		name.setText(monitorList.get(cameraIndex));
		//向list中添加数据
		initdata();
		// initdata must run first because it builds oList; keys "drawable" and "namestr" map to
		// the row's image and text views.
		adapter = new SimpleAdapter(this, oList,
				R.layout.monitor_lists, new String[] { "drawable", "namestr" },
				new int[] { R.id.image, R.id.tv_back});
		list.setAdapter(adapter);
		list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//设置listview分割线颜色
	    list.setDivider(new ColorDrawable(Color.GRAY));
	    //listview数据点击事件监听器
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position is the row index from namestr: 0 back, 1 quality toggle, 2 and 3 zoom, 4
			// previous, 5 next camera.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				// Stops the stream and logs out before leaving; video_bl=true keeps onPause from
				// stopping again and makes both timers skip their messages.
				case 0:
					stopPlay();
					HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID);
					video_bl=true;
					finish();
					break;
				// Swaps the row-1 label between the two refresh strings and sets which to 1 or 0
				// to match, then loginPlay reconnects so play() uses the new link mode.
				case 1:
					if(getString(namestr[1]).equals(getString(R.string.ming_refresh_new))){
						namestr[1]=R.string.ming_refresh_qingxi;
						which=1;
						HashMap<String, Object> map=new HashMap<String, Object>(); 
						map.put("namestr", getString(namestr[1]));
						map.put("drawable", drawable[1]);
						oList.set(position, map);
					}else if(getString(namestr[1]).equals(getString(R.string.ming_refresh_qingxi))){
						namestr[1]=R.string.ming_refresh_new;
						which=0;
						HashMap<String, Object> map=new HashMap<String, Object>(); 
						map.put("namestr", getString(namestr[1]));
						map.put("drawable", drawable[1]);
						oList.set(position, map);
					}
					adapter.notifyDataSetChanged();
					loginPlay();
					break;
				// Zoom in: PTZ command 11 with 0 starts it, and message 111 carrying start_in=1 is
				// sent after sleep_in ms so the handler sends 11 with 1 to stop it.
				case 2:
					//状态为按下时为1，恢复时为0
					if(start_in==0){
						// While start_in is 1 the stop message is still pending, so further taps
						// on this row do nothing until the handler resets it.
						if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID,iFirstChannelNo,11,start_in)){
							Log.e(TAG, "start ZOOM_IN failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
						}else{
							Log.i(TAG, "start ZOOM_IN succ");
						}
						start_in=1;
						Message msg=handler.obtainMessage();
						//what的值用于标记该条消息，arg1携带start_in标志，为1时会发送停止放大命令
						msg.what=111;
						msg.arg1=start_in;
						//延时发送
						handler.sendMessageDelayed(msg, sleep_in);
						sleep_in=sleep_in+400;
					}
					adapter.notifyDataSetChanged();
					break;
				// Zoom out works the same way with command 12, start_out, sleep_out and message
				// 222.
				case 3:
					if(start_out==0){
						if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID,iFirstChannelNo,12,start_out)){
							Log.e(TAG, "start ZOOM_OUT failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
						}else{
							Log.i(TAG, "start ZOOM_OUT succ");
						}
						start_out=1;
						Message msg=handler.obtainMessage();
						msg.what=222;
						msg.arg1=start_out;
						handler.sendMessageDelayed(msg, sleep_out);
						sleep_out=sleep_out+400;
					}
					adapter.notifyDataSetChanged();
					break;
				// Previous camera with wrap-around: from index 0 it jumps to the last entry. A
				// non-empty streamUrl entry goes to the external app; otherwise change()
				// reconnects, and for non-teachers sound is enabled only on the campus TV entry.
				case 4:
					if(cameraIndex>0){
						cameraIndex=cameraIndex-1;
						
						// streamUrl must have an entry at every index of monitorList, or get
						// throws here.
						if(streamUrl.get(cameraIndex)!=null&&!streamUrl.get(cameraIndex).equals("")){
							putdataYSY();
						}else{
							if(userType.equals("教师")){
								change();
							}else{
								if(monitorList.get(cameraIndex).equals("校内电视台")){
									sound();
									soundswith=true;
								}else{
									soundswith=false;
								}
								change();
							}
						}
					}else{
						cameraIndex=monitorList.size()-1;
						
						if(streamUrl.get(cameraIndex)!=null&&!streamUrl.get(cameraIndex).equals("")){
							putdataYSY();
						}else{
							if(userType.equals("教师")){
								change();
							}else{
								if(monitorList.get(cameraIndex).equals("校内电视台")){
									sound();
									soundswith=true;
								}else{
									soundswith=false;
								}
								change();
							}
						}
					}
					break;
				// Next camera with wrap-around: from the last index it returns to 0, e.g. with 4
				// cameras index 3 becomes 0; otherwise the index grows by one and the same handoff
				// rules as the previous row apply.
				case 5:
					if(cameraIndex==monitorList.size()-1){
						cameraIndex=0;
						
						if(streamUrl.get(cameraIndex)!=null&&!streamUrl.get(cameraIndex).equals("")){
							putdataYSY();
						}else{
							if(userType.equals("教师")){
								change();
							}else{
								if(monitorList.get(cameraIndex).equals("校内电视台")){
									sound();
									soundswith=true;
								}else{
									soundswith=false;
								}
								change();
							}
						}
					}else{
						cameraIndex=cameraIndex+1;
						
						if(streamUrl.get(cameraIndex)!=null&&!streamUrl.get(cameraIndex).equals("")){
							putdataYSY();
						}else{
							if(userType.equals("教师")){
								change();
							}else{
								if(monitorList.get(cameraIndex).equals("校内电视台")){
									sound();
									soundswith=true;
								}else{
									soundswith=false;
								}
								change();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		});
	 }
    private void putdataYSY() {
		// Hands the camera to an external app: the stored address may hold two addresses separated
		// by ';', and only the first is used, so "a;b" becomes "a".
		str_url=streamUrl.get(cameraIndex);
		//格式为<摄像头流地址1>;<摄像头流地址2>，调用ysy客户端时取摄像头地址1即可
		if(str_url!=null&&str_url!=""&&str_url.contains(";")){
    		ysy_urls=str_url.split(";");
    		str_url=ysy_urls[0];
    	}
	// doPackageName looks up the app by the package name resource and sets the static flags read
	// next: is_alert asks the user to install it, no_alert means it was found and resolveinfo
	// holds its launcher activity.
	DoStartApplicationWithPackageName.doPackageName(this,getString(R.string.package_qq));
	if(DoStartApplicationWithPackageName.is_alert){
		DoStartApplicationWithPackageName.is_alertshow(this,getString(R.string.msg_qq),getString(R.string.load_qq_apk));
	}else if(DoStartApplicationWithPackageName.no_alert){
		String packageName = DoStartApplicationWithPackageName.resolveinfo.activityInfo.packageName;  
        String className = DoStartApplicationWithPackageName.resolveinfo.activityInfo.name;  
        // LAUNCHER Intent    
        Intent intent = new Intent(Intent.ACTION_MAIN);      
        intent.addCategory(Intent.CATEGORY_LAUNCHER);      
        // 设置ComponentName参数1:packagename参数2:MainActivity路径     
        ComponentName cn = new ComponentName(packageName, className);      
        // Launches that activity with the stream address as the intent data; any failure here
        // shows a toast instead of closing the screen.
        try {
			intent.setComponent(cn);
			Uri content_url=Uri.parse(str_url);   
			intent.setData(content_url);
	        startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.toast_qq,Toast.LENGTH_LONG).show();
		}     
	}
	}
	/**
	 * Reveals the volume bar and icon, gets the AudioManager, sizes the bar to the stream's
	 * maximum and records startVolume for stopPlay to restore; each call re-reads the current
	 * volume.
	 */
	private void sound(){
		soundBar.setVisibility(View.VISIBLE);
		sound_photo.setVisibility(View.VISIBLE);
		mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		max=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundBar.setMax(max);
		startVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		resources=getResources();
        silentDrawable=resources.getDrawable(R.drawable.silent);  
        soundDrawable=resources.getDrawable(R.drawable.sonance);    
	}
 /**
  * Switches the native connection to monitorUrlList[cameraIndex]: parses its query text, stores
  * the values in the monitor fields, then loginPlay reconnects with them.
  */
 private void change(){
	    name.setText(monitorList.get(cameraIndex));		
		// Text is expected like "ip=A&port=8000&username=u&password=p&channel=2": each of ip,
		// port, username and password needs a following '&', which gives "A", "8000", "u", "p"; a
		// missing key makes indexOf -1 and substring throws.
		String url=monitorUrlList.get(cameraIndex);
		//从摄像头url中解析ip、端口、用户名、密码和通道
		String tempIP=url.substring(url.indexOf("ip="));
		String ipUrl=tempIP.substring(3, tempIP.indexOf("&"));
		String tempPort=url.substring(url.indexOf("port="));
		String portUrl=tempPort.substring(5,tempPort.indexOf("&"));
		String tempUser=url.substring(url.indexOf("username="));
		String userName=tempUser.substring(9,tempUser.indexOf("&"));
		String tempPassword=url.substring(url.indexOf("password="));
		String password=tempPassword.substring(9,tempPassword.indexOf("&"));
		String tempChannel=url.substring(url.indexOf("channel="));
		// channel may be the last pair, so without a following '&' it runs to the end of the text,
		// giving "2" in the example.
		String channel;
		if(tempChannel.indexOf("&")<0){
			channel=tempChannel.substring(8);
		}else{
			channel=tempChannel.substring(8,tempChannel.indexOf("&"));
		}
		monitorIP=ipUrl;
	    monitorPort=portUrl;
	    monitorUser=userName;
	    monitorPwd=password;
	    monitorChannel=channel;
		adapter.notifyDataSetChanged();
		loginPlay();
}
    // 启用或者禁用声音
    private void switchSound(){
    	// Stops sound when m_bSoundOn is false; otherwise plays sound on the current port and
    	// clears the flag.
    	if(!m_bSoundOn){
    		m_oPlayerSDK.stopSound();
    	}else{
    		m_oPlayerSDK.playSound(m_iPort);
    		m_bSoundOn = false;
    	}
    }

    /**
     * 创建视频显示控件
     */
	public void surfaceCreated(SurfaceHolder holder) {
        // With no Player port yet there is nothing to attach; the port is attached later by
        // Player.play in processRealData.
        Log.i(TAG, "surface is created" + m_iPort);
        Log.e("6", "****6*****");
        Log.e(TAG, "----------surfaceCreated------");
        if (-1 == m_iPort) {
            return;
        }
        
        // A valid surface is attached as the port's video window so decoding resumes drawing after
        // the surface is recreated.
        Surface surface = holder.getSurface();
        if (m_oPlayerSDK != null && true == surface.isValid()) {
            if (false == m_oPlayerSDK.setVideoWindow(m_iPort, 0, holder)) {
                Log.e(TAG, "Player setVideoWindow failed!");
            }
        }
    }

    /**
     * 当视频控件发生变化时重新开始播放
     */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		 // Every surface change calls play(); this is where preview first starts, since onCreate
		 // only registers the callback.
		 Log.e("7", "****7*****");
		 Log.e(TAG, "----------surfaceChanged------");
		 play();
	}

    /**
     * 当视频控件将要消毁时释放播放器窗口
     */
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the Player window by passing null before the surface goes away, so the decoder
        // stops drawing into it.
        Log.i(TAG, "Player setVideoWindow release!" + m_iPort);
        Log.e(TAG, "----------surfaceDestroyed------");
        if (-1 == m_iPort) {
            return;
        }
        
        if (m_oPlayerSDK != null && true == holder.getSurface().isValid()) {
            if (false == m_oPlayerSDK.setVideoWindow(m_iPort, 0, null)) {
                Log.e(TAG, "Player setVideoWindow failed!");
            }
        }
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		// m_iPort is kept across recreation so the surface callbacks can find the port again;
		// onRestoreInstanceState reads it back.
		outState.putInt("m_iPort", m_iPort);
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
		Log.e(TAG, "----------onSaveInstanceState------");
		app=(ISApplication) getApplication();
	}
	/**
	 * Full reconnect after a quality or camera change: stopPlay then Cleanup shut down the stream
	 * and SDK, the SDK and surface callback are set up again, and m_iLogID=-1 makes play() log in
	 * with the current monitor fields.
	 */
	private void loginPlay(){
		Log.e("stop方法","stop方法前********"+m_iLogID);
    	 stopPlay();Cleanup();
         // 初始化
 		if (!initeSdk()) {
             this.finish();
             return;
         }
         if (!initeActivity()) {
             this.finish();
             return;
         }
         Log.e("stop方法", "stop方法后********"+m_iPlayID);
         m_iLogID=-1;
         play();
     	Log.e("play()方法", "play()后********"+m_iLogID);
	}
	//向list中添加数据
	public void initdata(){
		// Builds the six rows from namestr and drawable; when which is 1 the refresh row starts
		// with the other label so it matches the current stream choice.
		oList = new ArrayList<Map<String, Object>>();
		for(int i=0;i<namestr.length;i++){
			Map<String, Object> oMap=new HashMap<String, Object>();
			oMap.put("drawable", drawable[i]);
			if(which==1){
				namestr[1]=R.string.ming_refresh_qingxi;
			}
			oMap.put("namestr", getString(namestr[i]));
			oList.add(oMap);
		}
	}
	//初始化控件
	public void initViews(){
		// Binds the mute icon, volume bar, name label and side list; it must run before any of
		// them are used in onCreate.
		sound_photo=(ImageView) findViewById(R.id.sound_photo);
		soundBar=(SeekBar) findViewById(R.id.sound);
		name=(TextView) findViewById(R.id.name);
		list=(ListView) findViewById(R.id.list);
	}

	@Override
	protected void onResume() {
		// Icon state is refreshed only when audio is on, as mAudioManager exists only then.
		if(soundswith){
		if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
			sound_photo.setBackgroundDrawable(silentDrawable);
			}else{
				sound_photo.setBackgroundDrawable(soundDrawable);
			}
		// After the preview was paused by onPause and audio is on, all monitor screens are closed
		// and the directory screen is opened instead of resuming the stream.
		if(is_pause){
			MonitorController.finishAll();
			Intent intent=new Intent(this,MonitorDir.class);
			startActivity(intent);
		}
		}
        super.onResume();
        Log.e(TAG, "onresume");
	}
	
	@Override
	protected void onPause() {
		// Leaving through back, the time limit or a poll failure sets video_bl first; any other
		// pause stops the stream but keeps the login and marks is_pause for onResume.
		if(!video_bl){
			stopPlay();//停止播放，暂不注销
			is_pause=true;
		}
		Log.e(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		m_iPort = savedInstanceState.getInt("m_iPort");
		super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
        Log.e(TAG, "----------onRestoreInstanceState------");
	}
    /** 
     * SDK初始化 
     *  
     * @return 
     *         true - 成功<br>
     *         false - 失败<br>
     */  
    @SuppressLint("SdCardPath")
	private boolean initeSdk(){
    	// Starts HCNetSDK, turns on its file log at level 3, then gets the Player instance;
    	// returns true only when both succeed, and callers close the screen on false.
    	boolean result=false;
        Log.e(TAG, "HCNetSDK init start");  
        if (!HCNetSDK.getInstance().NET_DVR_Init()) {  
        	Log.e(TAG, "HCNetSDK init is failed!");
        }else{
        	Log.e(TAG, "1111111");
        	HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
        	Log.e(TAG, "222222");
        	m_oPlayerSDK=Player.getInstance();
        	Log.e(TAG, "33333333");
        	if(m_oPlayerSDK==null){
        		Log.e(TAG, "PlayCtrl getInstance failed!");
        	}else{
            	Log.e(TAG, "-----------initSDK---------m_oPlayerSDK:" + m_oPlayerSDK);
        		result=true;
        	}
        }
        return result;
    }  
    
    /**
     * 初始化UI组件
     * 
     * @return 
     *         true - 成功<br>
     *         false - 失败<br>
     */
	private boolean initeActivity() {
		// Finds the surface and registers this activity for its callbacks; it has no failure path
		// and returns true each time.
		findViews();
		m_osurfaceView.getHolder().addCallback(this);
		Log.e(TAG, "----------initeActivity------");
		return true;
	}
	
	private void findViews() {
		m_osurfaceView = (SurfaceView) findViewById(R.id.Sur_Player);
		// Drags on the video drive pan and tilt through PTZ_Listener.
		m_osurfaceView.setOnTouchListener(PTZ_Listener);
	}
    /**
     * 登录设备，已登录时注销
     */
	private void loginMonitor(){
	    
	    // Toggles the login: with no handle it logs in, otherwise it logs out; play() calls it
	    // only when m_iLogID<0, so there it always logs in. A failed login sends message 444 for a
	    // toast.
	    try{
	    	Log.e("3", "****3*****");
            if (m_iLogID < 0) {
                Log.e("4", "****4*****");
                m_iLogID = loginDevice();
                Log.e("loginMonitor()", "loginMonitor方法*********"+ m_iLogID);
                if (m_iLogID < 0) {
                    Log.e(TAG, "This device logins failed!");
                    Message message=handler.obtainMessage();
    				message.what=444;
    				handler.sendMessage(message);
                }else{
                	// 设置异常消息回调函数
                	ExceptionCallBack oexceptionCbf = getExceptiongCbf();
					if (oexceptionCbf == null) {
						Log.e(TAG, "ExceptionCallBack object is failed!");
					}else if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(
							oexceptionCbf)) {
						Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
					}else{
						Log.i(TAG, "Login sucess ****************************1***************************");
					}
                }
            }else{
            	if(!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID) ){
                    Log.e(TAG, " NET_DVR_Logout is failed!");
                }else{
                	Log.e("loginMonitor", "loginMonitor_m_iLogID*****"+ m_iLogID);
                    m_iLogID = -1;
                }
            }
	    } catch(Exception err) {
	        Log.e(TAG, "error: "+ err.toString());
	    }
	}
	@SuppressLint("ShowToast")
	private void alertMonitor(String str){
		// Short toast shown on the UI thread by the handler.
		Toast.makeText(this, str, 500).show();
	}
    /**
     * 视频停止
     * 
     * @return void
     */
	private void stopPlay() {
		
		// Tears down in order: SDK real play, Player sound, volume restore, Player stop, stream
		// close, port release. Each failing step returns early and leaves m_iPlayID and m_iPort
		// set, so a later call tries again.
		if (m_iPlayID < 0) {
			Log.e(TAG, "m_iPlayID < 0");
			return;
		}
		// 停止播放实时流
        if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(m_iPlayID)) {
            Log.e(TAG, "guggle______StopRealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return;
        }
        // 停止播放器的声音播放
		if (soundswith && !m_oPlayerSDK.stopSound()) {
			Log.e(TAG, "stopsound is failed!");
		}
		// Puts back the volume that sound() recorded, undoing the muting done in play().
		if (soundswith) {
          //音量重新设置为当前音量
          mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, startVolume, 0); 
		}
        // 停止播放器预览
        if (!m_oPlayerSDK.stop(m_iPort)) {
        	Log.e(TAG, "stop is failed!");
			return;
        	
        }
        // 关闭播放器流
        if (!m_oPlayerSDK.closeStream(m_iPort)) {
        	Log.e(TAG, "closeStream is failed!");
			return;
        }
		 // 释放播放器端口
        if (!m_oPlayerSDK.freePort(m_iPort)) {
        	Log.e(TAG, "freePort is failed!"+m_iPort);
			return;
        }
        m_iPort = -1;
        m_iPlayID = -1;
    	Log.e("guggle", "------guggle_stopplay_******"+ m_iPlaybackID);
	    Log.e(TAG, "---------------stopplay---------");
    }
	
	/**
     * 登陆到硬件实现预览功能
     * 
     * @return 
     *         -1 - 失败<br>
     *         iLogID>=0 - 成功<br>
     */
	private int loginDevice(){
		// Logs in with the monitor fields and returns the SDK login handle, or -1 on failure;
		// Integer.parseInt throws on a non-numeric port, which the callers catch.
		int result = -1;
        m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
        if (m_oNetDvrDeviceInfoV30 == null) {
            Log.e(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
            return result;
        }
        String strIP = monitorIP;
        int nPort = Integer.parseInt(monitorPort);
        String strUser = monitorUser;
        String	strPsd = monitorPwd;

        result = HCNetSDK.getInstance().NET_DVR_Login_V30(strIP, nPort, strUser,strPsd, m_oNetDvrDeviceInfoV30);
        if (result < 0) {
            Log.e(TAG, "NET_DVR_Login is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return -1;
        }else{
        	Log.e("5", "****5*****");
        	Log.i(TAG, "NET_DVR_Login is Successful!");
		    Log.e(TAG, "---------------loginDevice---------");
        }
        return result;
    }
	
    /**
     * 从硬件获取异常消息
     * 
     * @return ExceptionCallBack
     */
	private ExceptionCallBack getExceptiongCbf() {
		// The SDK requires an exception callback object; this one ignores all events.
		ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
			}
		};
        Log.e(TAG, "-------------getExceptiongCbf--------------");
		return oExceptionCbf;
	}
	
	/**
	 * Builds the stream callback used by play() and getData(): every data block goes to
	 * processRealData with stream mode 0, and when audio is on, switchSound runs after each block.
	 */
	private RealPlayCallBack getRealPlayerCbf() {
		RealPlayCallBack cbf = new RealPlayCallBack() {
			public void fRealDataCallBack(int iRealHandle, int iDataType,
					byte[] pDataBuffer, int iDataSize) {
				// player channel 1
				processRealData(1, iDataType, pDataBuffer, iDataSize,
						0);
				if(soundswith){
				m_bSoundOn = true;
				switchSound();
				}
			}
		};
        Log.e(TAG, "-------------getRealPlayerCbf--------------");
        Log.e(TAG, "---------------channel:" + iFirstChannelNo);
		return cbf;
	}
	
	/**
	 * Decodes stream data: the header block takes a Player port once and opens the stream; later
	 * blocks are pushed into that port.
	 */
	public void processRealData(int iPlayViewNo, int iDataType,
			byte[] pDataBuffer, int iDataSize, int iStreamMode) {
		// 1为流头数据
		if (HCNetSDK.NET_DVR_SYSHEAD == iDataType) {
			// The port is taken only while m_iPort is negative, so a repeated header on an open
			// port does not start a second decoder.
			if (m_iPort < 0) {
				m_iPort = m_oPlayerSDK.getPort();
				if (m_iPort == -1) {
					Log.e(TAG, "getPort is failed with: " + m_oPlayerSDK.getLastError(m_iPort));
					
				}else{
					Log.i(TAG, "getPort succ with: " + m_iPort);
				
					// Steps run in order and stop at the first failure: open mode, fixed secret
					// key, open stream with a 2*1024*1024 = 2097152 byte buffer, then play onto
					// the surface holder.
					if(iDataSize>0){
						if(!m_oPlayerSDK.setStreamOpenMode(m_iPort, iStreamMode)){
							Log.e(TAG, "setStreamOpenMode failed");							
						}else if (!m_oPlayerSDK.setSecretKey(m_iPort,1,
                        "ge_security_3477".getBytes(), 128)) {
							Log.e(TAG, "setSecretKey failed");
						}else if (!m_oPlayerSDK.openStream(m_iPort, pDataBuffer, iDataSize,
                        2 * 1024 * 1024)) {
							Log.e(TAG, "openStream failed");
						}else if (!m_oPlayerSDK.play(m_iPort,
                        m_osurfaceView.getHolder())) {
							Log.e(TAG, "play failed");
						}
					}
				}
			}
		} else {
			// Data arriving before a header has m_iPort at -1, so inputData fails and only logs.
			if (!m_oPlayerSDK.inputData(m_iPort, pDataBuffer, iDataSize)) {
				Log.e(TAG, "inputData failed with: " + m_oPlayerSDK.getLastError(m_iPort));
			}
		}
	}
	
	/**
	 * Releases the port and shuts down HCNetSDK; initeSdk must run again before any further SDK
	 * call, which loginPlay does.
	 */
	public void Cleanup() {
		m_oPlayerSDK.freePort(m_iPort);
		m_iPort = -1;
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		Log.e(TAG, "-------------Cleanup--------------");
	}
	
	
	/**
	 * Volume keys change the music stream with the system UI and sync the bar and icon; back stops
	 * the stream and closes. Every key returns true, so none reaches the default handling.
	 */
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(soundswith){
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
	                 AudioManager.ADJUST_RAISE,  
	                 AudioManager.FLAG_SHOW_UI);
			volume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(volume==0){
			sound_photo.setBackgroundDrawable(silentDrawable);
			}else{
				sound_photo.setBackgroundDrawable(soundDrawable);
			}
			soundBar.setProgress(volume);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(soundswith){
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
	                 AudioManager.ADJUST_LOWER,  
	                 AudioManager.FLAG_SHOW_UI);
			volume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(volume==0){
			sound_photo.setBackgroundDrawable(silentDrawable);
			}else{
				sound_photo.setBackgroundDrawable(soundDrawable);
			}
			soundBar.setProgress(volume);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			stopPlay();
			video_bl=true;
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Retry counter for getData: a failed connect is retried while it is below 3, then the screen
	 * closes.
	 */
	int line_times = 0;
	
	// 监听云台控制
	private final static int STAUTE_TILT_DOWN = 22;
	/**
	 * Direction commands for NET_DVR_PTZControl_Other; the last argument is 0 to start and 1 to
	 * stop, as with zoom codes 11 and 12.
	 */
	private final static int STAUTE_TILT_UP = 21;
	private final static int STAUTE_PAN_LEFT = 23;
	private final static int STAUTE_PAN_RIGHT = 24;
	/**
	 * A drag longer than 50 px (squared distance above 2500) starts a pan or tilt along its
	 * dominant axis, and lifting the finger stops the last direction sent.
	 */
	private View.OnTouchListener PTZ_Listener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = (int) event.getX();
				startY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int ScrollToX = (int) event.getX();
				int ScrollToY = (int) event.getY();
				// Example: from (100,100) to (40,120) gives dx=-60, dy=20, squared length
				// 3600+400=4000 > 2500, and |dx|>|dy| with dx<0, so the camera pans left.
				int Length = (ScrollToX - startX) * (ScrollToX - startX) + (ScrollToY - startY) * (ScrollToY - startY);
				// Each move event past the threshold sends the start command again.
				if (Length > 2500) {
					if (Math.abs(ScrollToX - startX) > Math.abs(ScrollToY - startY)) {
						if (ScrollToX - startX < 0) {
							staute=STAUTE_PAN_LEFT;
							// 向左转动
							if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, iFirstChannelNo, STAUTE_PAN_LEFT, 0)){
								Log.e(TAG, "start PAN_LEFT failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
							}else{
								Log.i(TAG, "start PAN_LEFT succ");
							}
						} else {
							staute=STAUTE_PAN_RIGHT;
							//向右转动
							if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, iFirstChannelNo, STAUTE_PAN_RIGHT, 0)){
								Log.e(TAG, "start PAN_RIGHT failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
							}else{
								Log.i(TAG, "start PAN_RIGHT succ");
							}
						}
					} else {
						if (ScrollToY - startY > 0) {
							staute=STAUTE_TILT_DOWN;
							// 向下转动
							if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, iFirstChannelNo, STAUTE_TILT_DOWN, 0)){
								Log.e(TAG, "start TILT_DOWN failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
							}else{
								Log.i(TAG, "start TILT_DOWN succ");
							}
						} else {
							staute=STAUTE_TILT_UP;
							// 向上转动
							if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, iFirstChannelNo, STAUTE_TILT_UP, 0)){
								Log.e(TAG, "start TILT_UP failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
							}else{
								Log.i(TAG, "start TILT_UP succ");
							}
						}

					}
					
				}
				break;
			case MotionEvent.ACTION_UP:
				// Stops whatever staute holds; a tap without a long enough drag sends stop for the
				// previous direction, or 0 if none was set.
				if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, iFirstChannelNo, staute, 1)){
					Log.e(TAG, "stop staute failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				}else{
					Log.i(TAG, "stop staute succ");
				}
				Log.e("stop", "*****停止方向为********"+staute);
				break;
			}
			return true;
		}
	};
	
	
	/**
	 * Logs in if needed and starts the real-time stream on a background thread, so the network
	 * calls stay off the UI thread.
	 */
	private void play() {
		new AsyncTask<Void, Void, Void>() {
			int k = 0;
			@SuppressLint("ShowToast")
			@Override
			protected Void doInBackground(Void... params) {
				Log.e(TAG, "--------- Ready LOGIN----------");
				Log.e("play_guggle", "guggle_m_iLogID*****" + m_iLogID);
				Log.e("1", "****1*****");
				// Login must come first because the stream start uses m_iLogID; an existing login
				// is reused, not logged out.
				if (m_iLogID < 0) loginMonitor();//登陆需要在开始预览前执行，预览要用到m_iLogID的值；已登录时沿用，不注销
				Log.e("2", "****2*****");
				Log.e(TAG, "---------LOGIN----------  m_iLogID:" + m_iLogID);
				if(soundswith){
				// With audio on, the stream and bar start at 0; stopPlay later restores
				// startVolume.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0 , 0);
				soundBar.setProgress(0);
				}
				try {
					if (m_iLogID < 0) {
						Log.e(TAG, "please login on device first");
						k=4;
						return null;
					}
					if (m_iPlayID < 0) {
						if (m_iPlaybackID >= 0) {
							Log.i(TAG, "Please stop palyback first");
						}
					
						RealPlayCallBack fRealDataCallBack = getRealPlayerCbf();
						if (fRealDataCallBack == null) {
							Log.e(TAG, "fRealDataCallBack回调失败!");
							k=6;
						}
						NET_DVR_IPPARACFG_V40 struIPPara=new NET_DVR_IPPARACFG_V40();
						//登陆成功时初始化通道
						HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID, HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 0, struIPPara);
						// Picks the PTZ channel: devices with analog channels use 1, others the
						// first digital channel, and any value of 0 or less falls back to 1.
						if (struIPPara.dwAChanNum > 0) {
							iFirstChannelNo = 1;
							Log.e(TAG, "----------if---channel:first 1");
							Log.e(TAG, "--------iFirstChannelNo:" + iFirstChannelNo);
						} else {
							iFirstChannelNo = struIPPara.dwStartDChan;
							Log.e(TAG, "----------if---channel:struIPPara.dwStartDChan");
							Log.e(TAG, "--------iFirstChannelNo:" + iFirstChannelNo);
						}
						if (iFirstChannelNo <= 0) {
							iFirstChannelNo = 1;
							Log.e(TAG, "----------if---channel:last ----1");
							Log.e(TAG, "--------iFirstChannelNo:" + iFirstChannelNo);
						}
						
						Log.e(TAG, "------monitorChannel:------"+monitorChannel);
						Log.e(TAG, "------m_iLogID:------"+m_iLogID);
						NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
						// The stream channel is the stored channel, shifted onto the digital range
						// when the device reports one: channel "2" with dwStartDChan 33 gives
						// 2-1+33 = 34.
						if(struIPPara.dwStartDChan==0){
							ClientInfo.lChannel = Integer.parseInt(monitorChannel);
						}else{
							ClientInfo.lChannel = Integer.parseInt(monitorChannel)-1+struIPPara.dwStartDChan;
						}
						// which becomes the top bit of the link mode: 0 gives 0, 1 gives 1<<31.
						ClientInfo.lLinkMode = (which << 31);
						ClientInfo.sMultiCastIP = null;
					
						m_iPlayID = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(
								m_iLogID, ClientInfo, fRealDataCallBack, true);
						Log.e(TAG, "*******m_iPlayID:*******"+m_iPlayID);
						Log.e(TAG, "调用了配置开始播放");
						if (m_iPlayID < 0) {
							Log.e(TAG,"NET_DVR_RealPlay is failed!Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
							int code= HCNetSDK.getInstance().NET_DVR_GetLastError();
							Message message=handler.obtainMessage();
							// Only error code 7 gets message 333 and its connection toast; other
							// codes send a message with what 0, which the handler ignores.
							if(code==7){
								message.what=333;
							}
							handler.sendMessage(message);
							k=6;
						}
			            Log.i(TAG, "NetSdk Play sucess ***********************3***************************");
			            k=2;
					} else {
						// A stream is already running, so this call stops it instead of starting
						// one.
						stopPlay();
						Toast.makeText(MonitorPreview.this, "停止", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception err) {
					Log.e(TAG, "error: " + err.toString());
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

			
		}.execute((Void) null);
	}
	/**
	 * Stops the stream and shuts down the SDK on a background thread.
	 */
	private void stop(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Log.e(TAG, "---------stop-----------");
			    stopPlay();
			    Cleanup();
			    Log.e("stop_guggle", "stop方法guggle_m_iLogID****" + m_iLogID);
			    return null;
			}
            @Override
            protected void onPostExecute(Void result) {
            
            }
        }.execute((Void) null);
		
	}
	/**
	 * One-shot timer for non-VIP users: after TIME_NO_VIP, limtask posts message 2718 unless the
	 * screen is already being left.
	 */
	Timer limtimer=new Timer();
	/**
	 * 非VIP用户在指定时间超时则退出预览
	 */
	TimerTask limtask = new TimerTask() {
		
		@Override
		public void run() {
			if(!video_bl){
				Message message=new Message();
				message.what=2718;
				handler.sendMessage(message);
			}
		}
	};
	/**
	 * 定时检查用户所拥有的摄像头列表
	 */
	Timer timer=new Timer();
	/**
	 * Posts message 555 every INTERVAL_GET_MONITOR_INFO ms while the preview is shown; the handler
	 * does the poll on the UI thread.
	 */
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			if(!video_bl){
			Message message=new Message();
			message.what=555;
			handler.sendMessage(message);
			}
		}
	};
	/**
	 * Runs timer and SDK results on the UI thread: 111/222 stop zoom, 333 and 444 show connection
	 * or login toasts, 2718 ends a timed-out session, 555 polls the camera list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The stop command reuses start_in, which is 1 here, as the PTZ stop flag, then clears
			// it so the zoom row accepts taps again.
			if(msg.what==111&msg.arg1==1){
				//发送停止放大命令
				if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, iFirstChannelNo, 11, start_in)){
					Log.e(TAG, "stop ZOOM_IN failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				}else{
					Log.i(TAG, "stop ZOOM_IN succ");
				}
				start_in=0;
			}else if(msg.what==222&msg.arg1==1){
				//发送停止缩小命令
				if(!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, iFirstChannelNo, 12, start_out)){
					Log.e(TAG, "stop ZOOM_OUT failed with error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				}else{
					Log.i(TAG, "stop ZOOM_OUT succ");
					// start_out returns to 0 only when the stop command succeeds, so until then
					// further zoom-out taps are ignored.
					start_out=0;
				}
			}else if(msg.what==333){
				//连接摄像头失败
				alertMonitor(getString(R.string.toast_lianjienot));
			}else if(msg.what==2718){
				//观看时间已到
				alertMonitor(getString(R.string.toast_memf));
				// Time is up: stop the stream, mark a deliberate exit so onPause and the timers do
				// nothing more, and close.
				stopPlay();
				video_bl=true;
				finish();
			}else if(msg.what==444){//登陆失败
				alertMonitor(getString(R.string.toast_dengrunot));
			}else if(msg.what==555){
				// LinkedHashMap keeps in0 before in1 for the SOAP call; only parents are polled,
				// other user types skip the call.
				HashMap<String, String> loginInfoMap = new LinkedHashMap<String, String>();
				loginInfoMap.put("in0", schoolID);
				loginInfoMap.put("in1", userID);
				//如果用户为家长
				if(userType.equals("家长")){
					//轮询用户所拥有的的摄像头列表
					WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, functionMonitorParent, loginInfoMap, new WebServiceUtils.WebServiceCallBack() {
						
						public void callBack(SoapObject result) {
							// result==null is checked first so getProperty is not called on null;
							// no result, an empty property, an empty VideoMonitors list or an
							// error text means the user has no cameras, so all monitor screens
							// close and the directory opens.
							if(result==null||result.getProperty("out").toString().equals("anyType{}")||result.getProperty("out").toString().equals("<VideoMonitors/>")||result.toString().contains("error")){
								video_bl=true;
								Intent intent = new Intent(MonitorPreview.this,MonitorDir.class);
								startActivity(intent);
								MonitorController.finishAll();
							}
					    	Log.e("UserType","MonitorList***usertpye为家长***********"+userType);
						}
					});
				}
			}
		};
	};
	/**
	 * Stops the stream and shuts down the SDK in the background, then finishes the activity on the
	 * UI thread once that is done.
	 */
	private void load_exit() {
		new AsyncTask<Void, Void, Void>() {
	        
            @Override
            protected Void doInBackground(Void... params) {
            	Log.e(TAG, "---------load_exit-----------");
            	stopPlay();
            	Cleanup();
               return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            	finish();
            }
        }.execute((Void) null);
		
	}
	// 登陆设备
	@SuppressLint("NewApi")
	void getData() {
		// 在异步线程中登录并开始预览
		new AsyncTask<Void, Void, Void>() {  
		    // Alternative login-and-preview path; k records the outcome for onPostExecute: 1
		    // connection failure, 2 success, 4, 5 and 6 other failures, 0 when it found a login
		    // and logged out instead.
		    int k = 0;
	        
            @Override
            protected Void doInBackground(Void... params) {
            	Log.e(TAG, "---------getData-----------");
            try {
            	// With an existing login this call logs out and leaves k at 0, so onPostExecute
            	// closes the screen.
            	if(m_iLogID < 0){
                    m_iLogID = loginDevice();
                    if (m_iLogID < 0) {
                        Log.e(TAG, "连接摄像头失败!");
                        k = 1;
                    }else{
                    	// 设置异常消息回调函数
                    	ExceptionCallBack oexceptionCbf = getExceptiongCbf();
						if (oexceptionCbf == null) {
							Log.e(TAG, "ExceptionCallBack类回调失败!");
							k = 1;
                        	return null;
                        }
						if(!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(oexceptionCbf)) {
							Log.e(TAG, "NET_DVR_SetExceptionCallBack回调失败!");
							k = 1;
                        	return null;
						}
						k = 2;
						Log.i(TAG, "连接摄像头成功");
						try {
							if (m_iLogID < 0) {
								Log.e(TAG, "please login on device first");
								k = 4;
								return null;
							}
							if (m_iPlayID < 0) {
								if (m_iPlaybackID >= 0) {
									Log.i(TAG, "请先停止回放!");
									k = 5;
									return null;
								}
								
								RealPlayCallBack fRealDataCallBack = getRealPlayerCbf();
								if (fRealDataCallBack == null) {
									Log.e(TAG, "fRealDataCallBack回调失败!");
									k = 6;
									return null;
								}
								NET_DVR_IPPARACFG_V40 struIPPara=new NET_DVR_IPPARACFG_V40();
								//登陆成功时初始化通道
								HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID, HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 0, struIPPara);
								if (struIPPara.dwAChanNum > 0) {
									iFirstChannelNo = 1;
								} else {
									iFirstChannelNo = struIPPara.dwStartDChan;
								}
								if (iFirstChannelNo <= 0) {
									iFirstChannelNo = 1;
								}
								Log.i(TAG, "iFirstChannelNo:" + iFirstChannelNo);
								NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
								// Unlike play(), the stored channel is used as-is and the link
								// mode is fixed at 0.
								ClientInfo.lChannel = Integer.valueOf(monitorChannel);
								ClientInfo.lLinkMode = (0 << 31);
								ClientInfo.sMultiCastIP = null;
								
								m_iPlayID = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(
										m_iLogID, ClientInfo, fRealDataCallBack, true);
								if (m_iPlayID < 0) {
									Log.e(TAG,"NET_DVR_RealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
									k=6;
									return null;
								}
					            Log.i(TAG, "NetSdk Play sucess ***********************3***************************");
					            k=2;
							} else {
								stopPlay();
							}
						} catch (Exception err) {
							Log.e(TAG, "error: " + err.toString());
						}
                    }
                }else{
                	// m_iLogID is reset even when logout fails, so a later call logs in again.
                	if(!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)){
                        Log.e(TAG, " NET_DVR_Logout is failed!");
                        k = 1;
                    }
                	m_iLogID = -1;
                }
            } catch(Exception err) {
            	k = 1;
                Log.e(TAG, "error: "+ err.toString());
             }
               return null;
            }
            @Override  
            protected void onCancelled(Void result) {
            	Log.e(TAG, "---------onCancelled-----------"); 
            	super.onCancelled(result);  
            	load_exit();
            } 
            @Override
            protected void onPostExecute(Void result) {
	            if(isCancelled()){
	            	Log.e("MonitorActivity","取消链接摄像头");//取消async操作
	            	Log.e(TAG, "---------onPostExecute-----------"); 
	            }
    			else if (k==1) {//连接失败
    				// Connection failures retry up to three times: line_times 0, 1 and 2 each
    				// start a new getData, and the fourth failure closes the screen.
    				if(line_times<3){
    	            	 line_times++;
    	            	 getData();
    	            }else{
    	            	load_exit();
    	            }
    			}else if(k==2){//连接成功
    				line_times = 0;
    			}else{//其他情况-----有错就停止，让用户再重试
    				// Any other outcome resets the counter and closes the screen for the user to
    				// try again.
    				line_times = 0;
    				load_exit();
    			}
            }
        }.execute((Void) null); 
	}
	
	/**
	 * Gesture callbacks only log and return false; pan, tilt and zoom come from PTZ_Listener and
	 * the side list.
	 */
	public boolean onDown(MotionEvent e) {
		Log.d(TAG, "按下回调");
		return false;
	}
	public void onShowPress(MotionEvent e) {
		Log.d(TAG, "按住不松回调");
		
	}
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG, "触发抬起回调");
		Log.e("嘎嘎", "停止吗************"+e.getAction());
		return false;
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	public void onLongPress(MotionEvent e) {
		Log.d(TAG, "触发长按回调");	
	}
	protected static final float FLING_MIN_DISTANCE = 50;
	protected static final float FLING_MIN_VELOCITY = 0;
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
}
