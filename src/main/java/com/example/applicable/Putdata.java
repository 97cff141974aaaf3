/*
 * Keeps the login fields of ISApplication and SharedPreferences in step. When schoolID, userID,
 * schoolIP and password are all non-null and non-empty, eight fields are written from the app to
 * preferences. Otherwise all eight are loaded back from preferences, with "" for any missing key.
 */
package com.example.applicable;

import android.content.SharedPreferences;

import com.example.xinfengis.ISApplication;

public class Putdata {
	public static void putdata(ISApplication app, SharedPreferences sp, SharedPreferences.Editor editor) {
		if (app.getSchoolID() != null && app.getPassword() != null && app.getSchoolIP() != null && app.getUserID() != null
				&& !(app.getSchoolID().equals("")||app.getUserID().equals("")||app.getSchoolIP().equals("")||app.getPassword().equals(""))) {
			editor.putString("schoolID", app.getSchoolID());
			editor.putString("userID", app.getUserID());
			editor.putString("schoolIP", app.getSchoolIP());
			editor.putString("userPassword", app.getPassword());
			// The other four fields are saved as they are, even when null or empty; only the first
			// four decide which way data flows.
			editor.putString("userType", app.getUserType());
			editor.putString("userRight", app.getUserRight());
			editor.putString("isbinding", app.getIsbinding());
			editor.putString("userName", app.getUserName());
			editor.commit();
		} else {
			app.setUserName(sp.getString("userName", "")); // 保存的用户名称
			app.setSchoolIP(sp.getString("schoolIP", "")); // 保存的schoolIP
			app.setSchoolID(sp.getString("schoolID", "")); // 保存的schoolID
			app.setPassword(sp.getString("userPassword", "")); // 保存的密码
			app.setUserID(sp.getString("userID", "")); // 保存的UserID
			app.setUserType(sp.getString("userType", "")); // 保存的身份类型
			app.setUserRight(sp.getString("userRight", "")); // 保存的权限
			app.setIsbinding(sp.getString("isbinding", "")); // 保存的绑定信息
		}
		
	}
	
	

}
