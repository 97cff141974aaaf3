package com.example.ultities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** Plain HTTP GET and form POST; the answer comes back line by line, each line after a "\n" ("" on failure). */
public class GetPostUtil {
	/**
	 * params go after "?" exactly as given; nothing here URL-encodes them.
	 */
	public static String sendGet(String url, String params) {
		try {
			return read(open(url + "?" + params));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String sendPost(String url, String params) {
		try {
			URLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// The body has to be written before read(), because getInputStream sends the request.
			out.write(params.getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static URLConnection open(String url) throws Exception {
		URLConnection conn = new URL(url).openConnection();
		// Both connect and read wait 10 s; a timeout ends in the "" answer.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static String read(URLConnection conn) throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
			String result = "";
			String line;
			while ((line = in.readLine()) != null) {
				// Every line, the first included, is prefixed: an answer "a","b" reads "\na\nb".
				result += "\n" + line;
			}
			return result;
		}
	}
}
