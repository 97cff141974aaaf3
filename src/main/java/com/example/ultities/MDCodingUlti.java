package com.example.ultities;

import java.security.MessageDigest;

/** The "t" token of the page urls: md5 of the password, 32 lower-case hex digits. */
public class MDCodingUlti {
	public static String md5Coding(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
