/*
 * Signs a user in with an ID or phone and a password. onCreateView wires the inputs and buttons.
 * loginmethods checks that both fields are non-empty and shows a progress dialog, then login sends
 * the two values to the "xflogin" web-service operation. The callback parses the "out" XML text
 * into LoginInfo records. Exactly one record is copied into ISApplication, saved to the "config"
 * preferences and closes the activity; several records switch the host to another segment. Each
 * callback branch dismisses the dialog created in loginmethods, so login must only run after it is
 * shown.
 */
package com.example.xinfengis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.entity.LoginInfo;
import com.example.myis.Fg_psd_activity;
import com.example.tab.TabActivity;
import com.example.ultities.FastDoubleClick;
import com.example.ultities.LoginInfoParse;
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

import org.ksoap2.serialization.SoapObject;

public class LoginFristFragment extends Fragment {

	private static final String functionXFLogin = "xflogin";

	private EditText userIDEdit,userPasswordEdit;
	private Button loginButton, fg_psd;
	/**
	 * tempUserID and tempPassword act as one-shot restore values for the text watchers: when
	 * non-empty, the emptied field is refilled once and the value is then cleared.
	 */
	private String userPhone,userPassword,tempUserID,tempPassword;

	/**
	 * Static, so it is shared by every instance and reassigned in each onCreateView; saveLoginInfo
	 * relies on it, so it must not run before a view has been created.
	 */
	private static SharedPreferences sharedPre;
	/**
	 * Replaced wholesale by parseLoginInfo; it becomes null when readLoginInfo fails.
	 */
	private List<LoginInfo> loginInfo = new ArrayList<LoginInfo>();
	private ISApplication app;
	private String schoolIP;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.login_first, container, false);
		userIDEdit = (EditText) view.findViewById(R.id.UserInput);
		userPasswordEdit = (EditText) view.findViewById(R.id.passwordInput);
		loginButton = (Button) view.findViewById(R.id.loginButton);
		fg_psd = (Button) view.findViewById(R.id.fg_psd);
        
		sharedPre = getActivity().getSharedPreferences("config",
                getActivity().MODE_PRIVATE);
        app = (ISApplication) getActivity().getApplication();
        userIDEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An emptied ID field is refilled from tempUserID. Any non-empty ID text clears
				// the password unless tempPassword is set, so typing a new ID wipes a stale
				// password.
				if (s.length() == 0) {
					if (tempUserID != null && !tempUserID.equals("")) {
						userIDEdit.setText(tempUserID);
						// setText above re-enters this watcher with non-empty text before this
						// line runs; clearing afterwards keeps the refill from happening a second
						// time.
						tempUserID = "";
					}
				} else {
					if (tempPassword == null || tempPassword.equals("")) {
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Same one-shot refill as the ID field, but with no clearing of the other field.
				if (s.length() == 0) {
					if (tempPassword != null && !tempPassword.equals("")) {
						userPasswordEdit.setText(tempPassword);
						tempPassword = "";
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
        
        loginButton.setOnClickListener(new View.OnClickListener() {
			
            @SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
            	// Login runs only when FastDoubleClick.fastDoubleClick() returns false, so rapid
            	// repeat taps don't start overlapping requests or dialogs.
            	if (!FastDoubleClick.fastDoubleClick()){
            		loginmethods();
                }
				
			}
        });
        
		fg_psd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Fg_psd_activity.class));
			}
		});
		return view;
	}
	
	private void loginmethods() {
		userPhone = userIDEdit.getText().toString();
		userPassword = userPasswordEdit.getText().toString();
		
		// getText().toString() does not return null here, so in practice only the empty-string
		// test decides.
		if (userPhone==null || userPhone.equals("")) {
			Toast.makeText(getActivity(),R.string.toast_namenull,
					Toast.LENGTH_SHORT).show();
		} else {
			if (userPassword==null || userPassword.equals("")) {
				Toast.makeText(getActivity(),
						R.string.toast_mimanull, Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("登录中,请稍候...");
				progressDialog.show();
				login();
			}

		}
	}
	
	private void login() {
		// LinkedHashMap keeps in0 before in1, so the parameters reach callWebService in insertion
		// order.
		HashMap<String, String> loginInfoMap = new LinkedHashMap<String, String>();
        loginInfoMap.put("in0", userPhone);
        loginInfoMap.put("in1", userPassword);
        
        WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, functionXFLogin, loginInfoMap, new WebServiceUtils.WebServiceCallBack() { 
            @Override
            public void callBack(SoapObject result) {
            	// A null or empty response only dismisses the dialog and shows the user no
            	// message.
            	if(result != null && !result.toString().equals("")){
            		String soapResult = result.getProperty("out").toString();
                	// Short-circuit order matters: parseLoginInfo, which replaces loginInfo, runs
                	// only when "out" lacks the error marker.
                	if(soapResult != null && !soapResult.contains("错误") && parseLoginInfo(result)){
                		// Size 0 cannot reach here because parseLoginInfo returned true; any size
                		// above 1 goes to the else branch.
                		if (loginInfo.size()==1) {
                		app.setSettingview(loginInfo.get(0).getSettingview());
                		app.setNavicolor(loginInfo.get(0).getNavicolor());
                		app.setSchoolID(loginInfo.get(0).getSchoolid());
                		app.setUserID(loginInfo.get(0).getUserID());
                		// The stored password is the one typed, not a value from the response.
                		app.setPassword(userPassword);
                		app.setUserName(loginInfo.get(0).getUserName());
                		app.setUserType(loginInfo.get(0).getUserType());
                		app.setUserRight(loginInfo.get(0).getUserRight());
                		app.setIsbinding(loginInfo.get(0).getIsbinding());
                		app.setDataname(loginInfo.get(0).getDataname());
                		app.setSchoolIP(loginInfo.get(0).getSchoolip());

                		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                		map.put("settingview", loginInfo.get(0).getSettingview());
                		map.put("navicolor", loginInfo.get(0).getNavicolor());
                		map.put("schoolID", loginInfo.get(0).getSchoolid());
                		map.put("userID", loginInfo.get(0).getUserID());
                		map.put("userPassword", userPassword);
                		map.put("userName", loginInfo.get(0).getUserName());
                		map.put("userType", loginInfo.get(0).getUserType());
                		map.put("userRight", loginInfo.get(0).getUserRight());
                		map.put("isbinding", loginInfo.get(0).getIsbinding());
                		map.put("dataname", loginInfo.get(0).getDataname());
                		map.put("schoolIP", loginInfo.get(0).getSchoolip());
                		 // Only this user type gets a "phone" entry. For other types the map has
                		 // no "phone" key, so saveLoginInfo passes null, which SharedPreferences
                		 // treats as removing the key.
                		 if (loginInfo.get(0).getUserType().equals("家长")) {
                			 if (userPhone.length() == 11) {
                		        	app.setPhone(userPhone);
                		        	map.put("phone", userPhone);
                		        } else {
                		        	app.setPhone(userPhone);
                		        	map.put("phone", userPhone);
                		        }
                        }
                		saveLoginInfo(map);
                		// Static flags on TabActivity are the only signal this fragment leaves for
                		// it besides the saved preferences.
                		TabActivity.loginFlag=true;
                		TabActivity.islogin=true;
                		progressDialog.dismiss();
                		getActivity().finish();
                		}else{
                			progressDialog.dismiss();
                			Toast.makeText(getActivity(),R.string.login_manyperson,Toast.LENGTH_SHORT).show();
                			// The cast requires the host activity to be LoginActivityWithoutArea;
                			// any other host throws ClassCastException here.
                			LoginActivityWithoutArea loginActivity=(LoginActivityWithoutArea) getActivity();
                			loginActivity.setSelectedFragment(1);
                			loginActivity.setSelectedSeg(1);
                		}
                	}else{
                		final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                		alert.setTitle(R.string.alert);
                		alert.setMessage(R.string.loginError);
                		alert.setCancelable(false);
                		// The listener body is empty, so the button only closes the non-cancelable
                		// dialog.
                		alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog,int which) {
                			
                		}
                		});
                		alert.setCancelable(false);
                		progressDialog.dismiss();
                		alert.create().show();
                	}
            	}else{
            		progressDialog.dismiss();
            	}
            }
        });
	}
	
	private boolean parseLoginInfo(SoapObject result) {

		String soapResult = result.getProperty("out").toString();
		InputStream soapStreamResult;
		try {
			// Getting UTF-8 bytes does not fail in practice. If it did, loginInfo would keep its
			// earlier contents and the return value would reflect those.
			soapStreamResult = new ByteArrayInputStream(soapResult.getBytes("UTF-8"));
			loginInfo = readLoginInfo(soapStreamResult); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// True only for a non-null, non-empty list; a parser exception yields null and therefore
		// false.
		return loginInfo != null && !loginInfo.isEmpty();
	}
	    
    /**
     * Parses a login XML stream with LoginInfoParse and returns its collected records. Any
     * exception is printed and null is returned, so callers must test for null.
     */
    public static List<LoginInfo> readLoginInfo(InputStream inStream) {
		SAXParserFactory spf;
		SAXParser saxParser;
		List<LoginInfo> list = null;
		try {
			spf = SAXParserFactory.newInstance();
			try {
				// Turns off external general and parameter entities. A parser that rejects either
				// feature is used with its defaults instead of failing.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// 解析器不支持这些特性时按默认设置继续
			}
			saxParser = spf.newSAXParser();
			LoginInfoParse saxLoginInfoParse = new LoginInfoParse();
			saxParser.parse(inStream, saxLoginInfoParse);// 解析inputStream
			// The stream is closed only after a successful parse; on an exception it is left to
			// the caller.
			inStream.close();
			list = saxLoginInfoParse.getloginInfos();// 得到解析之后的list集合
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return list;

	}
    
    /**
     * Writes the profile map plus a fixed loginStyle of "1" into the shared "config" preferences.
     * Keys missing from the map pass null and are removed. commit writes synchronously, and its
     * boolean result is ignored.
     */
    public void saveLoginInfo(LinkedHashMap<String, String> map) {
		SharedPreferences.Editor editor = sharedPre.edit();//获取编辑器
		editor.putString("schoolID", map.get("schoolID"));
		editor.putString("userID", map.get("userID"));
		editor.putString("userName", map.get("userName"));
		editor.putString("phone", map.get("phone"));
		editor.putString("userPassword", map.get("userPassword"));
		editor.putString("userType", map.get("userType"));
		editor.putString("userRight", map.get("userRight"));
		editor.putString("schoolIP", map.get("schoolIP"));
		editor.putString("loginStyle", "1");
		editor.putString("isbinding", map.get("isbinding"));
		editor.putString("settingview", map.get("settingview"));
		editor.putString("navicolor", map.get("navicolor"));
		editor.putString("dataname", map.get("dataname"));
		editor.commit();//提交修改
		
	}

}
