/*
 * Runs one HTTP request through GetPostUtil on whatever thread executes it, and interprets only
 * POST responses. getversionIP raises the static versionFlag and starts a thread. A POST response
 * that contains a newline while the flag is up is stored, newlines removed, in the public static
 * versionNo, which CheckVersion reads after the thread ends. Any other POST response is parsed as
 * a JSON object into valueMap, setting actionFlag when its "success" value is "true".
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

public class AccessNetwork implements Runnable {
	private Map<String, String> valueMap;
	private Boolean actionFlag = false;
	private String op;
	private String url;
	private String params;
	private static boolean versionFlag = false;
	public static String versionNo = "0";
	public AccessNetwork(String op, String url, String params) {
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
					// With the flag up, "2.3\n" becomes versionNo "2.3" and the flag drops, so
					// later responses take the JSON branch; a version reply without a newline is
					// parsed as JSON instead.
					if (versionFlag&&result.contains("\n")) {
						String tempstr=result.replace("\n", "");
						versionNo=tempstr;
						versionFlag=false;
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
							actionFlag = true;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	public static Thread  getversionIP( String versionIP) {
		versionFlag=true;
		StringBuilder params = new StringBuilder();
		params.append("devicetype")
				.append("=")
				.append("android_xf");
				AccessNetwork accessNetwork = new AccessNetwork("POST",versionIP, params.toString());
		Thread thread = new Thread(accessNetwork);
		thread.start();
		return thread;
	}
	}
