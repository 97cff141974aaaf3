package com.example.ultities;

import com.example.entity.LoginInfo;

import java.util.List;

/** Reads the LoginInfo records of a login answer. */
public class LoginInfoParse extends RecordParse<LoginInfo> {
	public LoginInfoParse() {
		super("LoginInfo");
	}

	public List<LoginInfo> getloginInfos() {
		return getRecords();
	}

	protected LoginInfo newRecord() {
		return new LoginInfo();
	}

	protected void setField(LoginInfo record, String name, String data) {
		if (name.equals("dataname")) {
			record.setDataname(data);
		} else if (name.equals("navicolor")) {
			record.setNavicolor(data);
		} else if (name.equals("settingview")) {
			record.setSettingview(data);
		} else if (name.equals("isbinding")) {
			record.setIsbinding(data);
		} else if (name.equals("userID")) {
			record.setUserID(data);
		} else if (name.equals("userName")) {
			record.setUserName(data);
		} else if (name.equals("userType")) {
			record.setUserType(data);
		} else if (name.equals("userRight")) {
			record.setUserRight(data);
		} else if (name.equals("schoolid")) {
			record.setSchoolid(data);
		} else if (name.equals("schoolip")) {
			record.setSchoolip(data);
		}
	}
}
