/*
 * Lists schools fetched from a web service and opens MonitorDir for a chosen school and monitor
 * type. onCreate binds views, loads the type labels and the optional monitortype extra, reads user
 * fields from the "config" preferences and, only for a four-character userID, calls
 * getEduSchoolList. The reply goes through getSchoolList, which turns its out property into a
 * stream for readXML, and a non-empty result is shown by setMonitorUI. Taps either ask for a type
 * or reuse the one passed in, depending on whether that extra was set.
 */
package com.example.xinfengis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.example.entity.School;
import com.example.tab.TabActivity;
import com.example.ultities.MonitorSchoolListParse;
import com.example.ultities.WebServiceUtils;
import com.example.ultities.ZhuangTaiLan;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;

/** 
 * @remark 教育网的学校列表
 */
public class MonitorSchoolList extends MonitorFinishAll {
	private TextView title;
	private ImageButton backTitleButton_dir;
	private LinearLayout linearLayout;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String schoolID;
	private String userID;
	private String userType;
	private String userRight;
	private String navicolor;
	private String webserviceUrl;
	private ListView monitorListView;
	/**
	 * Name of the remote operation called on monitor.view.
	 */
	private static final String functionToGetEduSchoolist = "getMonitorVideo";
	/**
	 * Display labels and the type codes sent to MonitorDir, matched by index; the labels have one
	 * extra final entry, cancel, with no code.
	 */
	private String[] monitoTypeString,monitorType;																																														
	private ArrayList<School> monitorSchoolList;
	/**
	 * When this extra is set, taps skip the type dialog and forward it unchanged.
	 */
	private String webMonitorType;																																//来自web数据库的监控类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				
		setContentView(R.layout.monitor_list_layout);
		ZhuangTaiLan.initSystemBar(this);
		findViewById();     																																										//寻找ID
		initData();                  																																				//获取监控类型 1.从web获取的监控类型 2.监控类型字符串
		preferences=getSharedPreferences("config",MODE_PRIVATE);
		editor=preferences.edit();
		userType=preferences.getString("userType", "");
		schoolID=preferences.getString("schoolID", "");        
		userID=preferences.getString("userID", "");            
		userRight=preferences.getString("userRight", "");
		navicolor=preferences.getString("navicolor", "");
		// The address is built from the static schoolIPs of TabActivity, so that must hold a value
		// before this screen opens.
		webserviceUrl=TabActivity.schoolIPs+"/webservice/monitor.view";			
		// Only a userID of exactly four characters triggers the request; otherwise the list stays
		// empty with no message.
		if (userID.length() == 4) {
				getEduSchoolList();                                                                                                                                                                                                  // 获得教育网的学校列表
		}
		if (navicolor!= null && navicolor.contains("0x")) {		
			navicolor=navicolor.replace("0x", "#");
			linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		}else {
			linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
	}

	/** 
	 * @remark 寻找ID
	 */
	private void findViewById(){
		linearLayout=(LinearLayout) findViewById(R.id.lin_pop);                                                                       //遍布颜色
		title=(TextView) findViewById(R.id.title);                                                                                                                 
		monitorListView=(ListView) findViewById(R.id.monitorList);                                                       //监控界面布局
		title.setText(R.string.myis_schoolist);
		backTitleButton_dir=(ImageButton) findViewById(R.id.titleBack);                                                          //返回
		backTitleButton_dir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}

	/** 
	 * @remark 获取监控类型 1.从web获取的监控类型 2.监控类型字符串
	 */
	private void initData(){
		// Label i sends code monitorType[i], so the first four labels map to all, 2, 0 and 3 in
		// turn, and index 4 is cancel; the two arrays must stay in the same order.
		monitoTypeString=new String[]{getString(R.string.monitor_all),getString(R.string.monito_anfang),getString(R.string.monitor_class),getString(R.string.monitor_project),getString(R.string.alert_cancel)};               //监控类型字符串
		monitorType=new String[]{"all","2","0","3"};                                                                                

		Intent webIntent=getIntent();
		if (webIntent!=null) {
			webMonitorType=webIntent.getStringExtra("monitortype");
		}
	}
	/** 
	 * @remark 获得教育网的学校列表，调用webservice
	 */
	private void getEduSchoolList(){
		// A LinkedHashMap keeps in0 before in1 when the parameters are iterated.
		HashMap<String,String> eduSchoolMap=new LinkedHashMap<String,String>();
		eduSchoolMap.put("in0", userID);
		eduSchoolMap.put("in1", "360722");
		WebServiceUtils.callWebService(webserviceUrl, functionToGetEduSchoolist, eduSchoolMap, new WebServiceUtils.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				// The reply goes straight to getSchoolList, which also handles a null result.
				getSchoolList(result);
			}
		});

	}
	/** 
	 * @remark 获得学校列表的返回值后把字符串转成输入流，再解析xml
	 * @param result调用webservice的结果
	 */
	@SuppressLint("ShowToast")
	private void getSchoolList(SoapObject result){
		// A null result, or an out property that prints as anyType{} or as an empty
		// <VideoMonitors/> element, counts as no monitors and shows a toast.
		if (result==null || result.getProperty("out").toString().equals("anyType{}") || result.getProperty("out").toString().equals("<VideoMonitors/>")) {
			Toast.makeText(MonitorSchoolList.this, R.string.toast_not_mon,Toast.LENGTH_LONG).show();
			return;
		}else {
			String soapResult = result.getProperty("out").toString();
			try {					
				// The XML text is encoded as UTF-8 bytes so the SAX parser can read it as a
				// stream.
				InputStream soapStreamResult = new ByteArrayInputStream(soapResult.getBytes("UTF-8"));//将string装换成InputStream
				monitorSchoolList = (ArrayList<School>) readXML(soapStreamResult);																														//解析xml
				// readXML returns null on any parse error, so a malformed reply ends in the same
				// toast as an empty one.
				if (monitorSchoolList != null && monitorSchoolList.size() > 0) {
					setMonitorUI(monitorSchoolList);
				}else {
					Toast.makeText(MonitorSchoolList.this, R.string.toast_not_mon,Toast.LENGTH_LONG).show();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @remark 解析xml（把返回的String变成inputstream）
	 * @param inStream
	 */
	public List<School> readXML(InputStream inStream) {
		List<School> list = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			MonitorSchoolListParse handler = new MonitorSchoolListParse();
			// MonitorSchoolListParse collects School objects as parsing runs; getschools is read
			// only after parse returns.
			saxParser.parse(inStream, handler);
			inStream.close();
			list = handler.getschools();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/** 
	 * @remark ListView加载数据
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void setMonitorUI(final ArrayList<School> list) {
		List<Map<String, Object>> oList = new ArrayList<Map<String, Object>>();  //用来显示
		SimpleAdapter adapter;
		// Each row map holds icon, id and name, but only drawable and schoolname are bound to
		// views; the loop reads the monitorSchoolList field, the same object passed in as list.
		for (int i = 0,size=monitorSchoolList.size(); i < size; i++) {
			Map<String, Object> oMap = new HashMap<String, Object>();
			oMap.put("drawable", R.drawable.folder);
			oMap.put("schoolid", monitorSchoolList.get(i).getSchoolID());
			oMap.put("schoolname", monitorSchoolList.get(i).getSchoolName());
			oList.add(oMap);
		}
		adapter = new SimpleAdapter(this, oList,
				R.layout.monitor_list_item_layout_dir, new String[] { "drawable",
				"schoolname" }, new int[] { R.id.image, R.id.monitorname });



		monitorListView.setAdapter(adapter);
		final SimpleAdapter finalAdapter=adapter;
		// Without a type from the intent, a tap asks for one first; with it, a tap goes straight
		// to MonitorDir.
		if (webMonitorType==null || webMonitorType.equals("")) {
			monitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// The school id is captured per tap so the dialog callback sends the school
					// that was tapped.
					final String clickSchoolID=monitorSchoolList.get(position).getSchoolID();
					AlertDialog.Builder monitorTypeBuilder =new AlertDialog.Builder(MonitorSchoolList.this);
					monitorTypeBuilder.setTitle(R.string.toast_selectmonitor);
					monitorTypeBuilder.setItems(monitoTypeString, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which equal to monitorType.length is the cancel label, the only
							// index without a code, and it just refreshes the list.
							if (which==monitorType.length) {
								finalAdapter.notifyDataSetChanged();
							}else {
								String type=monitorType[which];
								Intent intent=new Intent(MonitorSchoolList.this,MonitorDir.class);
								Log.e("guggle", "点击的学校是"+clickSchoolID+"点击的监控类型是"+type);
								intent.putExtra("schoolid", clickSchoolID);
								intent.putExtra("monitortype", type);
								startActivity(intent);
							}
						}
					});
					monitorTypeBuilder.show();
				}
			});
		}else {
			monitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String clickSchoolID=monitorSchoolList.get(position).getSchoolID();
					Intent intent=new Intent(MonitorSchoolList.this,MonitorDir.class);
					Log.e("guggle", "点击的学校是"+clickSchoolID+"点击的监控类型是"+webMonitorType);
					intent.putExtra("schoolid", clickSchoolID);
					intent.putExtra("monitortype", webMonitorType);
					startActivity(intent);
				}
			});
		}
	}
}
