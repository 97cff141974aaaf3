package com.example.xinfengis;

import org.xutils.x;

import android.app.Application;
import android.content.Context;

/** The app: holds the logged-in session that the screens share. */
public class ISApplication extends Application {
	private static Context context;
	private String userID, password, schoolID, schoolIP, userName, userType, userRight;
	private String isbinding, phone, navicolor, homeStyle, settingview, dataname;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		x.Ext.init(this);
	}

	public static Context getContextObject() {
		return context;
	}

	public String getUserID() { return userID; }
	public void setUserID(String userID) { this.userID = userID; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getSchoolID() { return schoolID; }
	public void setSchoolID(String schoolID) { this.schoolID = schoolID; }
	public String getSchoolIP() { return schoolIP; }
	public void setSchoolIP(String schoolIP) { this.schoolIP = schoolIP; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserType() { return userType; }
	public void setUserType(String userType) { this.userType = userType; }
	public String getUserRight() { return userRight; }
	public void setUserRight(String userRight) { this.userRight = userRight; }
	public String getIsbinding() { return isbinding; }
	public void setIsbinding(String isbinding) { this.isbinding = isbinding; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getNavicolor() { return navicolor; }
	public void setNavicolor(String navicolor) { this.navicolor = navicolor; }
	public void setHomeStyle(String homeStyle) { this.homeStyle = homeStyle; }
	public void setSettingview(String settingview) { this.settingview = settingview; }
	public void setDataname(String dataname) { this.dataname = dataname; }
}
