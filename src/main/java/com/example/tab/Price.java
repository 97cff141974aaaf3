/*
 * Shows the payment plans for the user's school and starts payment for a tapped plan. onCreate
 * binds views, reads IDs and the bar colour from the "config" preferences, and then requests
 * getZhifuContent. That callback fills four parallel lists from the parsed Payinfo XML and builds
 * the list. A tap calls getprice_isvip, which asks isVipParent for the user's status. It then
 * either shows an alert or opens Pay_VIP with that row's values. Every alert built by alert()
 * closes this activity when dismissed.
 */
package com.example.tab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.KtVip;
import com.example.entity.Payinfo;
import com.example.ultities.PayParse;
import com.example.ultities.WebServiceUtils;
import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.Finall_set_pay;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;

public class Price extends Finall_set_pay {
	private ImageButton titleback;
	private TextView title;
	private ListView list_pay;
	/**
	 * Row maps for the SimpleAdapter; their keys must match the "from" array in get_zhifuctt.
	 */
	private ArrayList<Map<String, Object>> oList;
	/**
	 * Row index of the latest tap; the isVipParent callback reads this field rather than its
	 * parameter, so it always uses the most recent tap.
	 */
	private int positions;
	private SimpleAdapter adapter;
	private String schoolID, userID;
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	/**
	 * Starts empty and is replaced by the result of readXML in parseSoapObject, or by a fresh
	 * empty list when that result is null.
	 */
	private ArrayList<Payinfo> payinfo = new ArrayList<Payinfo>();
	private static final String isVipParent = "isVipParent";
	private static final String getZhifuContent = "getZhifuContent";
	private LinearLayout linearLayout;
	private String navicolor;
	/**
	 * These four lists are parallel: index i of each holds a field of payinfo entry i.
	 * parseSoapObject fills them, and initdata_list and getprice_isvip read them.
	 */
	private ArrayList<String> list_pay_ctt = null;
	private ArrayList<String> list_pay_price = null;
	private ArrayList<String> list_starttime = null;
	private ArrayList<String> list_endtime = null;

	/**
	 * Only this value is compared: an isVipParent "out" of "0" shows the yes_vipuser alert instead
	 * of opening payment.
	 */
	private String isvip_nogg = "0";
	private String novip_nogg = "1";
	private String novip_isgg = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_price);
		ZhuangTaiLan.initSystemBar(this);
		// Must come before the colour and title code below, which use the views this binds.
		initdata();
		// sharedPre and editor must be set before price_kt_vip, which receives both.
		sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sharedPre.edit();
		schoolID = sharedPre.getString("schoolID", "");
		userID = sharedPre.getString("userID", "");
		navicolor = sharedPre.getString("navicolor", "");
		// A stored colour such as "0xFF3366" becomes "#FF3366" for Color.parseColor; any value
		// without "0x" uses the zhuangtailan colour.
		if (navicolor != null && navicolor.contains("0x")) {
			navicolor = navicolor.replace("0x", "#");
			linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		} else {
			linearLayout.setBackgroundColor(getResources().getColor(
					R.color.zhuangtailan));
		}
		title.setText(this.getString(R.string.pay_alert));
		// The lists are created before get_zhifuctt because its callback appends to them.
		list_pay_ctt = new ArrayList<String>();
		list_pay_price = new ArrayList<String>();
		list_starttime = new ArrayList<String>();
		list_endtime = new ArrayList<String>();
		price_kt_vip();
		get_zhifuctt();
		titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void getprice_isvip(int position) {
		positions = position;
		final LinkedHashMap<String, String> locationMap = new LinkedHashMap<String, String>();
		locationMap.put("in0", schoolID);
		locationMap.put("in1", userID);

		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, isVipParent, locationMap,
				new WebServiceUtils.WebServiceCallBack() {
					@SuppressLint("ShowToast")
					@Override
					public void callBack(SoapObject result) {
						// A null or empty reply only shows a toast and leaves this screen open.
						if (result != null && !result.toString().equals("")) {
							if (result.getProperty("out").toString()
									.equals(isvip_nogg)) {
								alert(Price.this.getString(R.string.yes_vipuser));
								Log.e("price_VIP",
										"您已经开通了IS会员,无需再次开通!");
							} else {
								Log.e("price_VIP",
								"跳转到支付页面");
								Intent intent = new Intent(Price.this,
										Pay_VIP.class);
								// All four extras come from the same index, so they describe the
								// same plan.
								intent.putExtra("content_str",
										list_pay_ctt.get(positions));
								intent.putExtra("start_tm",
										list_starttime.get(positions));
								intent.putExtra("end_tm",
										list_endtime.get(positions));
								intent.putExtra("price_substr",
										list_pay_price.get(positions));
								startActivity(intent);
							}
						} else {
							Toast.makeText(Price.this, R.string.pay_false,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	public void price_kt_vip() {
		KtVip.kt_vip(sharedPre, editor);

	}

	public void clearvip() {
		// Blanks the four yesvip_* keys and commits at once.
		editor.putString("yesvip_userid", "");
		editor.putString("yesvip_schoolid", "");
		editor.putString("yesvip_payname", "");
		editor.putString("yesvip_paytype", "");
		editor.commit();
	}

	public void get_zhifuctt() {
		final LinkedHashMap<String, String> locationMap = new LinkedHashMap<String, String>();
		locationMap.put("in0", schoolID);
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, getZhifuContent,
				locationMap, new WebServiceUtils.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						// Parsing happens before the list is built, because initdata_list reads
						// payinfo and the lists that parseSoapObject fills.
						if (result != null && !result.toString().equals("")) {
							parseSoapObject(result);
							list_pay = (ListView) findViewById(R.id.list_pay);
							initdata_list();
							// Each row shows the vip icon, the plan name and the price with its
							// unit.
							adapter = new SimpleAdapter(
									Price.this,
									oList,
									R.layout.pay_listctt,
									new String[] { "drawable", "namestr",
											"pricestr" }, new int[] {
											R.id.image_pay, R.id.pay_ctt,
											R.id.pay_price });
							list_pay.setAdapter(adapter);
							list_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									getprice_isvip(position);
								}
							});
						} else {
							alert(Price.this.getString(R.string.pay_false));
						}
					}
				});

	}

	public void initdata_list() {
		int i = 0;

		oList = new ArrayList<Map<String, Object>>();
		int size = payinfo.size();
		// The loop runs to payinfo.size() and reads the parallel lists at each index. For example,
		// two plans with cash "30" and "60" give the rows "30元" and "60元".
		for (i = 0; i < size; i++) {
			Map<String, Object> oMap = new HashMap<String, Object>();
			oMap.put("drawable", R.drawable.vip);
			oMap.put("namestr", list_pay_ctt.get(i));
			oMap.put("pricestr", (String) list_pay_price.get(i) + "元");
			oList.add(oMap);
		}
	}

	private void parseSoapObject(SoapObject result) {
		// The reply's "out" property holds the XML document as text.
		String soapResult = result.getProperty("out").toString();
		// "anyType{}" is the text ksoap2 gives for an empty value; in that case nothing is parsed
		// and the pay_ctt alert closes the screen.
		if (!soapResult.equals("anyType{}")) {
			try {
				InputStream soapStreamResult = new ByteArrayInputStream(
						soapResult.getBytes("UTF-8"));
				// The text is encoded as UTF-8 bytes so that the SAX parser can read it as a
				// stream.
				payinfo = (ArrayList<Payinfo>) readXML(soapStreamResult);
				// A null result means parsing failed. The empty list keeps initdata_list at zero
				// rows, and the alert closes the screen.
				if (payinfo == null) {
					payinfo = new ArrayList<Payinfo>();
					alert(this.getString(R.string.pay_false));
				}
				// The break ends this loop after one pass, so each Payinfo is appended once per
				// call.
				while (payinfo != null) {
					int size = payinfo.size();
					for (int i = 0; i < size; i++) {
						list_pay_ctt.add(payinfo.get(i).getPayName());
						list_pay_price.add(payinfo.get(i).getCash());
						list_starttime.add(payinfo.get(i).getStartTime());
						list_endtime.add(payinfo.get(i).getEndTime());
					}
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			alert(this.getString(R.string.pay_ctt));
		}
	}

	public void alert(String info) {
		// The dialog cannot be cancelled, so its only button, which calls finish(), is the way
		// out.
		AlertDialog.Builder builder = new AlertDialog.Builder(Price.this);
		builder.setTitle(R.string.alert);
		builder.setMessage(info);
		builder.setNegativeButton(R.string.my_booth_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setCancelable(false);
		builder.create().show();

	}

	public static List<Payinfo> readXML(InputStream inStream) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			try {
				// Turns off external general and parameter entities. If the parser rejects either
				// feature, parsing still goes ahead.
				saxParser.getXMLReader().setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				saxParser.getXMLReader().setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// parser does not support turning these features off
			}
			PayParse handler = new PayParse();
			// PayParse collects Payinfo entries while parsing, and getpayparse returns them
			// afterwards.
			saxParser.parse(inStream, handler);
			inStream.close();
			return handler.getpayparse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void initdata() {
		// Only binds the views; the listeners and colours are set in onCreate.
		title = (TextView) findViewById(R.id.title);
		titleback = (ImageButton) findViewById(R.id.titleBack);
		list_pay = (ListView) findViewById(R.id.list_pay);
		linearLayout = (LinearLayout) findViewById(R.id.lin_pop);
	}
}
