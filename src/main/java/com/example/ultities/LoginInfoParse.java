package com.example.ultities;

import com.example.entity.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the LoginInfo records of a login answer. */
public class LoginInfoParse extends DefaultHandler {
	private List<LoginInfo> loginInfos = null;
	private LoginInfo loginInfo;
	private StringBuilder text = new StringBuilder();

	public List<LoginInfo> getloginInfos() {
		return loginInfos;
	}

	public void startDocument() throws SAXException {
		loginInfos = new ArrayList<LoginInfo>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (qName.equals("LoginInfo")) {
			loginInfo = new LoginInfo();
		}
		text.setLength(0);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String data = text.toString();
		if (qName.equals("LoginInfo")) {
			loginInfos.add(loginInfo);
			loginInfo = null;
		} else if (loginInfo != null) {
			if (qName.equals("dataname")) {
				loginInfo.setDataname(data);
			} else if (qName.equals("navicolor")) {
				loginInfo.setNavicolor(data);
			} else if (qName.equals("settingview")) {
				loginInfo.setSettingview(data);
			} else if (qName.equals("isbinding")) {
				loginInfo.setIsbinding(data);
			} else if (qName.equals("userID")) {
				loginInfo.setUserID(data);
			} else if (qName.equals("userName")) {
				loginInfo.setUserName(data);
			} else if (qName.equals("userType")) {
				loginInfo.setUserType(data);
			} else if (qName.equals("userRight")) {
				loginInfo.setUserRight(data);
			} else if (qName.equals("schoolid")) {
				loginInfo.setSchoolid(data);
			} else if (qName.equals("schoolip")) {
				loginInfo.setSchoolip(data);
			}
		}
		text.setLength(0);
	}
}
