/*
 * Loads a school's video monitors from a SOAP web service, lists them as directory and camera
 * rows, and routes each tap either to a per-directory list screen or to a playback-choice dialog.
 * onCreate reads identity from the "config" preferences and intent extras, then callMonitorService
 * picks one of three service methods. Its callback feeds getMonitorList, which parses the XML into
 * monitorList and the parallel lists monitorNameList, list_id and dianji before getmonitorNameList
 * builds the adapter. onResume refreshes the VIP flag and trial allowance through get_isvipv,
 * while limitPlayTimes and addPlayTime share the "playtime", "trytime" and "playTimesNow"
 * preferences to cap daily plays in the GMT+08 calendar.
 */
package com.example.xinfengis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.DoStartApplicationWithPackageName;
import com.example.entity.MonitorInfo;
import com.example.tab.Price;
import com.example.ultities.MonitorListParse;
import com.example.ultities.MyStringUtils;
import com.example.ultities.WebServiceUtils;
import com.example.ultities.ZhuangTaiLan;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;

@SuppressLint("SimpleDateFormat") public class MonitorDir extends MonitorFinishAll {
	/**
	 * Service method names sent to WebServiceUtils; callMonitorService chooses among these three
	 * by user type and by whether schoolID contains "edu".
	 */
	private String functionMonitor1 = "getVideoDevice1";
	private String functionMonitor2 = "getVideoDevice2";
	private String functionMonitorParent = "getFMVideoDevice";
	/**
	 * Service method that get_isvipv queries for the parent's right flag and daily trial count.
	 */
	private static final String isVipParent = "getParentMonitorRightNew";
	private ISApplication app;
	/**
	 * Every record parsed from the last monitor reply; item clicks rescan it to collect the
	 * cameras behind the tapped row.
	 */
	private ArrayList<MonitorInfo> monitorList = new ArrayList<MonitorInfo>();
	/**
	 * Row labels; index i lines up with index i of dianji and of the adapter rows built in
	 * initdata.
	 */
	private ArrayList<String> monitorNameList = new ArrayList<String>();
	/**
	 * list_names, list_url and streamList are rebuilt on each click and stay parallel, one entry
	 * per matching camera; list_id holds the record ID of each directory or camera row.
	 */
	private ArrayList<String> list_names = null; 
	private ArrayList<String> list_url = null; 
	private ArrayList<String> list_id = null;
	private ArrayList<String> streamList = null;
	/**
	 * Row kind per list row: "0" marks a directory (MonitorDirID "00") and "1" a camera or error
	 * row; it picks the icon and the click route.
	 */
	private ArrayList<String> dianji = null;
	private ListView monitorListView;
	/**
	 * Counts directory rows added by parseSoapObject.
	 */
	private int mulu_count = 0;
	private SimpleAdapter adapter;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String userType, schoolID, userID, userRight,selectMonitorType,
			selectSchoolID, streamUrl, navicolor;
	private ArrayList<Map<String, Object>> oList;
	private ImageButton backTitleButton_dir;
	/**
	 * positions is the tapped row, preview is that row's index within the per-click camera lists,
	 * and streamLength is the number of ';'-separated stream URLs.
	 */
	private int positions, preview, streamLength;
	private LinearLayout linearLayout;
	private List<MemInfo> meminfos = new ArrayList<MemInfo>();
	/**
	 * Daily trial allowance; starts at 1 and is replaced by the numeric times value from the
	 * rights reply when the right flag isn't "0".
	 */
	private int trytime = 1;
	/**
	 * Plays counted today, kept equal to the "playTimesNow" preference.
	 */
	private int playTimesNow = 0;
	private String[] ysy_urls;
	
	/**
	 * Set true in onResume for short user IDs or by get_isvipv when the right flag is "0"; handed
	 * to child screens as the "isvip" extra.
	 */
	private Boolean isVip =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor_list_layout );

		ZhuangTaiLan.initSystemBar(this);

		// These lists are created before the service call because its callback appends to them.
		list_id = new ArrayList<String>();
		list_url = new ArrayList<String>();
		list_names = new ArrayList<String>();
		streamList = new ArrayList<String>();
		dianji = new ArrayList<String>();
		linearLayout = (LinearLayout) findViewById(R.id.lin_pop);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.myis_monitor);
		backTitleButton_dir = (ImageButton) findViewById(R.id.titleBack);
		backTitleButton_dir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		app = (ISApplication) this.getApplication();
		preferences = this.getSharedPreferences("config", 0);
		editor = preferences.edit();

		// Missing preference keys default to "", so the later equals and indexOf calls never see
		// null.
		userType = preferences.getString("userType", "");
		schoolID = preferences.getString("schoolID", "");
		userID = preferences.getString("userID", "");
		userRight = preferences.getString("userRight", "");
		navicolor = preferences.getString("navicolor", "");
		
		Intent intent = getIntent();
		// Both extras must be present and non-empty to be used; one missing extra sends both
		// fields to the fallback.
		if (intent != null && intent.getStringExtra("monitortype") != null 
				&& !intent.getStringExtra("monitortype").equals("")
				&& intent.getStringExtra("schoolid") != null 
				&& !intent.getStringExtra("schoolid").equals("")) {
			selectMonitorType = intent.getStringExtra("monitortype");
			selectSchoolID = intent.getStringExtra("schoolid");
		}else {//出于安全方面考虑，这里判断为空时一律用起始值赋值。
			selectMonitorType = "all";//默认保持显示为all表示全部监控视频都显示。
			selectSchoolID = schoolID;//默认schoolID表示当前点击的schoolID。
		}
		/**
		 * 从Preference中取出当天使用次数
		 */
		playTimesNow = preferences.getInt("playTimesNow", 0);
		
		
		// A value such as "0x3F51B5" becomes "#3F51B5" so Color.parseColor accepts it; any other
		// value uses the default bar color.
		if (navicolor != null && navicolor.contains("0x")) {
			navicolor = navicolor.replace("0x", "#");
			linearLayout.setBackgroundColor(Color.parseColor(navicolor));	
		} else {
			linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));

		}
		// The request is asynchronous; the list appears only when the callback runs.
		callMonitorService();
	}

	/**
	 * All three branches share one callback pattern: a non-empty result goes to getMonitorList,
	 * anything else shows the no-monitor toast. LinkedHashMap keeps the in0..in3 parameters in
	 * insertion order.
	 */
	private void callMonitorService() {
		 if (userType.equals("家长")) {//如果用户身份为家长则调用functionMonitorParent方法
			HashMap<String, String> loginInfoMap = new LinkedHashMap<String,String>();
		    loginInfoMap.put("in0", schoolID);
		    loginInfoMap.put("in1", userID);
			WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, functionMonitorParent, loginInfoMap, new WebServiceUtils.WebServiceCallBack(){
				@SuppressLint("ShowToast")
				@Override
				public void callBack(SoapObject result) {
					if(result != null && !result.toString().equals("")){
						getMonitorList(result);		
					}else{
						Toast.makeText(MonitorDir.this, R.string.toast_not_mon, Toast.LENGTH_LONG).show();
					}
					
				}
			});
			
		}else {//如果用户身份不为家长则按学校ID选择查找方法。
			if(schoolID.indexOf("edu") < 0){//学校ID不带edu时调用functionMonitor1，否则调用functionMonitor2。
				HashMap<String, String> loginInfoMap = new LinkedHashMap<String,String>();
			    loginInfoMap.put("in0", schoolID);
			    loginInfoMap.put("in1", userID);
			    loginInfoMap.put("in2", userRight);
				WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, functionMonitor1, loginInfoMap, new WebServiceUtils.WebServiceCallBack(){
					@SuppressLint("ShowToast")
					@Override
					public void callBack(SoapObject result) {
						if(result != null && !result.toString().equals("")){
							getMonitorList(result);	
							Log.e("UserType", "MonitorList***usertpye不为家长***********" + 
									(userType + schoolID + userID));
						}else{
							Toast.makeText(MonitorDir.this, R.string.toast_not_mon, Toast.LENGTH_LONG).show();
						}
					} 
					
				});
				
			}else {
				// Only this branch sends the school and monitor type chosen through the intent
				// extras, together with the user's ID and right.
				HashMap<String, String> loginInfoMap = new LinkedHashMap<String,String>();
			    loginInfoMap.put("in0", selectSchoolID);
			    loginInfoMap.put("in1", selectMonitorType);
			    loginInfoMap.put("in2", userID);
			    loginInfoMap.put("in3", userRight);
				WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, functionMonitor2, loginInfoMap, new WebServiceUtils.WebServiceCallBack(){
					@SuppressLint("ShowToast")
					@Override
					public void callBack(SoapObject result) {
						if(result != null && !result.toString().equals("")){
							getMonitorList(result);	
							Log.e("UserType", "MonitorList***usertpye不为家长***********" + 
									(userType + schoolID + userID));
						}else{					
							Toast.makeText(MonitorDir.this, R.string.toast_not_mon, Toast.LENGTH_LONG).show();
						}
					} 
					
				});
				
			}
				
		}
	}
	
	/**
	 * Builds one adapter row per dianji entry, pairing the icon chosen by the row kind with the
	 * name at the same index, so monitorNameList must be at least as long as dianji.
	 */
	public void initdata() {
		oList = new ArrayList<Map<String, Object>>();
		int size = dianji.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> oMap = new HashMap<String, Object>();
			if (dianji.get(i).equals("0")) {
				oMap.put("drawable", R.drawable.monitordir);
			} else {
				oMap.put("drawable", R.drawable.monitorcontent);
			}
			oMap.put("namestr", monitorNameList.get(i));
			oList.add(oMap);
		}
	}

	@Override
	protected void onResume() {
		// Reloaded on every return to the screen so counts committed while away are seen.
		playTimesNow = preferences.getInt("playTimesNow", 0);
		// User IDs of four characters or fewer skip the rights query and count as VIP; for longer
		// IDs isVip keeps its previous value until the asynchronous get_isvipv callback updates
		// it.
		if(userID.length() > 4){
			get_isvipv();
		}else {
			isVip = true;
		}
		
		super.onResume();
	}

	@SuppressLint("ShowToast") private void getmonitorNameList() {
		// An empty list prints as "[]", so both null and empty show the no-monitor toast.
		if (monitorNameList == null || monitorNameList.toString().equals("[]")) {
			Toast.makeText(MonitorDir.this, R.string.toast_not_mon, Toast.LENGTH_LONG).show();
		}else{
			Boolean monitorFlag = true;
			// A leading "error" on the first name marks a failed result: for example "errorX" is
			// shown as "X", and every tap then only shows the VIP prompt.
			if(monitorNameList.get(0).startsWith("error")){
				monitorNameList.set(0, monitorNameList.get(0).replace("error", ""));
				monitorFlag = false;
			}
			monitorListView = (ListView) findViewById(R.id.monitorList);

			initdata();

			adapter = new SimpleAdapter(MonitorDir.this,
					oList, R.layout.monitor_list_item_layout_dir,
					new String[] { "drawable", "namestr" }, new int[] {
							R.id.image, R.id.monitorname });
			monitorListView.setAdapter(adapter);
			if(monitorFlag){//显示成功后可以点击
				monitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						 
						// Stored for getmonitorpreview, which turns the row into a camera index.
						positions = position;
						list_names.removeAll(list_names);
						list_url.removeAll(list_url);
						streamList.removeAll(streamList);
						int size = monitorList.size();
						// Directory row: collect every record filed under this row's ID that isn't
						// itself a "dir" entry and whose URL carries "ip=".
						if (dianji.get(position).equals("0")) {
							for (int i = 0; i < size; i++) {
								if (list_id.get(position).equals(
										monitorList.get(i).getMonitorDirID())
										&& !monitorList.get(i).getMonitorUrl()
												.equals("dir")
										&& monitorList.get(i).getMonitorUrl()
												.contains("ip=")) {
									list_names.add(monitorList.get(i)
											.getMonitorName());
									list_url.add(monitorList.get(i)
											.getMonitorUrl());
									streamList.add(monitorList.get(i)
											.getStreamUrl());
								}
							}
						}else{
							// Camera row: collect all visible cameras (show "0", not a directory,
							// URL with "ip=") in record order, matching the order parseSoapObject
							// used to build the camera rows.
							for (int i = 0; i < size; i++) {
								if(monitorList.get(i).getShow().equals("0")
										&& !monitorList.get(i).getMonitorDirID().equals("00")
										&& monitorList.get(i).getMonitorUrl().contains("ip=")){
									list_names.add(monitorList.get(i).getMonitorName());
									list_url.add(monitorList.get(i).getMonitorUrl());
									streamList.add(monitorList.get(i).getStreamUrl());
								}
							}
						}
						if (dianji.get(position).equals("0")) {//判断目录与非目录的操作。
							Intent intent = new Intent(MonitorDir.this,
									MonitorList.class);
							intent.putExtra("isvip", isVip);
							intent.putStringArrayListExtra("list_names",
									list_names);
							intent.putStringArrayListExtra("list_url", list_url);
							intent.putStringArrayListExtra("stream_url",
									streamList);
							startActivity(intent);
							// Cleared so that the next tap starts from empty lists.
							list_names.removeAll(list_names);
							list_url.removeAll(list_url);
							streamList.removeAll(streamList);
						} else {
							getmonitorpreview();
						}
						
					}
				});
			}else{//显示失败后点击提示开通VIP
				monitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						    showBecomeVIPAlert(getString(R.string.vip_promt));				 
						
					}
				});
			}
			
		}
	}

	/**
	 * Turns the "out" text into UTF-8 bytes and parses it with readmemInfo; if encoding fails,
	 * meminfos keeps its previous value.
	 */
	private void parseMemInfo(SoapObject result) {
		
		// 得到服务器返回的字符串
		String soapResult = result.getProperty("out").toString();
		try {
			// 将字符串转化为字节流，以方便XML组件解析
			InputStream soapStreamResult = new ByteArrayInputStream(
					soapResult.getBytes("UTF-8"));
			meminfos = readmemInfo(soapStreamResult);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Asks the service for the parent's rights and trial count; results reach isVip and trytime
	 * only through the callback.
	 */
	public void get_isvipv() {
		HashMap<String, String> locationMap = new LinkedHashMap<String, String>();
		locationMap.put("in0", schoolID);
		locationMap.put("in1", userID);
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, isVipParent,
				locationMap, new WebServiceUtils.WebServiceCallBack() {
					@SuppressLint("ShowToast")
					@Override
					public void callBack(SoapObject result) {
						if (result != null && !result.toString().equals("")) {
							// Replies whose "out" text contains the error marker are not parsed,
							// leaving isVip and trytime unchanged.
							if(!result.getProperty("out").toString().contains("错误")){
								parseMemInfo(result);// 取出父母权限
								
								/*************获取试看总次数*****************/
								if(meminfos != null && !meminfos.isEmpty()){
									if(meminfos.get(0) != null){
										if(meminfos.get(0).getRight() != null){
											
											// Right "0" makes the user VIP; otherwise a numeric
											// times value such as "3" becomes an allowance of 3
											// plays a day, and a non-numeric value leaves trytime
											// as it was.
											if(meminfos.get(0).getRight().equals("0")){
												isVip = true;
											}else {
												String tempTryTime = meminfos.get(0).getTimes();
												if (MyStringUtils.isNumeric(tempTryTime)) {
													trytime = Integer.parseInt(tempTryTime);
												} 
											}
										}
									}
								}
							}	
						}
						
						/*****************************************获取当前日期，记录到文件以用于判断*******************************************************/	
						String lastPlayTime = preferences.getString("playtime","");
						SimpleDateFormat dff=new SimpleDateFormat("yyyy-MM-dd");
						dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
						String todayTime = dff.format(new Date());
						if (lastPlayTime == null || !lastPlayTime.equals(todayTime)) {
							editor.putString("playtime", todayTime);
							editor.putInt("trytime", trytime);
							editor.putInt("playTimesNow", 0);
							playTimesNow = 0;
							editor.commit();
						}
					}

				});
		
	}

	private void getmonitorpreview() {/**调用播放器第一步获取点击输到数据库对应的数据**/
		
		// Subtracts the directory rows above the tap from the row index. For example, with dianji
		// ["0","0","1","1"] and positions 3, two "0"s precede it, so preview is 1, the second
		// camera.
		preview = positions - Collections.frequency(dianji.subList(0, positions), "0");
		streamUrl = streamList.get(preview);
		
		/********************************判断次数，并显示播出详情**************************************/
		if (!limitPlayTimes()) {//判断是否播放，如果次数未达到就继续播放，否则提示开通vip
			
			showAlertWithStreamUrl();
			
		}else {
			showBecomeVIPAlert(getString(R.string.times_limit));
		}
	}

	/**
	 * Offers one entry per stream URL, then two quality entries, then cancel; for streamUrl "a;b"
	 * the five items are streams 0 and 1, quality options 2 and 3, and cancel 4.
	 */
	private void showAlertWithStreamUrl() {//显示直接播出详情
		if (streamUrl !=null && !streamUrl.equals("")) {
			ysy_urls = streamUrl.split(";");
			streamLength = ysy_urls.length;
		}else{
			streamLength = 0;
		}
		// The 3 covers the two quality entries and the cancel entry.
		int length = streamLength + 3;
		final String[] streamUrlStr = new String[length];
		for (int i = 0; i < length; i++) {
			if (i < streamLength) {
				streamUrlStr[i] = getString(R.string.toast_jisu) + (i + 1) + getString(R.string.toast_tui);
			} else if (i == streamLength) {
				streamUrlStr[i] = getString(R.string.ming_qingxi);
			} else if (i == streamLength + 1) {
				streamUrlStr[i] = getString(R.string.ming_liuchang);
			} else if (i == streamLength + 2) {
				streamUrlStr[i] = getString(R.string.alert_cancel);
			}
		}

		// 提示AlertDialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(MonitorDir.this);
		builder.setTitle(R.string.toast_qin);
		builder.setItems(streamUrlStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MonitorDir.this,
						MonitorPreview.class);
				intent.putExtra("isvip", isVip);
				String url = list_url.get(preview);
				// 解析监控列表返回的URL
				String tempIP = url.substring(url.indexOf("ip="));
				String ipUrl = tempIP.substring(3, tempIP.indexOf("&"));
				String tempPort = url.substring(url.indexOf("port="));
				String portUrl = tempPort.substring(5, tempPort.indexOf("&"));
				intent.putExtra("port", portUrl);
				String tempUser = url.substring(url.indexOf("username="));
				String userName = tempUser.substring(9, tempUser.indexOf("&"));
				String tempPassword = url.substring(url.indexOf("password="));
				String password = tempPassword.substring(9, tempPassword
						.indexOf("&"));

				String tempChannel = url.substring(url.indexOf("channel="));
				String channel;
				// channel may end the URL, so it alone is allowed to have no trailing "&".
				if (tempChannel.indexOf("&") < 0) {// 当通道中没有&时直接截取字符
					channel = tempChannel.substring(8);
				} else {
					channel = tempChannel.substring(8, tempChannel
							.indexOf("&"));
				}
				intent.putExtra("ip", ipUrl);
				intent.putExtra("userName", userName);
				intent.putExtra("password", password);
				intent.putExtra("channel", channel);
				intent.putExtra("positions", preview);
				intent.putExtra("streamUrls", streamList);
				intent.putExtra("monitorList", list_names);
				intent.putExtra("monitorUrlList", list_url);
				
				// Stream entries need VIP; they hand the chosen URL as intent data to the launcher
				// activity found for the package named by R.string.package_qq, prompting through
				// is_alertshow when the flags set by doPackageName call for it.
				if (which < streamLength){
					if (isVip) {
						//用于跳转到QQ视频进行直播
						streamUrl = ysy_urls[which];
						DoStartApplicationWithPackageName.doPackageName(MonitorDir.this, getString(R.string.package_qq));
						if (DoStartApplicationWithPackageName.is_alert) {
							DoStartApplicationWithPackageName.is_alertshow(MonitorDir.this, getString(R.string.msg_qq), getString(R.string.load_qq_apk));
						}else if (DoStartApplicationWithPackageName.no_alert) {
							String packageName = DoStartApplicationWithPackageName.resolveinfo.activityInfo.packageName;
							String className = DoStartApplicationWithPackageName.resolveinfo.activityInfo.name;
							Intent launchIntent = new Intent(Intent.ACTION_MAIN);
							launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							ComponentName cn = new ComponentName(packageName, className);
							try {
								launchIntent.setComponent(cn);
								Uri content_url = Uri.parse(streamUrl);
								launchIntent.setData(content_url);
								startActivity(launchIntent);	
							} catch (Exception e) {
								Toast.makeText(MonitorDir.this, R.string.toast_qq, Toast.LENGTH_LONG).show();
							}
							
						
						} 
						
					}else {
						showBecomeVIPAlert(getString(R.string.vip_jisu));
					}
				}else{
					// Quality entries pass which 0 or 1 to MonitorPreview and count a play before
					// starting it.
					if (which == streamLength) {
						intent.putExtra("which", 0);/**添加播放时间次数**/
						addPlayTime();
						startActivity(intent);
						
					} else if (which == streamLength + 1) {
						intent.putExtra("which", 1);
						addPlayTime();
						startActivity(intent);
						
						
					} else if (which == (streamLength + 2)) {
						// Cancel only refreshes the adapter.
						adapter.notifyDataSetChanged();
					} 
				}
				// Cleared after any choice, so the next tap rebuilds the lists.
				list_url.removeAll(list_url);
				list_names.removeAll(list_names);
				streamList.removeAll(streamList);
			}
		});
		builder.create().show();
	}
	
	/*******************************
     * 
     * 逻辑判断当天播放次数是否已经超标。
     *  
     * ****************************/
	private Boolean limitPlayTimes(){
		// Returns true when today's plays are used up.
		Boolean b = false;
		String lastPlayTime = preferences.getString("playtime","");
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String todayTime = dff.format(new Date());
		
		// Only user IDs longer than seven characters are limited; all others always get false.
		if (userID != null && userID.length() >7) {
			if (isVip) {//若为VIP用户则无限制播放。
				b = false;
			}else {/************获取当前日期，记录到文件以用于判断*******************/	
				// Blocks when the stored date is today and playTimesNow ≥ trytime, for example an
				// allowance of 1 with 1 play already counted; otherwise it stamps today's date and
				// allows the play.
				if (lastPlayTime != null && lastPlayTime.equals(todayTime) 
						&& trytime <= playTimesNow) {//若此用户当天使用的次数大于了规定的次数时 则提示成为VIP
					b = true;
				}else {
					editor.putString("playtime", todayTime);
					editor.commit();
					b = false;
				}
			}
		}
		return b;
	}
	/********************************************************
	 *     
	 *    记录当天的播放次数。
	 *    
	 ******************************************************/
	private void addPlayTime(){
		// Committed at once so that limitPlayTimes and the next onResume read the new count.
		playTimesNow++;
		editor.putInt("playTimesNow", playTimesNow);
		editor.commit();
	}
	
	private void showBecomeVIPAlert(String message){
		
		final AlertDialog.Builder vipAlert = new AlertDialog.Builder(MonitorDir.this);
		vipAlert.setTitle(getString(R.string.alert));
		vipAlert.setMessage(message);
		vipAlert.setPositiveButton(R.string.tv_yes_vip, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button opens the Price screen; the negative one only closes the
				// dialog.
				Intent intent = new Intent(MonitorDir.this, Price.class);
				startActivity(intent);
			}
		});

		vipAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		vipAlert.show();
	}

	@SuppressLint("ShowToast") 
	private void getMonitorList(SoapObject result) {
		if (result != null) {
			// Both "anyType{}" and "<VideoMonitors/>" count as an empty reply.
			if(result.getProperty("out").toString().equals("anyType{}") || 
					result.getProperty("out").toString().equals("<VideoMonitors/>")){//当返回结果为空或anyType{}时，提示无监控			
				Toast.makeText(MonitorDir.this, R.string.toast_not_mon, Toast.LENGTH_LONG).show();
			}else {	
				// Replaces the row labels; list_id and dianji are appended to by parseSoapObject
				// in the same pass.
				monitorNameList = (ArrayList<String>) parseSoapObject(result);
				getmonitorNameList();
				Log.e("result", "result不为空");
			}
			
		} else {
			Toast.makeText(MonitorDir.this, R.string.toast_not_mon, Toast.LENGTH_LONG).show();
		}
	}

	private List<String> parseSoapObject(SoapObject result) {
		List<String> list = null;
		if (result != null && !result.getProperty("out").toString().equals("anyType{}")
				&& !result.getProperty("out").toString().equals("<VideoMonitors/>")) {
			 list = new ArrayList<String>();
			// 得到服务器返回的字符串
			String soapResult = result.getProperty("out").toString();
			try {
				// 将字符串转化为字节流，以方便XML组件解析
				InputStream soapStreamResult = new ByteArrayInputStream(
						soapResult.getBytes("UTF-8"));
				monitorList = (ArrayList<MonitorInfo>) readXML(soapStreamResult);
				if (monitorList != null && monitorList.size() > 0) {
					int size = monitorList.size();
					for (int i = 0; i < size; i++) {
						// Directory records become "0" rows with their ID; visible records whose
						// URL has "ip=" become "1" rows with their ID; other visible records whose
						// name contains "error" get a "1" row but no list_id entry.
						if (monitorList.get(i).getMonitorDirID().equals("00")) {
							list.add(monitorList.get(i).getMonitorName());
							list_id.add(monitorList.get(i).getMonitorID());  
							dianji.add("0");
							mulu_count++;
						} else if(monitorList.get(i).getShow().equals("0")
								&& monitorList.get(i).getMonitorUrl().contains("ip=")){
							list.add(monitorList.get(i).getMonitorName());
							list_id.add(monitorList.get(i).getMonitorID());
							dianji.add("1");
						}else if(monitorList.get(i).getShow().equals("0") && monitorList.get(i).getMonitorName().contains("error")){
							list.add(monitorList.get(i).getMonitorName());
							dianji.add("1");
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**************************************************
	 * 
	 * 描述解析服务器端返回的数据，得到一个监控信息的集合
	 **************************************************/
	public static List<MonitorInfo> readXML(InputStream inStream) {
		List<MonitorInfo> monitors = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser saxParser = spf.newSAXParser();
			MonitorListParse handler = new MonitorListParse();
			saxParser.parse(inStream, handler);
			inStream.close();
			monitors = handler.getMonitors();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monitors;
	}


	/**
	 * Same SAX steps as readXML, without namespace awareness, using the MemInfoPAR handler; any
	 * exception is printed and null is returned.
	 */
	public static List<MemInfo> readmemInfo(InputStream inStream) {//此处获取家长权限返回的list数据
		List<MemInfo> memInfo = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			MemInfoPAR handler = new MemInfoPAR();
			saxParser.parse(inStream, handler);
			inStream.close();
			memInfo = handler.getMemInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return memInfo;
	}

}
