/*
 * Startup screen that copies any saved login from the "config" preferences into ISApplication,
 * sets TabActivity's login flags and opens TabActivity. It also holds a full auto-login path.
 * zhijie_login reads the stored credentials and calls login. login runs AccessNetwork on a
 * background thread to fetch the school IP into everySchoolIP, then polls that thread from the
 * main thread and, once it ends, calls the SOAP login service. A successful single-account reply
 * is written to ISApplication and preferences, and getisSMS then picks SmsCode or TabActivity. The
 * dialog in ceshi_alert rewrites the static server URLs before starting that path.
 */
package com.example.xinfengis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.entity.LoginInfo;
import com.example.entity.School;
import com.example.tab.TabActivity;
import com.example.ultities.GetPostUtil;
import com.example.ultities.SchoolListParse;
import com.example.ultities.WebServiceUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LoadActivity extends Activity {
	 private static final int LOAD_DISPLAY_TIME = 1500;
	 private ISApplication app;
	 /**
	  * Static so that saveLoginInfo can reach it; it stays null until onCreate has run, so
	  * saveLoginInfo must not be called before then.
	  */
	 private static SharedPreferences sharedPre;
	 private String selectedSchoolID;
	 private String userID;
     private String userPassword;
	 private String tempUserID,tempPassword;
	 private String tempSchoolID;			//学校ID
	 private String tempPhone;
	 private int province_ps;
	 private static final String functionLogin = "login";
	 /**
	  * Set by the AccessNetwork thread from the "IP" field of the POST reply, and read on the main
	  * thread only after that thread has ended. A single-account login then overwrites it with the
	  * account's own school IP.
	  */
	 private String everySchoolIP;
	 /**
	  * Accounts parsed from the last login reply; parseLoginInfo replaces the whole list on each
	  * call.
	  */
	 private List<LoginInfo> loginInfo=new ArrayList<LoginInfo>();
	 /**
	  * Keeps the login name that was used before an account is picked from a multi-account reply,
	  * so a parent's phone can still be saved.
	  */
	 private String userPhone;
	 private String schoolID;
	 private String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	 /**
	  * Public and static, so the dialog buttons in ceshi_alert can point login at another host;
	  * WEB_SMS_URL is switched together with it.
	  */
	 public static String WEB_SERVER_URL = "http://school-server.example:8084/isschool/webservice/monitor.view";
	 public static String WEB_SMS_URL = "http://school-server.example:8084/isschool/webservice/ws.view";
	 public static String edit_ip_str;
    //查询家长手机号是否需要验证的接口名
    private static final String isfamilyPhoneVal="isfamilyPhoneVal";
    private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_image);
		app=(ISApplication) getApplication();

		// Must come before getLoginInfo, which reads every saved value through this field.
		sharedPre=getSharedPreferences("config", MODE_PRIVATE);


		// Runs before TabActivity starts, so the loginFlag and islogin values it sets are already
		// in place when that screen reads them.
		getLoginInfo();

		//直接进入主界面
		Intent intent = new Intent(LoadActivity.this,TabActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 直接登录
	 * */
	public void zhijie_login(){
		// If the saved userID, password or schoolID is empty, the login screen opens instead. A
		// saved phone, when present, replaces userID as the login name.
		tempUserID = sharedPre.getString( "userID", "");
		tempPassword = sharedPre.getString("userPassword", "");
		tempSchoolID = sharedPre.getString("schoolID", "");
		tempPhone=sharedPre.getString("phone", "");
		province_ps=sharedPre.getInt("province_ps", 0);
		if(tempUserID ==null|| tempUserID.equals("")||tempPassword == null||tempPassword.equals("")||tempSchoolID==null||tempSchoolID.equals("")){
			Intent intent = new Intent(LoadActivity.this,LoginActivityWithoutArea.class);
			startActivity(intent);
			finish();
		}else{

			schoolID = tempSchoolID;
			if(tempPhone==null||tempPhone.equals("")){
				userID = tempUserID;
			}else {
				userID=tempPhone;
			}

			userPassword = tempPassword;
			login();
		}
	}
	public void ceshi_alert(){
		//弹出服务器IP设置对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(LoadActivity.this);
		
		View alert_view = LayoutInflater.from(LoadActivity.this).inflate(R.layout.ceshi_alert_layout, null);
		
		builder.setView(alert_view);

	    EditText edit_ip=(EditText) alert_view.findViewById(R.id.edit_IP);
	    Button zhengshi_btn = (Button) alert_view.findViewById(R.id.zhengshi);
	    Button dangqian_btn =(Button)alert_view.findViewById(R.id.dangqian);
	    Button yes_btn =(Button)alert_view.findViewById(R.id.yes_btn);
	   
	    // The last host:port read from preferences; an empty value means the built-in server URLs.
	    edit_ip_str = sharedPre.getString("edit_ip_str", "");
	    if (edit_ip_str!=null && !edit_ip_str.equals("")) {
	    	dangqian_btn.setText("继续使用当前IP:"+edit_ip_str);		
	    } else {
		    dangqian_btn.setText("继续使用当前IP:"+"正式IP");		
		}   
	    
	    zhengshi_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WEB_SERVER_URL = "http://school-server.example:8084/isschool/webservice/monitor.view";
				WEB_SMS_URL =  "http://school-server.example:8084/isschool/webservice/ws.view";
				edit_ip_str="";		
				zhijie_login();
				
			}
		});
	    
	    dangqian_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the saved host:port if there is one, otherwise the built-in URLs.
				if (edit_ip_str!=null && !edit_ip_str.equals("")) {
					WEB_SERVER_URL = "http://"+edit_ip_str+"/isschool/webservice/monitor.view";
					WEB_SMS_URL =  "http://"+edit_ip_str+"/isschool/webservice/ws.view";					
				}else{
					WEB_SERVER_URL = "http://school-server.example:8084/isschool/webservice/monitor.view";
					WEB_SMS_URL =  "http://school-server.example:8084/isschool/webservice/ws.view";				
				}

				zhijie_login();
			}
		});
	  
	    yes_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_ip_str=edit_ip.getText().toString();
				if (edit_ip_str!=null && !edit_ip_str.equals("")) {
					
					if (edit_ip_str.contains(":")) {
						//输入的IP地址包含":",则赋值给静态类常量
						WEB_SERVER_URL = "http://"+edit_ip_str+"/isschool/webservice/monitor.view";
						WEB_SMS_URL =  "http://"+edit_ip_str+"/isschool/webservice/ws.view";					
						zhijie_login();
					} else {
						edit_ip_str="";
						Toast.makeText(LoadActivity.this, "您当前输入的IP格式错误,请输入正确的IP,例如:192.168.0.30:8080", Toast.LENGTH_LONG).show();
					}				
				} else {
					Toast.makeText(LoadActivity.this, "您输入的类容为空,请输入后再点击修改", Toast.LENGTH_LONG).show();
				}		
			}
		});

	    builder.create();
	    // Not cancelable, so the dialog only goes away through one of its three buttons.
	    builder.setCancelable(false);
	    builder.show();
	 
	}
	private void getLoginInfo(){
		String saveSchoolID=sharedPre.getString("schoolID", "");
		String saveUserID=sharedPre.getString("userID", "");
		String savePassword=sharedPre.getString("userPassword", "");
		String saveRightID=sharedPre.getString("userRight", "");
		String saveSchoolIP=sharedPre.getString("schoolIP", "");
		String saveSettingView=sharedPre.getString("settingview","");
		String saveHomeStyle=sharedPre.getString("homeStyle","");	
		//判断用户是否已经登录，如果登录则保存到Application中
		if(saveSchoolID==null||saveSchoolID.equals("")||saveUserID==null
				||saveUserID.equals("")||savePassword==null||savePassword.equals("")
				||saveRightID==null||saveRightID.equals("")||saveSchoolIP==null
				||saveSchoolIP.equals("")){
			TabActivity.loginFlag=false;
		}else{
			app.setSchoolID(saveSchoolID);
			app.setUserID(saveUserID);
			app.setUserRight(saveRightID);
			app.setPassword(savePassword);
			app.setSettingview(saveSettingView);
			TabActivity.loginFlag=true;
			TabActivity.islogin=true;
			Log.e("guggle","已经登录了!!!");
		}
		//首页样式的判断
        if(saveHomeStyle==null||saveHomeStyle.equals("")){
           app.setHomeStyle("0");
           SharedPreferences.Editor editor=sharedPre.edit();
           editor.putString("homeStyle", "0");
           editor.commit();
        }else{
        	app.setHomeStyle(saveHomeStyle);
        }
		
	}
	
	//登录请求
	private void login() {
		selectedSchoolID=schoolID;
		// A LinkedHashMap keeps insertion order, so the values go to the service in the order in0,
		// in1, in2.
		LinkedHashMap<String,String> loginInfoMap = new LinkedHashMap<String,String>();
		loginInfoMap.put("in0", selectedSchoolID);
	    loginInfoMap.put("in1", userID);
	    loginInfoMap.put("in2",userPassword);
	    //获取学校IP地址开始(通过POST方式请求)
	    final String params = "sl_id="+selectedSchoolID;
	  
			String url = getString(R.string.html5IPPrefix)+"data/phone/webip.json";
			
			AccessNetwork post=new AccessNetwork("POST", url,params);
			// The IP request runs off the main thread; its only result that the code reads is
			// everySchoolIP.
			final Thread ipThread = new Thread(post);
			ipThread.start();
			//获取IP地址结束
			final Handler mHandler=new Handler();
			// 开始执行登录
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (ipThread.isAlive()) { // 学校IP还未返回
						mHandler.postDelayed(this, 2000);
						return;
					}
					// A null or empty IP means the POST failed or its JSON had no readable "IP".
					// The failure branch then sends the saved credentials on to the login screen.
					if (everySchoolIP != null && !everySchoolIP.equals("")) {

						WebServiceUtils.callWebService
														(WEB_SERVER_URL,functionLogin, loginInfoMap,
														new WebServiceUtils.WebServiceCallBack() {
															public void callBack(
																	SoapObject result) {
																// An empty or null SOAP reply goes straight to the
																// manual login screen.
																if(result==null||result.toString().equals("")){
																	startActivity(new Intent(LoadActivity.this, LoginActivityWithoutArea.class));
																	finish();
																	return;
																}
																	
																// Success needs an "out" value without "错误" and at
																// least one parsed account. Because of short-circuit
																// evaluation, parseLoginInfo only runs when no error
																// text is found.
																if (!result.getProperty("out").toString().contains("错误") && parseLoginInfo(result)) {
																  // result返回正确且解析出账号
																	

																	if (loginInfo.size() != 1) {
																		String[] usernames = new String[loginInfo
																				.size()];
																		int length = loginInfo
																				.size();
																		for (int i = 0; i < length; i++) {
																			usernames[i] = loginInfo
																					.get(i)
																					.getUserName()
																					+ "("
																					+ loginInfo
																							.get(i)
																							.getUserID()
																					+ ")";
																		}
					
																		AlertDialog.Builder alert = new AlertDialog.Builder(
																				LoadActivity.this);
																		alert.setTitle(R.string.choose);
																		alert.setItems(
																				usernames,
																				new DialogInterface.OnClickListener() {
					
																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						userPhone = userID;
																						userID = loginInfo
																								.get(which)
																								.getUserID();
																						login();
																					}
																				});
																		alert.setCancelable(false);
					
																		alert.create()
																				.show();
					
																	} else {
																		
																		// Single account: its school IP replaces the one
																		// fetched by POST, and its fields are copied both
																		// into the application and into the map that gets
																		// saved.
																		everySchoolIP = loginInfo
																				.get(0)
																				.getSchoolip();
					
																		app.setSettingview(loginInfo
																				.get(0)
																				.getSettingview());
																		app.setNavicolor(loginInfo
																				.get(0)
																				.getNavicolor());
																	    app.setSchoolID(String.valueOf(selectedSchoolID));
																		app.setUserID(loginInfo
																				.get(0)
																				.getUserID());
																		app.setPassword(userPassword);
																		app.setUserName(loginInfo
																				.get(0)
																				.getUserName());
																		app.setUserType(loginInfo
																				.get(0)
																				.getUserType());
																		app.setUserRight(loginInfo
																				.get(0)
																				.getUserRight());
																		app.setIsbinding(loginInfo
																				.get(0)
																				.getIsbinding());
																		app.setDataname(loginInfo
																				.get(0)
																				.getDataname());
																		// saveLoginInfo writes only the keys it names, so
																		// "IP" and "dataname" in this map do not reach
																		// preferences.
																		LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
																		map.put("settingview",loginInfo
																				.get(0).getSettingview());
																		map.put("navicolor",loginInfo.get(0)
																				.getNavicolor());
																		map.put("schoolID", String.valueOf(selectedSchoolID));
																		map.put("userID",loginInfo.get(0).getUserID());
																		map.put("userPassword",userPassword);
																		map.put("userName",loginInfo.get(0).getUserName());
																		map.put("userType",loginInfo.get(0).getUserType());
																		map.put("userRight", loginInfo.get(0).getUserRight());
																		map.put("isbinding", loginInfo.get(0).getIsbinding());
																		map.put("IP",everySchoolIP);
																		map.put("dataname", loginInfo.get(0).getDataname());
                                                                         
																		//判断是否是家长用户
																		if(loginInfo.get(0).getUserType().equals("家长")){
																				if(userID.length()==11){
																					app.setPhone(userID);
																					map.put("phone", userID);
																				}else{
																					app.setPhone(userPhone);
																					map.put("phone",userPhone);
																				}
																		}
																		// Saves first, then getisSMS decides whether the
																		// next screen is SMS verification or TabActivity.
																		saveLoginInfo(map);
																		
																		getisSMS();
																		
																	}
					
																} else {
																	// Rejected login: the user can only confirm, which
																	// opens the manual login screen.
																	AlertDialog.Builder alert=new AlertDialog.Builder(LoadActivity.this);
																	alert.setTitle(R.string.alert);
																	alert.setMessage(R.string.loginError);
																	alert.setCancelable(false);
																   	alert.setPositiveButton(R.string.confirm,new DialogInterface.
																	    	  OnClickListener() {															
															  				public void onClick(DialogInterface dialog, int which) {
																			   Intent intent = new Intent(LoadActivity.this, LoginActivityWithoutArea.class);
													                           startActivity(intent);
												 	                           finish();
																			}
																	    		  
																	    	});			   						    	
																	alert.setCancelable(false);
																	alert.create().show();
																}
					
															}
					
														});
					
					} else { // 获取IP地址失败
						Toast.makeText(LoadActivity.this,R.string.toast_ipcuowu,Toast.LENGTH_LONG).show();
						Intent intent = new Intent(LoadActivity.this,LoginActivityWithoutArea.class);
						intent.putExtra("tempUserID", tempUserID);
						intent.putExtra("tempPassword", tempPassword);
						intent.putExtra("schoolID", tempSchoolID);
						// province_ps is 0 when nothing was saved, because that is the getInt
						// default in zhijie_login.
						intent.putExtra("province_mr", province_ps);
						startActivity(intent);
						finish();
					}

							
				}
			}, 2000);		 
			
	  }
	
	
	 /**
	  * Runnable run by login on its own thread. It does the HTTP request and, for POST, writes the
	  * school IP straight into the outer everySchoolIP field.
	  */
	 public class AccessNetwork implements Runnable{
			private String url="";
			private String op="";
			private String params="";
	
			public AccessNetwork(String option,String realurl,String real_params){
				op=option;
				url=realurl;
				params=real_params;
			}
			public void run(){
				Message m=new Message();
				m.what=0x123;
	           // A GET reply is kept in the Message only; no IP is parsed from it.
	           if(op.equals("GET")){
					m.obj=GetPostUtil.sendGet(url,params);
				}
				if(op.equals("POST")){
					Log.i("iiiiiii", "发送POST请求");
					m.obj=GetPostUtil.sendPost(url,params);
					String result=(String)m.obj;
					try {
						// The reply must be a JSON object with an "IP" member. On a parse error
						// the exception is printed and everySchoolIP keeps its previous value.
						JSONObject result_json=new JSONObject(result);
						everySchoolIP=result_json.get("IP").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}               					
			}
		}
		/**
		 * Parses a school list with SchoolListParse. It returns null if anything throws, and in
		 * that case the stream is not closed here.
		 */
		public static List<School> readXML(InputStream inStream) { 
		   List<School> list=null;
		     try {
		            SAXParserFactory spf = SAXParserFactory.newInstance();
		            SAXParser saxParser = spf.newSAXParser();
		            SchoolListParse handler = new SchoolListParse();
		            saxParser.parse(inStream, handler);
		            inStream.close();	
		            list= handler.getschools();
		        } catch (Exception e) {  
		            e.printStackTrace();  
		        }  
			 return  list; 				    
		}

    //查询当前家长用户是否需要验证手机号

	private void getisSMS(){
		// Uses the user ID already stored in the application by the single-account branch,
		// together with the school ID the login used.
		LinkedHashMap<String,String> isSMS = new LinkedHashMap<String,String>();
		isSMS.put("in0", app.getUserID());
		isSMS.put("in1", selectedSchoolID);
		WebServiceUtils.callWebService(WEB_SMS_URL, isfamilyPhoneVal, isSMS, new WebServiceUtils.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				// Only an "out" of exactly "yes" leads to SmsCode. A null reply or any other value
				// continues to TabActivity.
				if(result!=null&&result.getProperty("out").toString().equals("yes")){
                    Log.e("获取的值",result.toString());
					//跳转到SMS页面
					Intent intent = new Intent(LoadActivity.this,SmsCode.class);
					// tempPhone is the phone read in zhijie_login, not the one just saved.
					intent.putExtra("telnum",tempPhone);
					intent.putExtra("userid",app.getUserID());
					intent.putExtra("schoolid",selectedSchoolID);
					startActivity(intent);
					finish();

				}else{
					Intent intent = new Intent(LoadActivity.this,TabActivity.class);
					startActivity(intent);
					finish();
					Log.e("success","登录成功");
					
				}				
			}
		});		
	}

	  /**
	    * 解析返回的结果
	    */
	   private boolean parseLoginInfo(SoapObject result){
		    // The "out" text is turned into UTF-8 bytes for LoginSecondFragment.readLoginInfo. It
		    // returns true only for a non-null, non-empty list; if encoding fails, loginInfo keeps
		    // its earlier value.
		    String soapResult=result.getProperty("out").toString();
			InputStream soapStreamResult=null;
			try {
				soapStreamResult = new ByteArrayInputStream(soapResult.getBytes("UTF-8"));
				loginInfo=LoginSecondFragment.readLoginInfo(soapStreamResult);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return loginInfo != null && !loginInfo.isEmpty();
	   }
	   /**
	    * 保存登录用户信息  
	    * @param map 登录用户信息
	    */
	   public static void saveLoginInfo(LinkedHashMap<String,String> map){
		 // Android's putString with a null value removes the key, so a non-parent login, whose map
		 // has no "phone", clears any phone saved earlier. commit writes synchronously.
		 SharedPreferences.Editor editor=sharedPre.edit();
		 editor.putString("schoolID",map.get("schoolID"));
		 editor.putString("userID",map.get("userID"));
		 editor.putString("userName",map.get("userName"));
		 editor.putString("phone", map.get("phone"));
		 editor.putString("userPassword",map.get("userPassword"));
		 editor.putString("userType",map.get("userType"));
		 editor.putString("userRight",map.get("userRight"));
		 editor.putString("isbinding",map.get("isbinding"));
		 editor.putString("settingview",map.get("settingview"));
		 editor.putString("navicolor",map.get("navicolor"));
		 editor.commit();
	   }
}
