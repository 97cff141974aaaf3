/*
 * Logs in to the chat server on a background thread and stores the result in shared preferences
 * under "openfireLogin" as the string "true" or "false". context and is_inRoom are static and are
 * set by the public constructor, so the most recent construction applies to every later login
 * call. When login succeeds and is_inRoom is true, a "Login_Suss" broadcast is sent through that
 * context, so the constructor must have run first. The progress dialog is hidden when the task
 * finishes, whatever the outcome.
 */
package com.example.ultities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import cn.ittiger.im.smack.SmackManager;
import cn.ittiger.im.util.DateUtil;
import cn.ittiger.im.util.DialogUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenFirewith {
	static Context context;
	static boolean is_inRoom = false;

	OpenFirewith() {
		this.is_inRoom = false;
	}

	public OpenFirewith(Context context, boolean is_inRoom) {
		this.is_inRoom = is_inRoom;
		this.context = context;
	}

	/**
	 * Sends a broadcast with action com.example.openfire.MultiChatService11 and extra tag
	 * "Login_Suss".
	 */
	private static void SendBoardcast() {
		Intent loginintent = new Intent();
		loginintent.putExtra("tag", "Login_Suss");
		loginintent.setAction("com.example.openfire.MultiChatService11");
		context.sendBroadcast(loginintent);
	}

	public static void login(final SharedPreferences.Editor editor, final String userID,
			final String userPsd) {
		// Any null argument returns at once, with no task started and no preference written.
		if (editor == null || userID == null || userPsd == null) {
			return;
		}

		new AsyncTask<String, Integer, JSONObject>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(String... parm) {
				JSONObject json = new JSONObject();
				try {
					// The user ID is lowercased before login; the third argument is "android"
					// followed by the current time as formatted by DateUtil.
					boolean flag = SmackManager.getInstance().loginwith(
							parm[0].toLowerCase(), parm[1],
							"android" + DateUtil.formatInttime(new Date()));
					json.put("flag", flag);
					if (!flag) {
						json.put("err", "用户名或密码错误");
					}
				} catch (Exception e) {
					Log.e("sinajxnuswebinterchat excpetionopenfirelogin",
							e.toString());
					try {
						json.put("flag", false);
						// String.valueOf turns a null message into the text "null", so "err" is
						// always present and onPostExecute can read it without a JSONException.
						json.put("err", String.valueOf(e.getMessage()));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				DialogUtil.hideProgressDialog();
				try {
					if (!result.getBoolean("flag")) {
						editor.putString("openfireLogin", "false");
						Log.e("openfire", result.get("err").toString());
						Log.e("jxnuswebinterchat excpetionopenfirelogin",
								result.get("err").toString());
					} else {

						editor.putString("openfireLogin", "true");
						Log.e("openfire", "登录成功");
						if (is_inRoom) {
							SendBoardcast();
						}

					}
					// Runs on both branches, so the stored flag always matches the latest attempt.
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(userID, userPsd);
	}

}
