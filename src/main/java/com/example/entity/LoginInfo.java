/*
 * Mutable holder for one user's login session: ten String properties, each with a plain getter and
 * setter and no validation. Every value, including the binding flag and the school address, is
 * kept as text and stays null until set.
 */
package com.example.entity;

public class LoginInfo {
	private String dataname;
	private String navicolor;
	private String settingview;
	/**
	 * Stored as text rather than a boolean, and null until setIsbinding runs.
	 */
	private String isbinding;//是否已绑定
	private String userID;//用户编号
	private String userName;//用户姓名
	private String userType;//用户类型
	private String userRight;//用户权限
	private String schoolid;//学校编号
	/**
	 * Kept as a plain String with no format check.
	 */
	private String schoolip;//学校ip
	public String getDataname() {
		return dataname;
	}
	public void setDataname(String dataname) {
		this.dataname = dataname;
	}
	public String getNavicolor() {
		return navicolor;
	}
	public void setNavicolor(String navicolor) {
		this.navicolor = navicolor;
	}
	public String getSettingview() {
		return settingview;
	}
	public void setSettingview(String settingview) {
		this.settingview = settingview;
	}
	public String getIsbinding() {
		return isbinding;
	}
	public void setIsbinding(String isbinding) {
		this.isbinding = isbinding;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getUserRight() {
		return userRight;
	}
	public void setUserRight(String userRight) {
		this.userRight = userRight;
	}
	public String getSchoolid() {
		return schoolid;
	}
	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}
	public String getSchoolip() {
		return schoolip;
	}
	public void setSchoolip(String schoolip) {
		this.schoolip = schoolip;
	}
	
	
	
}
