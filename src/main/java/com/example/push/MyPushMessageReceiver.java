/*
 * Handles push SDK callbacks and ties the device's push channel to the logged-in user through SOAP
 * web-service calls. onBind is the entry point: it reads the school and user IDs and the
 * previously bound "out" IDs from the "config" preferences into fields, calls putctt to post all
 * five values, then stores the current IDs as the new out IDs. A notification tap posts the user
 * IDs again through updateUserNeed and opens a screen chosen by whether TabActivity is running.
 * The remaining callbacks only log, parse without keeping the result, or do nothing.
 */
package com.example.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.example.myis.Fg_psd_activity;
import com.example.myis.ISFirstWebviewActivity;
import com.example.tab.TabActivity;
import com.example.ultities.ConnectionReceiver;
import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.LoadActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 *onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 *onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	/**
	 * Filled by onBind and read by putctt, including when putctt is called again from its own
	 * retry callback.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	private SharedPreferences preferencesget;
	private Context contexts;
	private String schoolID;
	private String userID;
	/**
	 * Channel ID from the last onBind, sent as in4 by putctt.
	 */
	private String channelid;
	/**
	 * IDs stored by the previous onBind, sent as in2 and in3 so the call carries both the old and
	 * the current binding.
	 */
	private String outUserID;
	private String outSchoolID;
	/**
	 * Web-service method name that putctt calls.
	 */
	private static final String bindBaiduPushID = "bindBaiduPushID";
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 *
	 * @param context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.e(TAG, responseString);
		Log.e("!!!!!!!!", responseString);
	
		channelid=channelId;
		contexts=context;
		preferences = contexts.getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = preferences.edit();
		schoolID=preferences.getString("schoolID", "");
		userID=preferences.getString("userID", "");
		outUserID=preferences.getString("outUserID", "");
		outSchoolID=preferences.getString("outSchoolID", "");
		// putctt builds its parameters before the out IDs are overwritten, so it sends the
		// previous values; the write below then stores the current IDs for the next bind.
		putctt();
		this.editor.putString("outUserID", userID);
		this.editor.putString("outSchoolID", schoolID);
	    this.editor.commit();
		// Preferences are saved whatever errorCode is; only the log line depends on success.
		if (errorCode == 0) {
			Log.d(TAG, "绑定成功");			
		}
	}
	private String schoolIDget;
	private String userIDget;

	/**
	 * Reads the IDs into its own fields so that the async callback logs the same values it sent,
	 * then posts them as in0 and in1 to updateUserNeedPush.
	 */
	public  void updateUserNeed(Context contexts) {
		preferencesget = contexts.getSharedPreferences("config", Context.MODE_PRIVATE);
		schoolIDget = preferencesget.getString("schoolID", "");
		userIDget = preferencesget.getString("userID", "");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("in0", schoolIDget);
		params.put("in1", userIDget);
		WebServiceUtils
				.callWebService(
						LoadActivity.WEB_SERVER_URL,
						"updateUserNeedPush",
						params,
						new WebServiceUtils.WebServiceCallBack() {
							public void callBack(SoapObject result) {
								// A null or empty result is only logged; otherwise an "out"
								// property equal to "true" counts as success.
								if (null == result
										|| result.toString().equals("")) {
									Log.e("updateUserNeedPush", "获取内容为空");
								} else {
									if (result.getProperty("out").toString()
											.equals("true")) {
										Log.i("updateUserNeedPush",
												"绑定成功" + schoolIDget + "**"
														+ userIDget);
									}
								}
								Log.e("updateUserNeedPush", "返回值" + result);

							}
						});
	}

	/**
	 * 接收透传消息的函数。
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
	
	}

	/**
	 * 接收通知点击的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		Log.e("!!!!!!!!!!++++",notifyString);
		
		updateUserNeed(context);
	    Log.e("!!!!!!!!!!++++","updateusernedd finish");
    	Intent myIntent;
		// If TabActivity is running and the custom content is not empty, it must parse as JSON
		// with a "module" key before TabActivity opens at "sms.view"; bad JSON or a missing key
		// throws JSONException and no screen opens. Empty content opens ISFirstWebviewActivity
		// instead.
		if(ConnectionReceiver.isActivityRunning(context, "com.example.tab.TabActivity")){
    		if(customContentString!=null&&!customContentString.equals("")){
		    	try {
		    		JSONObject requestjson = new JSONObject(customContentString);
		    		requestjson.getString("module");
					myIntent = new Intent(context, TabActivity.class);
					Bundle bunle=new Bundle();
					myIntent.putExtra("viewname", "sms.view");
					myIntent.putExtras(bunle);
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// activity.
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	context.startActivity(myIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        } else {
				myIntent = new Intent(context, ISFirstWebviewActivity.class);
	        	myIntent.putExtra("viewname", "sms.view");
	        	myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	context.startActivity(myIntent);
	        }
    	}
    	else{
   		 // When TabActivity is not running, the target view is saved under "sms" in preferences
   		 // before LoadActivity is started.
   		 editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
   		 editor.putString("sms", "sms.view");
   		 editor.commit();
   		myIntent = new Intent(context, LoadActivity.class);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(myIntent);
    	}
	}

	/**
	 * 接收通知到达的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.e(TAG, notifyString);

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, responseString);

		if (errorCode == 0) {
			Log.e(TAG, "解绑成功");
		}
	}

	/**
	 * Counts failed bind attempts across putctt calls on this receiver instance; nothing resets
	 * it, so at most three retries follow.
	 */
	private int retryCount;
	/**
	 * Posts in0 to in4 as schoolID, userID, outSchoolID, outUserID and channelid to the
	 * bindBaiduPushID method.
	 */
	public void putctt() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("in0", schoolID);
		params.put("in1", userID);
		params.put("in2", outSchoolID);
		params.put("in3", outUserID);
		params.put("in4", channelid);
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, bindBaiduPushID,
				params, new WebServiceUtils.WebServiceCallBack() {
					public void callBack(SoapObject result) {
						if (null == result || result.toString().equals("")) {
							Log.e("push", "获取内容为空");
						} else {
							if (result.getProperty("out").toString()
									.equals("true")) {
								Log.e("push", "绑定成功"+schoolID+"**"+userID+"**"+outSchoolID+"**"+outUserID+"**"+channelid);
							} else{
								// An "out" other than "true" triggers another call; e.g. three
								// false answers give retries 1, 2 and 3, and a fourth false answer
								// stops. A null or empty answer is never retried.
								if(retryCount < 3) {
									putctt();
									retryCount++;
									Log.e("push", "绑定失败,重试第" + retryCount + "次");
								}
							}
						}
						Log.e("push", "返回值" + result);

					}
				});
	}
	
	@SuppressLint("SimpleDateFormat")
	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
		String logText = "" + Utils.logStringCache;

		if (!logText.equals("")) {
			logText += "\n";
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
		logText += sDateFormat.format(new Date()) + ": ";
		Utils.logStringCache = logText + content;

		Intent intent = new Intent(context.getApplicationContext(), Fg_psd_activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.getApplicationContext().startActivity(intent);

	}
}
