/*
 * Logs in to the chat server on a background thread with a lowercased user ID. The result is
 * stored in shared preferences under "openfireLogin" as "true" or "false" and committed once the
 * task finishes. The progress dialog is hidden at the end whether or not login worked, and nothing
 * is broadcast.
 */
package com.example.ultities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import cn.ittiger.im.smack.SmackManager;
import cn.ittiger.im.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenfireLogin {

	public static void login(final SharedPreferences.Editor editor, final String userID,
			final String userPsd) {
		// A null editor, ID or password ends the call before any task is started.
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
					boolean flag = SmackManager.getInstance().login(
							parm[0].toLowerCase(), parm[1]);
					// The result travels to the UI thread as JSON: "flag" always, and "err"
					// whenever flag is false.
					json.put("flag", flag);
					if (!flag) {
						json.put("err", "用户名或密码错误");
						Log.e("jxnulogin excpetionopenfirelogin json",
								json.toString());

					}
				} catch (Exception e) {
					Log.e("login excpetionopenfirelogin", e.toString());
					Log.e("jxnuswebinterchat excpetionopenfirelogin",
							e.toString());
					try {
						json.put("flag", false);
						// A null exception message is stored as "null", so reading "err" later
						// does not throw.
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
					// onPostExecute runs on the UI thread, where hiding the dialog and writing the
					// preference happen.
					if (!result.getBoolean("flag")) {
						editor.putString("openfireLogin", "false");
						Log.e("openfire", result.get("err").toString());
						Log.e("jxnuswebinterchat excpetionopenfirelogin",
								result.get("err").toString());
					} else {

						editor.putString("openfireLogin", "true");
						Log.e("openfire", "登录成功");

					}
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(userID, userPsd);
	}

}
