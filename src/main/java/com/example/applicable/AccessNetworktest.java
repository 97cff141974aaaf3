/*
 * Same request-and-parse flow as AccessNetwork, but with its own static flag and result,
 * versionFlagtest and versionNotest, so a test-version check does not disturb the regular one.
 * run() stores a POST response that contains a newline, newlines stripped, in versionNotest while
 * the flag is up. Otherwise it parses the response as a JSON object into valueMap and sets
 * actionFlagtest when "success" is "true".
 */
package com.example.applicable;

import android.os.Message;
import android.util.Log;

import com.example.ultities.GetPostUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessNetworktest implements Runnable {
	private Map<String, String> valueMap;
	private Boolean actionFlagtest = false;
	private String op;
	private String url;
	private String params;
	private static boolean versionFlagtest = false;
	public static String versionNotest = "0";
	public AccessNetworktest(String op, String url, String params) {
		this.op = op;
		this.url = url;
		this.params = params;
	}
	
	@Override
	public void run() {		
		Message m = new Message();
		m.what = 0x123;
		if(op.equals("GET")) {
			m.obj = GetPostUtil.sendGet(url, params);
		}
		if(op.equals("POST")) {
			m.obj = GetPostUtil.sendPost(url, params);
			String result=(String)m.obj;
			Log.e("result-------",result);
			if(result!=null){
				try {
					if (versionFlagtest&&result.contains("\n")) {
						String tempstr=result.replace("\n", "");
						versionNotest=tempstr;
						versionFlagtest=false;
					} else {
						JSONObject result_json = new JSONObject(result);
						Iterator<String> keyIter = result_json.keys();
						valueMap = new HashMap<String, String>();
						while(keyIter.hasNext()) {
							String key = keyIter.next();
							String value = result_json.get(key).toString();
							valueMap.put(key, value);
						}	
						if(valueMap.get("success").equals("true")) {
							actionFlagtest = true;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	/**
	 * Sends sl_id=<school>&userid=<usertemp> as the POST body with the values appended as given,
	 * e.g. school "12" and user "u7" give "sl_id=12&userid=u7"; the returned thread is already
	 * started.
	 */
	public static Thread  getversionIP( String testversionIP,String school,String usertemp) {
		versionFlagtest=true;

		StringBuilder params = new StringBuilder();
		params.append("sl_id")
				.append("=")
				.append(school).append("&")
				.append("userid").append("=")
				.append(usertemp);
		AccessNetworktest accessNetworktest = new AccessNetworktest("POST",testversionIP, params.toString());
		Thread thread = new Thread(accessNetworktest);
		thread.start();
		return thread;
	}
}
