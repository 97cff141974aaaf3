/*
 * Looks up a person by the number typed in, shows their name and photo, and then enrolls their
 * fingerprints from a USB reader. Three presses of the same finger are checked against each other,
 * merged into one template, stored through the fingerprint service and posted to the school server
 * as comma-separated signed bytes. After the first finger uploads, the next three presses are
 * enrolled as a second finger. Network calls run on a worker thread through startNet and fill
 * valueMap or valueMapteinfo, and a Runnable then reads that map on the UI thread. A lookup must
 * succeed, setting resultuser, before the capture button will start enrollment.
 */
package com.example.myis;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tab.TabActivity;
import com.example.ultities.GetPostUtil;
import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;
import com.zenvozo.verify.GfpInterface;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprintreader.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprintreader.FingerprintSensor;
import com.quanetia.android.biometric.module.fingerprintreader.FingprintFactory;
import com.quanetia.android.biometric.module.fingerprintreader.ZKFingerService;
import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BTActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * resultuser is the person id from the lookup; it gates the capture button and is sent as teno
	 * with each upload. The URLs are the school IP plus a path string resource.
	 */
	private String schoolID, userID, collectUrl, sendString, param, collectUrlteinfo, paramteinfo, resultuserimage,
			resultstr, resultuser, resultuserName, schoolIP, updateBTname, navicolor;
	/**
	 * enrollidx counts accepted presses of the current finger (0 to 2); fingerno is 0 for the
	 * first finger and 1 for the second. lenTPT and intTPTCnt are used only by message 181 in
	 * fpHandler.
	 */
	private int enrollidx, fingerno, lenTPT, intTPTCnt;
	private EditText mEditText;
	private ImageView userimage;
	private Button btn1, cai;
	private byte[] byteTemplate, lastRegTemp;
	/**
	 * Static, so it is shared by every instance; the capture button refuses to start unless it
	 * equals the connected state.
	 */
	public static int intBTStatus = -1;
	private static ImageView mImage;
	/**
	 * Set true in onResume; while true, the Bluetooth status toasts in fpHandler are suppressed.
	 */
	public static boolean homebl;
	private TextView tv_mo, tv_info, title;
	private int intGetError;
	private static GfpInterface CGfpInterface;
	private Bitmap btmuser;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * One 2048-byte slot per press of the current finger; lastRegTemp keeps the most recent merged
	 * template.
	 */
	private byte[][] regtemparray;
	private byte[] arrayTemplate = null;
	private LinearLayout layout;
	private ImageButton titleBack;
	private static final int VID = 6997;
	private static final int PID = 288;
	private FingerprintSensor fingerprintSensor = null;
	private boolean bstart = false;

	public BTActivity() {
		byteTemplate = null;
		arrayTemplate = null;
		intTPTCnt = 0;
		lenTPT = 0;
		mEditText = null;
		fingerno = 0;
		bstart = false;
		enrollidx = 0;
		// The 2048 sizes must match the arraycopy lengths in extractOK and the reallocation in
		// clearFinger.
		regtemparray = new byte[3][2048];
		lastRegTemp = new byte[2048];

		// Created in the constructor, which runs on the main thread, so handleMessage runs on the
		// UI thread and may touch views. Message 160 toasts only for a negative error code, 161
		// updates connection status and the icon, and 181 stores and uploads a 256-byte template.
		fpHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The info line is cleared for every message before the switch, including codes
				// that are otherwise ignored.
				tv_info.setText("");
				switch (msg.what) {
				case 160:

					intGetError = msg.getData().getInt("FPIGetError");
					if (intGetError >= 0)
						break;
					Toast.makeText(BTActivity.this, "指纹采集失败", Toast.LENGTH_SHORT).show();
					break;

				case 161:
					intBTStatus = msg.getData().getInt("FPIBTStatus");
					if (intBTStatus == GfpInterface.STATE_CONNECTED) {
						if (!BTActivity.homebl)
							Toast.makeText(BTActivity.this, "成功连接蓝牙设备", Toast.LENGTH_SHORT).show();
						setBtStatus(0);
					} else if (intBTStatus == 2) {
						if (!BTActivity.homebl)
							Toast.makeText(BTActivity.this, "蓝牙正在连接 ......", Toast.LENGTH_SHORT).show();
					} else if (intBTStatus == 1) {
						if (!BTActivity.homebl)
							Toast.makeText(BTActivity.this, "蓝牙进行配对", Toast.LENGTH_SHORT).show();
					} else if (intBTStatus == 0) {
						if (!BTActivity.homebl)
							Toast.makeText(BTActivity.this, "蓝牙连接断开", Toast.LENGTH_SHORT).show();
						setBtStatus(1);
					}
					break;

				case 181:
					byteTemplate = (byte[]) msg.obj;
					sendString = "";
					// Each byte is written as a signed decimal followed by a comma, so bytes {5,
					// -3} become "5,-3,".
					for (int i = 0; i < byteTemplate.length; i++) {
						int bt = byteTemplate[i];
						sendString += bt + ",";
					}
					Log.e("sengString", "***" + sendString);
					lenTPT = msg.arg1;
					if (lenTPT == 256) {
						// Templates are packed back to back: the third one (intTPTCnt 2) fills
						// offsets 512 to 767 of arrayTemplate.
						System.arraycopy(byteTemplate, 0, arrayTemplate,
								intTPTCnt * 256, 256);
						intTPTCnt++;
						param = "schoolid=" + schoolID + "&userid=" + userID
								+ "&finger=" + sendString + "&teno=" + resultuser;
						// Clearing first means an upload that returns nothing leaves the map
						// empty, which the Runnable below reports as a network error rather than
						// showing a stale result.
						if (valueMap != null && valueMap.size() > 0) {
							valueMap.clear();
						}
						AccessNetcollect netTask = new AccessNetcollect("POST", collectUrl, param);
						// 上传结果到达后读取
						startNet(netTask, new Runnable() {
							public void run() {
								if (valueMap != null && valueMap.size() > 0) {
									resultstr = valueMap.get("result");
									if (resultstr != null
											&& !resultstr.equals("")) {
										tv_info.setText(resultstr);
									} else {
										tv_info.setText("网络异常，请重试!");
									}
								} else {
									tv_info.setText("网络异常，请重试!");
								}
							}
						});

					} else {
						Toast.makeText(BTActivity.this, "获取指纹模板失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};

		// Receives posts from the loadbitmapclass worker thread: 2 shows the downloaded bitmap, 1
		// falls back to the default avatar.
		imagehandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					userimage.setImageBitmap(btmuser);
					break;
				case 1:
					userimage.setImageDrawable(getResources().getDrawable(
							R.drawable.user));
					break;
				default:
					break;
				}
			}
		};
	}

	@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak",
			"HandlerLeak", "HandlerLeak", "HandlerLeak" })

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bt_layout);
		ZhuangTaiLan.initSystemBar(this);
		// Views must be looked up before layout is coloured below and before setBtStatus uses
		// mImage.
		initdate();

		preferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		schoolID = preferences.getString("schoolID", "");
		userID = preferences.getString("userID", "");
		navicolor = preferences.getString("navicolor", "");
		// A stored value such as "0x3F51B5" becomes "#3F51B5" for parseColor; values without "0x"
		// fall back to the theme colour.
		if (navicolor != null && navicolor.contains("0x")) {
			navicolor = navicolor.replace("0x", "#");
			layout.setBackgroundColor(Color.parseColor(navicolor));
		} else {
			layout.setBackgroundColor(getResources()
					.getColor(R.color.zhuangtailan));
		}
		title.setText("指纹采集");
		userimage.setBackgroundResource(R.drawable.userbt);
		byteTemplate = new byte[256];
		// 12800 bytes hold fifty 256-byte templates for message 181.
		arrayTemplate = new byte[12800];

		startFingerprintSensor();
		setBtStatus(1);
		// 调用网络
		schoolIP = TabActivity.schoolIPs;
		// The school IP is read once here, so a later change is not picked up until the activity
		// is recreated.
		collectUrl = schoolIP + getString(R.string.getcollecturl);
		collectUrlteinfo = schoolIP + getString(R.string.teinfo);

		btn1.setOnClickListener(this);
		cai.setOnClickListener(this);

		titleBack.setOnClickListener(this);
	}

	private void startFingerprintSensor() {
		// Define output log level
		LogHelper.setLevel(Log.WARN);
		// Start fingerprint sensor
		Map fingerprintParams = new HashMap();
		// Set fingerprint sensor vid
		fingerprintParams.put("param.key.vid", VID);
		// Set fingerprint sensor pid
		fingerprintParams.put("param.key.pid", PID);
		// If creation returns null, intBTStatus keeps its previous value.
		fingerprintSensor = FingprintFactory.createFingerprintSensor(this,
				TransportType.USB, fingerprintParams);
		if (fingerprintSensor != null) {
			intBTStatus = GfpInterface.STATE_CONNECTED;
		}
	}

	/**
	 * Opens reader 0, registers the listener and starts capture only once, guarded by bstart, so
	 * pressing the capture button again just resets the enrollment state. A FingerprintException
	 * is shown as a toast here and not passed to the caller.
	 */
	public void monitorFinger() throws FingerprintException {
		try {
			if (!bstart) {
				fingerprintSensor.open(0);
				FingerprintCaptureListener listener = new FingerprintCaptureListener() {

					// The raw image is not used; enrollment works only from extracted templates.
					public void captureOK(final byte[] fpImage) {
						runOnUiThread(new Runnable() {
							public void run() {

							}
						});
					}

					public void captureError(
							final FingerprintException exp) {
						runOnUiThread(new Runnable() {
							public void run() {
								LogHelper.d("captureError"
										+ "  errno=" + exp.getErrorCode()
										+ ",Internal error code: "
										+ exp.getInternalErrorCode()
										+ ",message=" + exp.getMessage());
							}
						});
					}

					public void extractError(int err) {
						runOnUiThread(new Runnable() {
							public void run() {
								mytoast("提取指纹失败,请重新尝试!");
							}
						});
					}

					// Every change to enrollidx and regtemparray happens inside runOnUiThread, on
					// the same thread as onClick and clearFinger.
					public void extractOK(final byte[] fpTemplate) {

						runOnUiThread(new Runnable() {
							public void run() {

								// 三次按压需为同一手指，合并后上传
								if ((enrollidx <= 0)
										|| (ZKFingerService.verify(
												regtemparray[(enrollidx - 1)],
												fpTemplate) > 0)) {
									// Worked example: with enrollidx 0 the press fills slot 0 and
									// enrollidx becomes 1 ("press 2 more"); at 1 it must verify
									// against slot 0, fills slot 1 and enrollidx becomes 2; at 2
									// it fills slot 2 and enrollidx reaches 3, which triggers the
									// merge.
									System.arraycopy(fpTemplate, 0,
											regtemparray[enrollidx], 0, 2048);
									enrollidx += 1;
									if (enrollidx != 3) {
										mytoast("你需要再按" + (3 - enrollidx)
												+ "次");
									} else {
										// 三次按压已用完，再按从头录入
										enrollidx = 0;
										byte[] regTemp = new byte[2048];
										// A positive return is the merged length. The template is
										// saved under the logged-in userID from preferences, not
										// the looked-up resultuser.
										int ret = ZKFingerService.merge(
												regtemparray[0],
												regtemparray[1],
												regtemparray[2], regTemp);
										if (ret > 0) {
											ZKFingerService.save(regTemp,
													"ISTeFinger" + userID);
											// Only ret bytes are copied, but the full 2048-byte
											// regTemp is encoded below, so trailing zero bytes are
											// sent as "0,".
											System.arraycopy(regTemp, 0,
													lastRegTemp, 0, ret);
											sendString = "";
											for (int i = 0; i < regTemp.length; i++) {
												int bt = regTemp[i];
												sendString += bt + ",";
											}
											// fingerno tells the server whether this is the first
											// (0) or second (1) finger.
											param = "schoolid=" + schoolID
													+ "&userid=" + userID
													+ "&finger=" + sendString
													+ "&teno=" + resultuser
													+ "&fingerno=" + fingerno;
											if (valueMap != null
													&& valueMap.size() > 0) {
												valueMap.clear();
											}
											AccessNetcollect netTask = new AccessNetcollect(
													"POST", collectUrl, param);
											// 上传结果到达后读取
											startNet(netTask,
													new Runnable() {
														public void run() {
															if (valueMap != null
																	&& valueMap
																			.size() > 0) {
																resultstr = valueMap
																		.get("result");
																if (resultstr != null
																		&& !resultstr
																				.equals("")) {
																	// After the first finger succeeds, fingerno becomes
																	// 1, so the next three presses form the second
																	// finger; success on the second finger returns
																	// fingerno to 0. clearFinger drops the samples so
																	// the next merge cannot mix them.
																	if (fingerno == 0) {
																		tv_info.setText(resultstr
																				+ "请换手指录入指纹!");
																		fingerno++;
																		enrollidx = 0;
																		clearFinger();
																	} else {
																		tv_info.setText(resultstr);
																		fingerno = 0;
																		enrollidx = 0;
																		clearFinger();
																	}
																} else {
																	tv_info.setText("网络异常，请重试!");
																}
															} else {
																tv_info.setText("网络异常，请重试!");
															}
														}
													});

										} else {
											// enrollidx was already reset to 0 above, so the next
											// press starts a new set of three.
											clearFinger();
											mytoast("采集失败请重新尝试");
										}
									}
								} else {
									// A press that does not match the previous one is rejected
									// without advancing enrollidx.
									mytoast("请重新放置手指!");
								}
							}
						});
					}
				};
				// The listener is set before startCapture, so the first capture already has a
				// receiver.
				fingerprintSensor.setFingerprintCaptureListener(0,
						listener);
				fingerprintSensor.startCapture(0);
				// bstart is never set back to false, so capture keeps running until onDestroy
				// stops it.
				bstart = true;
			}
		} catch (FingerprintException e) {
			mytoast("获取指纹失败,请重试!");
		}
	}

	private void initdate() {
		btn1 = (Button) findViewById(R.id.button1);
		mEditText = (EditText) findViewById(R.id.btNameText);
		tv_mo = (TextView) findViewById(R.id.tv_mo);
		cai = (Button) findViewById(R.id.cai);
		title = (TextView) findViewById(R.id.title);
		tv_info = (TextView) findViewById(R.id.tv_info);
		userimage = (ImageView) findViewById(R.id.userimage);
		mImage = (ImageView) findViewById(R.id.image);
		layout = (LinearLayout) findViewById(R.id.title_layout);
		titleBack = (ImageButton) findViewById(R.id.titleBack);
	}

	/**
	 * Turns the adapter on if it is off, waits 100 ms, and asks for a connection by name only when
	 * not already connected.
	 */
	public void getBT(String btname) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			mytoast("本机没有找到蓝牙硬件或驱动！");
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
		}
		if (intBTStatus != GfpInterface.STATE_CONNECTED)
			CGfpInterface.fpiConnectBT(btname);
	}

	@Override
	public void onResume() {
		super.onResume();
		homebl = true;
	}

	public void onDestroy() {
		// Stop and close run only if monitorFinger opened the reader.
		if (bstart) {
			try {
				fingerprintSensor.stopCapture(0);
				fingerprintSensor.close(0);
			} catch (FingerprintException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * 0 shows the open icon; any other value shows the closed one.
	 */
	public void setBtStatus(int status) {
		mImage.setVisibility(View.VISIBLE);
		if (status == 0)
			mImage.setBackgroundResource(R.drawable.openbt);
		else {
			mImage.setBackgroundResource(R.drawable.close);
		}
	}

	// 网络线程结束后在界面线程读取它填好的结果
	private void startNet(final Runnable netTask, final Runnable show) {
		// The show Runnable is posted only after netTask returns, so it sees the map the task
		// filled. Results travel through fields, not return values.
		new Thread(new Runnable() {
			public void run() {
				netTask.run();
				runOnUiThread(show);
			}
		}).start();
	}

	private void mytoast(String s) {
		Toast.makeText(BTActivity.this, s, Toast.LENGTH_SHORT).show();
	}

	Handler fpHandler;
	Handler imagehandler;

	// 异步从网络加载用户头像
	public void loadbitmapclass() {
		// A bad URL, an I/O failure or an undecodable stream all lead to message 1 and the default
		// avatar.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(resultuserimage);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream inputStream = conn.getInputStream();
					btmuser = BitmapFactory.decodeStream(inputStream);
					if (btmuser != null && !btmuser.equals(""))
						imagehandler.sendEmptyMessage(2);
					else
						imagehandler.sendEmptyMessage(1);

				} catch (MalformedURLException e1) {
					imagehandler.sendEmptyMessage(1);
					e1.printStackTrace();
				} catch (IOException e) {
					imagehandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Lookup: posts the school id and typed number and, on the UI thread, shows id and name,
		// or "not found" when either is empty, then loads the photo if a URL came back.
		case R.id.button1:
			clearFinger();
			final String tenostr = mEditText.getText().toString();
			if (tenostr == null || tenostr.equals("")) {
				mytoast("您输入的内容为空!");
			} else {
				tv_info.setText("");
				// 隐藏虚拟键盘
				((InputMethodManager) (v.getContext())
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Cleared so an empty response shows the network-error toast instead of the
				// previous person.
				if (valueMapteinfo != null && valueMapteinfo.size() > 0) {
					valueMapteinfo.clear();
				}
				paramteinfo = "schoolid=" + schoolID + "&teno=" + tenostr;
				AccessNetteinfo netTaskteinfo = new AccessNetteinfo("POST",
						collectUrlteinfo, paramteinfo);
				startNet(netTaskteinfo, new Runnable() {
					public void run() {
						if (valueMapteinfo != null && valueMapteinfo.size() > 0) {
							mytoast("查询成功");
							resultuser = valueMapteinfo.get("userID");
							resultuserName = valueMapteinfo.get("userName");
							if (resultuser != null
									&& !resultuser.equals("")
									&& resultuserName != null
									&& !resultuserName.equals("")) {
								tv_mo.setText(resultuser + "\n"
										+ resultuserName);
							} else {
								tv_mo.setText("查无此人");
							}
							resultuserimage = valueMapteinfo.get("userImg");
							if (resultuserimage != null
									&& !resultuserimage.equals("")) {
								loadbitmapclass();
							} else {
								userimage.setImageDrawable(getResources()
										.getDrawable(R.drawable.user));
							}
						} else {
							mytoast("网络异常，请重试!");
						}
					}
				});
			}
			break;
		case R.id.cai:
			// Requires a successful lookup and the connected state. enrollidx is reset but
			// fingerno is not, so a pending second finger carries over.
			if (resultuser != null && !resultuser.equals("")) {
				if (intBTStatus != GfpInterface.STATE_CONNECTED) {
					Toast.makeText(this, "设备未连接", Toast.LENGTH_SHORT).show();
					return;
				}
				tv_info.setText("采集中,请把手指长按在指纹仪上.");
				enrollidx = 0;
				clearFinger();
				try {
					monitorFinger();
				} catch (FingerprintException e) {
					e.printStackTrace();
				}
			} else {
				mytoast("没有采集对象,请先查询采集对象");
			}
			break;
		case R.id.titleBack:
			finish();
			break;
		}
	}

	/**
	 * Clears the fingerprint service's cache and allocates fresh buffers; enrollidx and fingerno
	 * are left to the caller.
	 */
	private void clearFinger() {
		ZKFingerService.clear();
		regtemparray = null;
		lastRegTemp = new byte[2048];
		regtemparray = new byte[3][2048];
	}

	/**
	 * Posts to the collect URL and copies each top-level JSON value into valueMap. An empty or
	 * non-JSON reply leaves the map as it was, which after the earlier clear means empty.
	 */
	class AccessNetcollect implements Runnable {
		private String url;
		private String params;
		private String op;

		public AccessNetcollect(String op, String url, String params) {
			this.op = op;
			this.url = url;
			this.params = params;
		}

		public void run() {
			Message m = new Message();
			m.what = 291;
			if (op.equals("GET")) {
				m.obj = GetPostUtil.sendGet(url, params);
			}
			if (op.equals("POST")) {
				m.obj = GetPostUtil.sendPost(url, params);
				String result = (String) m.obj;
				if (result != null && !result.equals("")) {
					JSONObject result_json;
					try {
						result_json = new JSONObject(result);
						Iterator<String> keyIter = result_json.keys();
						if (valueMap == null) {
							valueMap = new HashMap<String, String>();
						}
						if (keyIter != null) {
							while (keyIter.hasNext()) {
								String key = keyIter.next();
								// Values are stored as text: {"result":"ok","n":1} gives "ok" and
								// "1"; nested objects keep their JSON text.
								String value = result_json.get(key).toString();
								valueMap.put(key, value);
								Log.e("状态值", "***" + valueMap);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 异步从网络查询采集对象信息
	class AccessNetteinfo implements Runnable {
		private String url;
		private String params;
		private String op;

		public AccessNetteinfo(String op, String url, String params) {
			this.op = op;
			this.url = url;
			this.params = params;
		}

		public void run() {
			Message m = new Message();
			m.what = 291;
			if (op.equals("GET")) {
				m.obj = GetPostUtil.sendGet(url, params);
			}
			if (op.equals("POST")) {
				m.obj = GetPostUtil.sendPost(url, params);
				String result = (String) m.obj;
				if (result != null && !result.equals("")) {
					JSONObject result_json;
					try {
						result_json = new JSONObject(result);
						Iterator<String> keyIter = result_json.keys();
						if (valueMapteinfo == null) {
							valueMapteinfo = new HashMap<String, String>();
						}
						if (keyIter != null) {
							while (keyIter.hasNext()) {
								String key = keyIter.next();
								String value = result_json.get(key).toString();
								valueMapteinfo.put(key, value);
								Log.e("状态值2", "***" + valueMapteinfo);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Written on the worker thread and read on the UI thread after the task ends; each map is
	 * created by the first reply that parses.
	 */
	private Map<String, String> valueMap;
	private Map<String, String> valueMapteinfo;
}
