/*
 * Shows the monitor names passed in by the launching intent as a list and, on a tap, offers a
 * dialog of stream choices for that monitor. onCreate reads the VIP flag, the user id and the
 * daily play counters from the "config" preferences, colours the header, then getMonitorList fills
 * the list. A tap stores the row index in positions and the stream string in streamUrl, which
 * showAlertWithStreamUrl splits into options. limitPlayTimes and addPlayTime share the preferences
 * editor to cap daily plays for non-VIP users. The three intent lists are read by the same index,
 * so they must line up.
 */
package com.example.xinfengis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.DoStartApplicationWithPackageName;
import com.example.tab.Price;
import com.example.ultities.ZhuangTaiLan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 *@remark 继承中转页面
 */
public class MonitorList extends MonitorFinishAll {
	private LinearLayout linearLayout;//遍布颜色
	private ImageButton backTitleButton_list;
	private ArrayList<String> monitorNameLists=new ArrayList<String>();
	private ArrayList<String> streamUrls=new ArrayList<String>();
	private ArrayList<String> monitorUrlLists=new ArrayList<String>();
	private ListView monitorListViews;
	private ArrayAdapter<String> adapter;
	private String streamUrl;
	/**
	 * Index of the last tapped row; the dialog callback reads it later to pick the matching url,
	 * so it must be set before showAlertWithStreamUrl runs.
	 */
	private int positions;
	/**
	 * Parts of streamUrl split on ';', kept so the dialog callback can pick the entry at the
	 * chosen index.
	 */
	private String[] ysy_urls;
	private int streamLength;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Daily allowance from the trytime key; limitPlayTimes blocks once playTimesNow reaches it.
	 */
	private int trytime=1;
	private int playTimesNow=0;
	private Boolean isVip=false;
	private String navicolor;
	private String userID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				
		setContentView(R.layout.monitor_list_layout);
		isVip=getIntent().getBooleanExtra("isvip", false);
		ZhuangTaiLan.initSystemBar(this);
		TextView title=(TextView) findViewById(R.id.title);
		linearLayout=(LinearLayout) findViewById(R.id.lin_pop);
		title.setText(R.string.myis_monitors);
		backTitleButton_list=(ImageButton) findViewById(R.id.titleBack);
		backTitleButton_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		preferences=getSharedPreferences("config", Context.MODE_PRIVATE);
		trytime=preferences.getInt("trytime", 1);
		playTimesNow=preferences.getInt("playTimesNow", 0);
		editor=preferences.edit();
		navicolor=preferences.getString("navicolor", "");
		userID=preferences.getString("userID", "");
		/*颜色要显示在线形布局 所以要这两行*/
		navicolor=preferences.getString("navicolor", "");
		// A stored value such as 0xFF0000 becomes #FF0000 for Color.parseColor; any value without
		// 0x, including the empty default, falls back to the zhuangtailan colour resource.
		if (navicolor!= null && navicolor.contains("0x")) {		
			navicolor=navicolor.replace("0x", "#");
			linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		}else {
			linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
		
		getMonitorList();
	}

	/**
	 * 
	 *@remark 如果有信息，就列表显示。如果没有给提示
	 *
	 */
	@SuppressLint("ShowToast")
	private void getMonitorList(){
		monitorNameLists=getIntent().getStringArrayListExtra("list_names");
		monitorUrlLists=getIntent().getStringArrayListExtra("list_url");
		streamUrls=getIntent().getStringArrayListExtra("stream_url");
		// An absent list or one that prints as [] stops here with a toast, leaving the list view
		// without an adapter.
		if (monitorNameLists==null||monitorNameLists.toString().equals("[]")) {
			Toast.makeText(MonitorList.this, R.string.toast_not_zi, Toast.LENGTH_SHORT).show();
			return;
		}
	
		monitorListViews=(ListView) findViewById(R.id.monitorList);
		adapter=new ArrayAdapter<String>(this, R.layout.monitor_list_item_layout, monitorNameLists);
		monitorListViews.setAdapter(adapter);
		monitorListViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row index is shared by the three intent lists, so streamUrls and
				// monitorUrlLists need at least as many entries as the names.
				positions=position;
				streamUrl=streamUrls.get(position);
				// limitPlayTimes returns true when today's allowance is used up; only then does
				// the upgrade prompt replace the stream dialog.
				if (!limitPlayTimes()) {
					showAlertWithStreamUrl();
				} else {
					showBecomeVIPAlert(getString(R.string.times_limit));
				}	
			}
		});
		
	}
	/**
	 * 
	 * @remark 点某一个item的操作 获取对话框
	 *
	 */
	private void showAlertWithStreamUrl(){
		// An empty or missing stream string gives zero fast options, so the dialog shows only the
		// clear, smooth and cancel entries.
		if (streamUrl==null || streamUrl.equals("")) {
			streamLength=0;
		}else {
			ysy_urls=streamUrl.split(";");
			streamLength=ysy_urls.length;
		}
		// Options are laid out as streamLength fast entries, then clear, smooth and cancel; "a;b"
		// gives five entries, 0 and 1 fast, 2 clear, 3 smooth, 4 cancel, and the click handler
		// compares which against the same offsets.
		String[] streamUrlStr=new String[streamLength+3];
		
		for (int i = 0; i < streamUrlStr.length; i++) {
			if (i<streamLength) {
				streamUrlStr[i]=getString(R.string.toast_jisu)+(i+1)+getString(R.string.toast_tui);
			}else if (i==streamLength) {
				streamUrlStr[i]=getString(R.string.ming_qingxi);
			}else if (i==streamLength+1) {
				streamUrlStr[i]=getString(R.string.ming_liuchang);
			}else if (i==streamLength+2) {
				streamUrlStr[i]=getString(R.string.alert_cancel);
			}
		}

		AlertDialog.Builder builder=new AlertDialog.Builder(MonitorList.this);
		builder.setTitle(R.string.toast_qin);

		builder.setItems(streamUrlStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {							
				Intent intent= new Intent(MonitorList.this,MonitorPreview.class);
				intent.putExtra("isvip", isVip);
				String url = monitorUrlLists.get(positions);
				String tempIP=url.substring(url.indexOf("ip="));
				String ipUrl=tempIP.substring(3, tempIP.indexOf("&"));
				String tempPort=url.substring(url.indexOf("port="));
				String portUrl=tempPort.substring(5, tempPort.indexOf("&"));
				intent.putExtra("port", portUrl);
				String tempUser=url.substring(url.indexOf("username="));
				String userName=tempUser.substring(9, tempUser.indexOf("&"));
				String tempPassword=url.substring(url.indexOf("password="));
				String password=tempPassword.substring(9, tempPassword.indexOf("&"));
				String tempChannel=url.substring(url.indexOf("channel="));					
				String channel = null;
				// channel= may be the last parameter, in which case its value runs to the end of
				// the url.
				if (tempChannel.indexOf("&")<0) {
					channel=tempChannel.substring(8);
				}else {
					channel=tempChannel.substring(8, tempChannel.indexOf("&"));
				}
				intent.putExtra("ip", ipUrl);
				intent.putExtra("userName", userName);
				intent.putExtra("password", password);
				intent.putExtra("channel", channel);

				intent.putExtra("positions", positions);	
				// Passing the full lists and the index lets the preview screen move between
				// monitors without returning here.
				intent.putExtra("monitorList", monitorNameLists);        //通过这个很轻松的实现了跳转页面和切换
				intent.putExtra("monitorUrlList", monitorUrlLists);
				intent.putExtra("streamUrls", streamUrls);
				// Fast entries need VIP; the chosen fragment replaces streamUrl and becomes the
				// data uri of a launcher intent aimed at the resolved activity of another app.
				if (which<streamLength) {	
					if(isVip==true){
						streamUrl=ysy_urls[which];//从上面获取的这样可以实现流畅度				              
				        // The static is_alert, no_alert and resolveinfo fields of
				        // DoStartApplicationWithPackageName are read right after this call for the
				        // package named by R.string.package_qq.
				        DoStartApplicationWithPackageName.doPackageName(MonitorList.this, getString(R.string.package_qq));
				        if(DoStartApplicationWithPackageName.is_alert){
				        	DoStartApplicationWithPackageName.is_alertshow(MonitorList.this, getString(R.string.msg_qq),getString(R.string.load_qq_apk));
				        }
				        else if(DoStartApplicationWithPackageName.no_alert){   
				        	String packageName = DoStartApplicationWithPackageName.resolveinfo.activityInfo.packageName;
				            String className = DoStartApplicationWithPackageName.resolveinfo.activityInfo.name;
				            Intent launchIntent=new Intent(Intent.ACTION_MAIN);
				            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				            ComponentName cn=new ComponentName(packageName, className);  
				            try {
				            	launchIntent.setComponent(cn);  
				            	Uri content_url = Uri.parse(streamUrl);
				            	launchIntent.setData(content_url);		      	      	
				            	startActivity(launchIntent);
				            	
				            } catch (Exception e) {
				            	// A failed launch ends in a long toast and the screen stays open.
				            	Toast.makeText(MonitorList.this, R.string.toast_qq, Toast.LENGTH_LONG).show();
				            }
						}
					}else { 
						showBecomeVIPAlert(getString(R.string.vip_jisu));
					}

				} else if (which==streamLength) {
					// Clear and smooth both open MonitorPreview, with which 0 or 1, and each
					// counts one play toward the daily limit.
					intent.putExtra("which", 0);
					addPlayTime();
					startActivity(intent);
				} else if (which==streamLength+1) {
					intent.putExtra("which", 1);
					startActivity(intent);
					addPlayTime();
				} else if (which==streamLength+2) {
					// Cancel only refreshes the list; an item dialog closes itself once an entry
					// is chosen.
					adapter.notifyDataSetChanged();
				}
			}
		});
		builder.create().show();	
	}
	/**
	 * 
	 * @remark 权限不够 alert，弹出对话框
	 *
	 */
	private void showBecomeVIPAlert(String message) {
		// The positive button opens the Price screen; the negative one just dismisses.
		AlertDialog.Builder vipAlert = new AlertDialog.Builder(MonitorList.this);
		vipAlert.setTitle(getString(R.string.alert));
		vipAlert.setMessage(message);
		vipAlert.setPositiveButton(R.string.tv_yes_vip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MonitorList.this, Price.class);
				startActivity(intent);
			}
		});
		vipAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		vipAlert.show();
	}
	/**
	 * 
	 *@remark vipcontrol 所以如果是vip就是false
	 *
	 */
	private Boolean limitPlayTimes(){
		String lastPlayTime = preferences.getString("playtime", "");//判断是不是一天 
		// Dates are compared as yyyy-MM-dd strings in GMT+08, so the stored day changes at
		// midnight in that zone.
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String todayTime = dff.format(new Date());
		Boolean b = false;
		// Only non-VIP users whose userID is longer than seven characters are checked: the result
		// is true when the stored playtime equals today and playTimesNow has reached trytime, e.g.
		// trytime 1, playTimesNow 1 and playtime set today; otherwise today is stored as playtime
		// and false is returned.
		if (userID!=null && userID.length() > 7 && isVip==false) {
			if(lastPlayTime!=null && lastPlayTime.equals(todayTime) && trytime<=playTimesNow) {//今天的播放次数已用完
				b = true;
			}else {
				editor.putString("playtime", todayTime);
				editor.commit();
			}
		}
		return b;
	}
	private void addPlayTime(){
		// The count is committed at once, so a later onCreate of this screen reads the new value.
		playTimesNow++;
		editor.putInt("playTimesNow", playTimesNow);
		editor.commit();	
	}
}
