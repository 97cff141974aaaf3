/*
 * Runs the login screen for a chosen school: it loads the school list from a SOAP web service into
 * a spinner, then sends the selected school ID, user ID and password to the login service. The XML
 * reply is parsed into LoginInfo entries. Several entries open a picker that repeats the login
 * with the chosen ID. A single entry is copied into ISApplication and the "config"
 * SharedPreferences, the TabActivity flags are set and the activity finishes. A connectivity
 * receiver reloads the school list when the network returns after a loss, and typed input is kept
 * across pause and recreation through the resume fields and the saved state.
 */
package com.example.xinfengis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.entity.LoginInfo;
import com.example.entity.School;
import com.example.myis.Fg_psd_activity;
import com.example.tab.TabActivity;
import com.example.ultities.ConnectionReceiver;
import com.example.ultities.FastDoubleClick;
import com.example.ultities.GetPostUtil;
import com.example.ultities.LoginInfoParse;
import com.example.ultities.NetUtil;
import com.example.ultities.SchoolListParse;
import com.example.ultities.WebServiceUtils;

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

public class LoginSecondFragment extends Fragment implements ConnectionReceiver.netEventHandler {
	private Context activityContext;
	private Spinner schoolSelect;
	private Button loginButton; // 登陆按钮
	private Button fg_psd; // 忘记密码

	/**
	 * Static, so every instance writes to the same "config" preferences object, which is
	 * reassigned on each onCreateView.
	 */
	private static SharedPreferences sharedPre;
	private ProgressDialog progressDialog;
	private ConnectionReceiver receiver; // 网络状态监听

	private EditText userIDEdit; // 用户名编辑框
	private EditText userPasswordEdit; // 用户密码编辑框

	private String schoolID;
	private String selectedSchoolID; // 选中的学校
	private String userID; // 用戶名
	private String userPhone; // 用户手机号
	private String userPassword; // 密码

	/**
	 * Static and shared with AccessNetwork; set from the login reply and written to preferences as
	 * "schoolIP" in saveLoginInfo.
	 */
	private static String everySchoolIP; // 学校IP

	private static final String functionSchoolList = "getEduSchoolList"; // 连接学校的方法
	private static final String functionLogin = "login"; // 登录web方法
	private static final String isfamilyPhoneVal = "isfamilyPhoneVal";// 验证是否需要短信登录
	private List<String> schoolNameList = new ArrayList<String>(); // 学校名字列表
	private List<School> schoolList = new ArrayList<School>();
	private List<LoginInfo> loginInfo = new ArrayList<LoginInfo>();
	private ISApplication app;
	private String resumeUserID, resumePassword; // 暂存用户名,密码
	private String schoolID_init;
	/**
	 * Static; holds the school name looked up in initSchoolSelect or picked in the spinner, and is
	 * saved as "school_name" after login.
	 */
	private static String school_name;
	/**
	 * school_bl is true only when the launching intent carries a non-empty "schoolID"; is_restart
	 * marks that the network was lost, so a later reconnect reloads the school list.
	 */
	private boolean school_bl,is_restart;
	/**
	 * Passed as the animate argument of setSelection when preselecting a school; it stays false
	 * unless set elsewhere.
	 */
	private boolean school_item;
	/**
	 * Set only when the intent's school ID is found in schoolList, which gates the spinner
	 * preselection.
	 */
	private boolean school_name_bl;// 判断选中的学校是否与默认的学校相同

	/**
	 * Values from the launching intent that refill an emptied field once and are then cleared to
	 * "".
	 */
	private String tempUserID,tempPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_second, container, false);
		activityContext = getActivity();
		schoolSelect = (Spinner) view.findViewById(R.id.schoolSelect);
		userIDEdit = (EditText) view.findViewById(R.id.UserInput);
		userPasswordEdit = (EditText) view.findViewById(R.id.passwordInput);
		loginButton = (Button) view.findViewById(R.id.loginButton);
		fg_psd = (Button) view.findViewById(R.id.fg_psd);
		// Kept disabled until the school list arrives, so no school can be chosen before
		// schoolList is filled.
		schoolSelect.setEnabled(false);

		sharedPre = getActivity().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// 全局变量
		app = (ISApplication) getActivity().getApplication();

		// 读取上次用户名,密码
		if (savedInstanceState == null) {
			// A fresh start restores nothing; onResume will write these empty strings into both
			// fields.
			resumeUserID = "";
			resumePassword = "";
		} else {
			resumeUserID = savedInstanceState.getString("resumeUserID");
			resumePassword = savedInstanceState.getString("resumePassword");
		}
		
		// A non-empty "schoolID" extra becomes the school to preselect once the list has loaded.
		String schoolIDExtra=getActivity().getIntent().getStringExtra("schoolID");
		tempUserID=getActivity().getIntent().getStringExtra("tempUserID");
		tempPassword=getActivity().getIntent().getStringExtra("tempPassword");
		if (schoolIDExtra!=null&&!schoolIDExtra.equals("")) {
			schoolID_init=schoolIDExtra;
			school_bl = true;
		}else {
			school_bl = false;
		}
		
		
		
		// 初始化网络状态监听
		receiver = new ConnectionReceiver();
		// 实例化过滤器并设置要过滤的广播
		IntentFilter filter = new IntentFilter();
		// The highest priority lets this receiver see connectivity broadcasts before
		// lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(receiver, filter);
		// Starting offline sets is_restart, so the first onNetChange with a network retries the
		// school list request.
		if (!ConnectionReceiver.isNetworkAvailable(getActivity()
				.getApplicationContext())) {
			is_restart=true;
		}
		// 增加监听
		ConnectionReceiver.mListeners.add(this);
		initSchoolSelect();

		userIDEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// When the field becomes empty and a temporary user ID remains, it is written back
				// once and then cleared, so a second clearing stays empty.
				if (s.length() == 0) {
					if(tempUserID!=null&&!tempUserID.equals("")){
						userIDEdit.setText(LoginSecondFragment.this.tempUserID);
						tempUserID="";
					}
				} else {
					// Any change to a non-empty user ID wipes the password field unless a
					// temporary password was supplied.
					if(tempPassword==null||tempPassword.equals("")){
						userPasswordEdit.setText("");
					}	
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		userPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Refills an emptied password field from tempPassword once, then clears
				// tempPassword so later edits are not undone.
				if (s.length() == 0) {
					if(tempPassword!=null&&!tempPassword.equals("")){
						userPasswordEdit.setText(LoginSecondFragment.this.tempPassword);
						tempPassword="";
					}
				} 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 点击登录按钮
		loginButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
					// The login runs only when FastDoubleClick.fastDoubleClick() returns false,
					// which keeps rapid repeated taps from starting overlapping requests.
					if(FastDoubleClick.fastDoubleClick()==false){
						loginmethods();
						}
			}
		});
		
		fg_psd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Fg_psd_activity.class);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The views exist only after onCreateView, so without them there is nothing to restore.
		if (userIDEdit == null || userPasswordEdit == null) {
			return;
		}
		userIDEdit.setText(resumeUserID);
		userIDEdit.setFocusable(true);
		userIDEdit.requestFocus();
		userIDEdit.setFocusableInTouchMode(true);
		userPasswordEdit.setText(resumePassword);
	}

	@Override
	public void onPause() {
		// Captures the typed text so that onResume and onSaveInstanceState can bring it back.
		resumeUserID = userIDEdit.getText().toString();
		resumePassword = userPasswordEdit.getText().toString();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("resumeUserID", resumeUserID);
		outState.putString("resumePassword", resumePassword);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations made in onCreateView; skipping them would leave the receiver
		// and this fragment held after destruction.
		getActivity().unregisterReceiver(receiver);
		ConnectionReceiver.mListeners.remove(this);
		super.onDestroy();
	}

	// 初始化学校下拉框
	private void initSchoolSelect() {

		// A LinkedHashMap keeps insertion order, so "in0" stays the first parameter sent.
		HashMap<String, String> m = new LinkedHashMap<String, String>();// 用map传参数
		m.put("in0", "63");
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL,
				functionSchoolList, m, new WebServiceUtils.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						// A null or empty-text result only shows a toast; the spinner stays
						// disabled.
						if (null != result && !result.toString().equals("")) {

							// parseSoapObject also replaces schoolList, so the names shown here
							// and schoolList share one order and index.
							LoginSecondFragment.this.schoolNameList = parseSoapObject(result);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									getActivity(),
									android.R.layout.simple_spinner_item,
									schoolNameList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							 schoolSelect.setAdapter(adapter);
							 schoolSelect.setEnabled(true);
							 
							// schoolList is null when XML parsing failed, so preselection is
							// skipped then.
							if (school_bl && schoolList != null) {
								for (int i = 0; i <  schoolList.size(); i++) {
									// For example, if the intent's ID matches the third school,
									// school_name takes that name and schoolID is set; the second
									// loop then finds that name at position 2 and selects it.
									if (schoolID_init.equals(schoolList.get(i).getSchoolID())) {
										school_name =  schoolList.get(i).getSchoolName();
										schoolID = schoolID_init;
										school_name_bl = true;
									}
								}
								if (school_name_bl) {
									for (int i = 0; i <  schoolNameList.size(); i++) {
										if ( schoolNameList.get(i).equals(school_name)) {
											schoolSelect.setSelection(i,school_item);
										}
									}
								}
							}

							schoolSelect
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent, View view,
												int position, long id) {

											// The position indexes schoolList directly, which
											// works only because both lists were built in the same
											// order.
											school_name = schoolList
											.get(position).getSchoolName();
											schoolID = schoolList.get(position)
													.getSchoolID();

											school_item = false;
											
											Log.e("success", "下拉框貌似可以用");
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
										}
									});
						} else
							Toast.makeText(getActivity(), "获取WebService数据错误",
									Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 解析SoapObject对象获取学校列表
	private List<String> parseSoapObject(SoapObject result) {
		List<String> list = new ArrayList<String>();
		// The service returns its XML as the text of the "out" property, which is re-encoded as
		// UTF-8 bytes for the SAX parser.
		String soapResult = result.getProperty("out").toString();
		try {
			InputStream soapStreamResult = new ByteArrayInputStream(
					soapResult.getBytes("UTF-8"));
			// On parse failure readXML returns null, which leaves schoolList null and the returned
			// name list empty.
			schoolList = readXML(soapStreamResult);
			if (schoolList != null) {
				for (int i = 0; i < schoolList.size(); i++)
					list.add(schoolList.get(i).getSchoolName());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 解析学校列表xml
	public static List<School> readXML(InputStream inStream) {
		List<School> list = null;
		try {
			// 得到SAX解析工厂
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 不解析外部实体
			try {
				// External general and parameter entities are switched off; a parser that rejects
				// these features keeps its defaults and parsing still proceeds.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持时保持默认设置
			}
			// 创建SAX解析器
			SAXParser saxParser = spf.newSAXParser();
			// 创建Handler
			SchoolListParse handler = new SchoolListParse();
			// 开始解析
			saxParser.parse(inStream, handler);
			// The stream is closed only after a successful parse; any exception skips this and the
			// method returns null.
			inStream.close();
			// 得到Handler解析出来的学校数据
			list = handler.getschools();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Tag written into the Message.what of each Message built in AccessNetwork.
	 */
	private static final int GUIUpdateIdentifier = 291;

	// 登陆方法
	private void loginmethods() {
		// Validation checks the user ID first, so an empty ID and an empty password produce only
		// the name toast.
		userID = userIDEdit.getText().toString();
		userPassword = userPasswordEdit.getText().toString();

		if (userID == null || userID.equals("")) {
			Toast.makeText(getActivity(), R.string.toast_namenull,
					Toast.LENGTH_SHORT).show();
		} else {
			if (userPassword == null || userPassword.equals("")) {
				Toast.makeText(getActivity(), R.string.toast_mimanull,
						Toast.LENGTH_SHORT).show();
			} else {
				// The progress dialog shown here is dismissed in each branch of the login
				// callback.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("登录中,请稍候...");
				progressDialog.show();
				login();
			}
		}
	}

	// 请求登陆
	private void login() {
		// Captures the current spinner choice; a null schoolID is sent as is if no school has been
		// chosen.
		selectedSchoolID = schoolID;
		HashMap<String, String> m = new LinkedHashMap<String, String>();
		// Parameter order matters to the service: school ID, then user ID, then password.
		m.put("in0", selectedSchoolID);
		m.put("in1", userID);
		m.put("in2", userPassword);
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL,
				functionLogin, m, new WebServiceUtils.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (null != result && !result.toString().equals("")) {
							// Success needs both an "out" text without 错误 and at least one parsed
							// LoginInfo; anything else shows the login error alert.
							if (!result.getProperty("out").toString()
									.contains("错误") && parseLoginInfo(result)) {
								// parseLoginInfo guarantees at least one entry here, so this
								// branch means two or more accounts matched.
								if (loginInfo.size() != 1) {// 该用户名多值则让用户选择
									String[] usernames = new String[loginInfo
											.size()];
									for (int i = 0, size = loginInfo.size(); i < size; i++) {
										usernames[i] = loginInfo.get(i)
												.getUserName()
												+ "(" + loginInfo.get(i).getUserID() + ")";
									}
									AlertDialog.Builder alert = new AlertDialog.Builder(
											getActivity());
									alert.setTitle(R.string.choose);
									alert.setItems(usernames,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 如果该用户有多个username,则userPhone是这里的userID,后面的真正userID要改
													userPhone = userID;
													userID = loginInfo.get(
															which).getUserID();
													login();
												}
											});
									alert.create();
									progressDialog.dismiss();
									alert.show();
								} else {

									// A single match: its fields go to ISApplication and to the
									// map that saveLoginInfo persists.
									everySchoolIP = loginInfo.get(0)
											.getSchoolip();
									app.setSchoolIP(loginInfo.get(0)
											.getSchoolip());
									app.setSettingview(loginInfo.get(0)
											.getSettingview());
									app.setNavicolor(loginInfo.get(0)
											.getNavicolor());
									app.setSchoolID(String
											.valueOf(selectedSchoolID));
									app.setUserID(loginInfo.get(0).getUserID());
									app.setPassword(userPassword);
									app.setUserName(loginInfo.get(0)
											.getUserName());
									app.setUserType(loginInfo.get(0)
											.getUserType());
									app.setUserRight(loginInfo.get(0)
											.getUserRight());
									app.setIsbinding(loginInfo.get(0)
											.getIsbinding());
									app.setDataname(loginInfo.get(0)
											.getDataname());
									// 每个账号的IP地址,都直接存下来
									LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
									map.put("settingview", loginInfo.get(0)
											.getSettingview());
									map.put("navicolor", loginInfo.get(0)
											.getNavicolor());
									map.put("schoolID",
											String.valueOf(selectedSchoolID));
									map.put("userID", loginInfo.get(0)
											.getUserID());
									map.put("userPassword", userPassword);
									map.put("userName", loginInfo.get(0)
											.getUserName());
									map.put("userType", loginInfo.get(0)
											.getUserType());
									map.put("userRight", loginInfo.get(0)
											.getUserRight());
									map.put("isbinding", loginInfo.get(0)
											.getIsbinding());
									map.put("dataname", loginInfo.get(0)
											.getDataname());
									map.put("IP", everySchoolIP);
									if ((loginInfo.get(0).getUserType())
											.equals("家长")) {
										// 如果存username,手机号就存userID;如果存phone,手机号就存userPhone
										if (userID.length() == 11) {
											app.setPhone(userID);
											map.put("phone", userID);
										} else {
											app.setPhone(userPhone);
											map.put("phone", userPhone);
										}

									}
									// The preferences are written before the TabActivity flags are
									// set and the activity finishes.
									saveLoginInfo(map);
									TabActivity.loginFlag = true;
									TabActivity.islogin = true;
									progressDialog.dismiss();
									// 登陆成功结束此页面
									getActivity().finish();
								}
							} else {
								progressDialog.dismiss();
								AlertDialog.Builder alert = new AlertDialog.Builder(
										getActivity());
								alert.setTitle(R.string.alert);
								alert.setMessage(R.string.loginError);
								alert.setCancelable(false); 
								alert.setPositiveButton(R.string.confirm,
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
						} else {
							// A null or empty reply closes the progress dialog without any
							// message.
							progressDialog.dismiss();
						}
					}
				});
	}

	private boolean parseLoginInfo(SoapObject result) {
		String soapResult = result.getProperty("out").toString();
		try {
			InputStream soapStreamResult = new ByteArrayInputStream(
					soapResult.getBytes("UTF-8"));
			loginInfo = readLoginInfo(soapStreamResult);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Parse failure and an empty account list both return false, which sends the caller to the
		// error alert.
		return loginInfo != null && !loginInfo.isEmpty();
	}

	public static List<LoginInfo> readLoginInfo(InputStream inStream) {
		List<LoginInfo> list = null;
		try {
			// 得到SAX解析工厂
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 不解析外部实体
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持时保持默认设置
			}
			// 创建SAX解析器
			SAXParser saxParser = spf.newSAXParser();
			// 创建Handler
			LoginInfoParse handler = new LoginInfoParse();
			// 开始解析
			saxParser.parse(inStream, handler);
			// Closed only on success; any exception is printed and the method returns null.
			inStream.close();
			// 得到Handler解析出来的登录信息
			list = handler.getloginInfos();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// 判断登录账号是否需要短信
	private void getisSMS() {
		HashMap<String, String> isSMS = new LinkedHashMap<String, String>();
		// Uses the ID and school already stored in ISApplication and selectedSchoolID, so it is
		// meaningful only after a successful login.
		isSMS.put("in0", app.getUserID());
		isSMS.put("in1", selectedSchoolID);
		WebServiceUtils.callWebService(LoadActivity.WEB_SMS_URL,
				isfamilyPhoneVal, isSMS, new WebServiceUtils.WebServiceCallBack() {

					@Override
					public void callBack(SoapObject result) {
						// A reply of exactly "yes" leads to SmsCode with phone, user ID and school
						// ID; any other reply or a null result opens TabActivity.
						if (null != result && result.getProperty("out").toString()
								.equals("yes")) {
							Intent intent = new Intent(getActivity(),
									SmsCode.class);
							intent.putExtra("telnum", app.getPhone());
							intent.putExtra("userid", app.getUserID());
							intent.putExtra("schoolid", app.getSchoolID());
							startActivity(intent);
							getActivity().finish();
						} else {
							Intent intent = new Intent(getActivity(),
									TabActivity.class);
							startActivity(intent);
							getActivity().finish();
							Toast.makeText(getActivity(), R.string.login_end,
									300).show();
							Log.e("success", "登录成功");
						}
					}
				});
	}

	// 保存登录信息
	public void saveLoginInfo(LinkedHashMap<String, String> map) {
		// schoolIP and school_name come from the static fields rather than the map; commit writes
		// synchronously before returning.
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("schoolID", map.get("schoolID"));
		editor.putString("userID", map.get("userID"));
		editor.putString("userName", map.get("userName"));
		editor.putString("phone", map.get("phone"));
		editor.putString("userPassword", map.get("userPassword"));
		editor.putString("userType", map.get("userType"));
		editor.putString("userRight", map.get("userRight"));
		editor.putString("schoolIP", everySchoolIP);
		editor.putString("loginStyle", "1");
		editor.putString("school_name", school_name);
		editor.putString("isbinding", map.get("isbinding"));
		editor.putString("settingview", map.get("settingview"));
		editor.putString("navicolor", map.get("navicolor"));
		editor.putString("dataname", map.get("dataname"));
		editor.commit();
	}

	// 网络状态变化:断网时提示,恢复后重新加载学校列表
	@SuppressLint("ShowToast")
	@Override
	public void onNetChange() {
		// A state of 0 marks the network as lost and arms is_restart; any other state reloads the
		// school list only if a loss was recorded.
		if (NetUtil.getNetworkState(activityContext) == 0) {
			Toast.makeText(getActivity(), R.string.toast_notwang, 300).show();
			is_restart = true;
		} else if (is_restart) {
			initSchoolSelect();
		}
	}

	/**
	 * Runs a GET or POST through GetPostUtil and stores the response in a Message tagged
	 * GUIUpdateIdentifier.
	 */
	public class AccessNetwork implements Runnable {

		private String url;
		private String params;
		private String op;

		public AccessNetwork(String op, String url, String params) {
			this.op = op;
			this.url = url;
			this.params = params;
		}

		@Override
		public void run() {
			// The op must equal "GET" or "POST" exactly; any other value leaves m.obj unset.
			Message m = new Message();
			m.what = GUIUpdateIdentifier;

			// 判定请求方法
			if (op.equals("GET")) {
				m.obj = GetPostUtil.sendGet(url, params);
			}
			if (op.equals("POST")) {
				Log.i("iiiiiii", "发送POST请求");
				m.obj = GetPostUtil.sendPost(url, params);
				String result = (String) m.obj;
				try {
					// For POST, the reply must be JSON with an "IP" field; a JSONException leaves
					// everySchoolIP unchanged.
					everySchoolIP = new JSONObject(result).get("IP").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
