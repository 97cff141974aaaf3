/*
 * Re-sends a stored VIP payment record to the web service and clears it once the service confirms.
 * kt_vip reads four yesvip_* preferences. Only when all four are non-empty does it call the
 * sendZhifuState operation with them as in0 to in3; otherwise it just logs. The callback, run
 * later by WebServiceUtils, wipes the four preferences through the static editor when the "out"
 * property is "true", so the next call finds nothing to send.
 */
package com.example.applicable;

import android.content.SharedPreferences;
import android.util.Log;

import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.LoadActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class KtVip {

	private static final String isVipParent = "isVipParent";
	private static final String sendZhifuState = "sendZhifuState";
	private static String put_userid, put_schoolid, put_paynames, put_paytypes;
	public static String is_vip;
	/**
	 * Kept static so the asynchronous callback can use the editor passed to the latest kt_vip
	 * call.
	 */
	public static SharedPreferences.Editor editor;

	public static void kt_vip(SharedPreferences sp, SharedPreferences.Editor editor1) {
		editor = editor1;
		put_userid = sp.getString("yesvip_userid", ""); // 保存的UserID
		put_schoolid = sp.getString("yesvip_schoolid", ""); // 保存的schoolid
		put_paynames = sp.getString("yesvip_payname", ""); // 保存的名称
		put_paytypes = sp.getString("yesvip_paytype", "");
		if (put_userid != null && !put_userid.equals("") && put_schoolid != null
				&& !put_schoolid.equals("") && put_paynames != null
				&& !put_paynames.equals("") && put_paytypes != null
				&& !put_paytypes.equals("")) {
			// LinkedHashMap keeps in0 to in3 in insertion order for the request parameters.
			HashMap<String, String> locationMap = new LinkedHashMap<String, String>();
			locationMap.put("in0", put_schoolid);
			locationMap.put("in1", put_userid);
			locationMap.put("in2", put_paynames);
			locationMap.put("in3", put_paytypes);
			// 调用webservice，上交VIP数据
			WebServiceUtils.callWebService(
					LoadActivity.WEB_SERVER_URL,
					sendZhifuState,
					locationMap,
					new WebServiceUtils.WebServiceCallBack() {
						@Override
						public void callBack(SoapObject result) {
							if (result != null
									&& !result.toString().equals("")) {
								String is_uploadVip = result.getProperty(
										"out").toString();
								if (is_uploadVip.equals("true")) {
									editor.putString("yesvip_userid", "");
									editor.putString("yesvip_schoolid", "");
									editor.putString("yesvip_payname", "");
									editor.putString("yesvip_paytype", "");
									editor.commit();
									Log.e("myis_vip",
											"上交VIP会员数据成功");
								}
							}
						}
					});
		} else {
			Log.e("myis_vip", "没有需要重新上交数据的VIP会员");
		}

	}
}
