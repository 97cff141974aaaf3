/*
 * Builds the settings screen, choosing one of two layouts by the stored userType, and wires its
 * rows to about/update, logout and contact actions. The preferences and the two IDs are static, so
 * the static clearData can use them. Logout first copies the VIP keys and server address into
 * static fields, then clearData wipes the preferences and writes them back. After that it stops
 * push, finishes all activities and restarts TabActivity. For the userType that gets the select
 * layout, a VIP row asks isVipParent for the user's status and opens Price unless the reply is
 * "0".
 */
package com.example.tab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.example.applicable.CheckVersion;
import com.example.applicable.KtVip;
import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.ActivityController;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.R;

import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

@SuppressLint("NewApi")
public class SettingFragment extends Fragment {
	private SharedPreferences.Editor editor;
	/**
	 * Static so that clearData can reach it; it is only set in onCreateView, so clearData needs a
	 * created fragment first.
	 */
	private static SharedPreferences sharedPre;
	private LayoutInflater inflaters;
	private ViewGroup containers;
	private static final String isVipParent = "isVipParent"; 

	private View view;
	private LinearLayout linearLayout;
	private String navicolor;
	/**
	 * Public static copies of the IDs read in onCreateView; clearData writes them back after the
	 * wipe.
	 */
	public static String outSchoolID;
	public static String outUserID;
	private String schoolIP;
	private String userType;
	/**
	 * Holding fields filled by the logout handler just before clearData, so the values survive the
	 * clear.
	 */
	private static String put_userid;
	private static String put_schoolid;
	private static String put_paynames;
	private static String put_paytypes;
	private static String edit_ip_strs;
	private int province_ps;
	private String isvip_nogg = "0";

	@SuppressLint("CommitPrefEdits")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		containers = container;
		sharedPre = getActivity().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		editor = sharedPre.edit();
		// province_ps is read here but not used elsewhere in this class.
		province_ps = sharedPre.getInt("province_ps", 0);
		userType = sharedPre.getString("userType", "");
		outSchoolID = sharedPre.getString("schoolID", "");
		outUserID = sharedPre.getString("userID", "");
		navicolor = sharedPre.getString("navicolor", "");
		schoolIP = TabActivity.schoolIPs;
		// The same userType check picks the layout and decides whether the pay_vip row gets a
		// listener, so only the select layout needs that row.
		if (userType.equals("家长")) {
			view = inflater.inflate(R.layout.setting_select, container, false);
		} else {
			view = inflater.inflate(R.layout.setting_all, container, false);
		}
		linearLayout = (LinearLayout) view.findViewById(R.id.pop_lin);
		// A stored colour such as "0xFF3366" becomes "#FF3366"; any value without "0x" uses the
		// zhuangtailan colour.
		if (navicolor != null && navicolor.contains("0x")) {
			navicolor = navicolor.replace("0x", "#");
			linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		} else {
			linearLayout.setBackgroundColor(getResources().getColor(
					R.color.zhuangtailan));
		}
		// Runs here on creation, and again on each pay_vip tap before the status request.
		set_kt_vip();
		if (userType.equals("家长")) {
			get_ispatriarch();
		}

		TextView title = (TextView) view.findViewById(R.id.titleNoBack);
		title.setText(R.string.setting);
		title.setGravity(Gravity.CENTER);

		TableRow setting_about = (TableRow) view
				.findViewById(R.id.setting_about);
		setting_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				about_update();
			}
		});

		TableRow setting_logout = (TableRow) view
				.findViewById(R.id.setting_logout);
		setting_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancellation();
			}
		});

		TableRow setting_contact = (TableRow) view
				.findViewById(R.id.setting_contact);
		setting_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingFragment.this.getActivity(),
						Contact_ESQ.class);
				startActivity(intent);
			}
		});
		return view;
	}

	public void about_update() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());
		alert.setIcon(com.zenvozo.verify.R.drawable.ic_launcher);
		alert.setTitle(R.string.setting_about);
		alert.setMessage(R.string.setting_copyright);
		alert.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alert.setNegativeButton(R.string.setting_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The toast shows only when CheckVersion.yes_show is true once
						// checkVersion returns.
						CheckVersion.checkVersion(
								SettingFragment.this.getActivity(), schoolIP);
						if (CheckVersion.yes_show) {
							Toast.makeText(SettingFragment.this.getActivity(),
									R.string.toast_zuixin, 500).show();
						}
					}
				});
		alert.setCancelable(false);
		alert.create().show();
	}

	public void cancellation() {
		AlertDialog.Builder logoutAlert = new AlertDialog.Builder(getActivity());
		logoutAlert.setTitle(R.string.alert);
		logoutAlert.setMessage(R.string.alert_message_logout);
		// The positive button is labelled cancel and does nothing; the negative, confirm button
		// performs the logout.
		logoutAlert.setPositiveButton(R.string.alert_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		logoutAlert.setNegativeButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// These reads must come before clearData, which wipes the preferences they
						// come from.
						put_userid = sharedPre.getString("yesvip_userid", "");
						put_schoolid = sharedPre.getString("yesvip_schoolid",
								"");
						put_paynames = sharedPre
								.getString("yesvip_payname", "");
						put_paytypes = sharedPre
								.getString("yesvip_paytype", "");
						edit_ip_strs = sharedPre
								.getString("edit_ip_str", "");

						clearData();
						PushManager.stopWork(getActivity().getApplicationContext());
						// Clears the login flag before TabActivity starts again.
						TabActivity.loginFlag = false;
						// Finishes the activities known to ActivityController, then opens a new
						// TabActivity.
						ActivityController.finishAll();
						Intent intent = new Intent(getActivity(),
								TabActivity.class);
						SettingFragment.this.getActivity().startActivity(
								intent);
					}
				});
		logoutAlert.setCancelable(false);
		logoutAlert.create().show();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	public void get_isvip() {

		final LinkedHashMap<String, String> locationMap = new LinkedHashMap<String, String>();
		locationMap.put("in0", outSchoolID);
		locationMap.put("in1", outUserID);

		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, isVipParent, locationMap,
				new WebServiceUtils.WebServiceCallBack() {
					@SuppressLint("ShowToast")
					@Override
					public void callBack(SoapObject result) {
						if (result != null && !result.toString().equals("")) {
							// "0" shows a dialog whose button only dismisses it. Any other value
							// opens Price, and a null or empty reply shows a pay_false toast.
							if (result.getProperty("out").toString()
									.equals(isvip_nogg)) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										SettingFragment.this.getActivity());
								builder.setTitle(R.string.alert);
								builder.setMessage(R.string.yes_vipuser);
								builder.setNegativeButton(
										R.string.my_booth_yes,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
								builder.setCancelable(false);
								builder.create().show();

								Log.e("ali_VIP",
										"您已经开通了IS会员,无需再次开通!");
							} else {
								Intent intent = new Intent(
										SettingFragment.this.getActivity(),
										Price.class);
								startActivity(intent);
							}
						} else {
							Toast.makeText(SettingFragment.this.getActivity(),
									R.string.pay_false, Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}

	public void get_ispatriarch() {
		// view must already be inflated, so this is only called from onCreateView after inflation.
		TableRow pay_vip = (TableRow) view.findViewById(R.id.pay_vip);
		pay_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				set_kt_vip();
				get_isvip();
			}
		});

	}

	public void set_kt_vip() {
		KtVip.kt_vip(sharedPre, editor);

	}

	// Wipes all preferences but keeps the IDs, VIP data and server address
	public static void clearData() {
		// The clear is committed first, so the puts below are applied to an empty file.
		SharedPreferences.Editor editor=sharedPre.edit();
		editor.clear().commit();
		// The IDs are stored under the keys outUserID and outSchoolID, not the schoolID and userID
		// keys that onCreateView reads.
		editor.putString("outUserID", outUserID);
		editor.putString("outSchoolID", outSchoolID);
		// Restores the values the logout handler saved into the static fields just before this
		// call.
		editor.putString("yesvip_userid", put_userid);
		editor.putString("yesvip_schoolid", put_schoolid);
		editor.putString("yesvip_payname", put_paynames);
		editor.putString("yesvip_paytype", put_paytypes);
		editor.putString("edit_ip_str", edit_ip_strs);
		editor.commit();
	}
}
