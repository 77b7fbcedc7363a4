/*
 * Runs the baby home screen. Worker threads fetch reminders, a guide tip and vital readings, and a
 * live P2P camera stream plays through the TUTK IOTC library. Network results come back to handler
 * keyed by msg.arg1 and chain in a fixed order: reminder list, then guide tip, then the entity's
 * camera record. That record either starts video or loads vitals, depending on home_Play. Camera
 * credentials from the record pass through the "u_camera" preferences to demo(), which builds
 * mCamera and attaches it to monitor. Camera callbacks come back as messages on handlers keyed by
 * msg.what, and playstate, mIsListening and mIsSpeaking carry playback and audio state across
 * clicks and lifecycle calls.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import ixtetro.qiwo.com.babycare.Thread.Device_Get_Real_Time_Data;
import ixtetro.qiwo.com.babycare.Thread.Event_Baby_Get__List_Data;
import ixtetro.qiwo.com.babycare.Thread.Get_gid_by_entity_id_Thread;
import ixtetro.qiwo.com.babycare.Thread.Guide_Get_Baby_Data;
import ixtetro.qiwo.com.babycare.common.DefaultValueManage;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.handler.CameraHandler;
import ixtetro.qiwo.com.babycare.util.AVIOCTRLDEFs;
import ixtetro.qiwo.com.babycare.util.DeviceInfo;
import ixtetro.qiwo.com.babycare.util.MyCamera;
import ixtetro.qiwo.com.babycare.view.RemindFragment;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.St_SInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the IOTC, camera and codec listener, and demo() registers it on every
 * MyCamera it builds. That is why each callback compares the camera and channel with mCamera and
 * mSelectedChannel before it forwards anything.
 */
@SuppressLint("NewApi")
public class Activity_baby_home_A extends FragmentActivity implements
		ViewFactory, IRegisterIOTCListener, MonitorClickListener,
		CameraListener, MediaCodecListener, OnClickListener, OnTouchListener {
	private TextView baby_event_tip_text1 = null;
	private TextView baby_event_tip_text2 = null;
	private TextView normal_updatetime_text = null;
	private TextView unwell_updatetime_text = null;
	private LinearLayout baby_tab1_left_p = null;// 左边
	private LinearLayout baby_tab1_right_p = null;// 右边
	/**
	 * Every handler path that touches these three panels makes exactly one of them visible and the
	 * other two INVISIBLE: the no-device panel, the normal panel or the abnormal panel.
	 */
	private LinearLayout nodevice_linearlayout = null;// 没有设备的时候
	private LinearLayout normal_linearlayout = null;// 设备正常时候
	private LinearLayout unwell_linearlayout = null;// 设备异常时候

	private LinearLayout paired_devices = null;
	private LinearLayout devices_details = null;

	private RelativeLayout relativeLayout_null = null;
	private LinearLayout baby_play_linear = null;// 播放背景图
	private ImageView baby_play = null;// 播放按钮
	private ImageView play_close = null;// 关闭按钮
	private TextView baby_xl = null;// 心率
	private TextView baby_tw = null;// 体温
	private TextView birthday_now = null;// 出生时间
	private int vcount = 1;
	public static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	public static final int STS_SNAPSHOT_SCANED = 98;
	/**
	 * Selects which of the two byte values demo() and btn5 pass to stream control request 800.
	 * true means byte 1 was sent last, false means byte 3.
	 */
	private boolean isgq = true;
	private Button btn1, btn2, btn3, btn4, btn5, btn_edit;

	// 图层
	FragmentTransaction ft;
	RemindFragment remindFragment;// 事件提醒
	// 全局变量
	private Context mContext;
	private static final String Tag = "Activity_baby_home_A";

	/**
	 * Worker-thread results are told apart by msg.arg1 against these tags, and VIDEOCODE shares
	 * the same field. Camera messages use msg.what on the separate handlers object, so the two
	 * numbering spaces never mix.
	 */
	private static final int TAG_GET_LIST1 = 1000;
	private static final int TAG_GET_LIST2 = 1001;// 宝妈贴士
	private static final int TAG_GET_LIST3 = 1002;// 宝宝状态

	public IMonitor monitor = null;
	public MyCamera mCamera = null;

	/**
	 * Set only by demo() from the stored "u_camera_uid". ref_Camera() and the snapshot folder path
	 * also read it.
	 */
	private String mDevUID;// 设备UID
	public DeviceInfo mDevice = null;// 设备本身
	private int mSelectedChannel;// 通道

	private int mVideoWidth;
	private int mVideoHeight;
	private long mVideoBPS;
	private int mOnlineNm;

	private String mConnStatus = "";
	private static final int VIDEOCODE = 141223;
	/**
	 * Request code for the full-screen activity. onActivityResult() restarts playback only when
	 * this code comes back.
	 */
	private static final int Video_Full_Code = 1412;
	/**
	 * Holds the path of the last snapshot taken by btn3. OnSnapshotComplete() hands this path to
	 * the media scanner.
	 */
	private String mFilePath = "";
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;

	private boolean isshowall = false;
	/**
	 * Toggle for two-way audio in the btn2 click branch. true means the next click turns listening
	 * and speaking on.
	 */
	private boolean mIsbtn2 = true;
	/**
	 * Stays null until the first guide response arrives. After that it is replaced on every
	 * response, even an empty one, so the guide entry can open with an empty map.
	 */
	HashMap<String, String> guide_map = null;
	String myUid;

	/**
	 * 显示空提醒布局
	 */
	Handler mHandler = new Handler() {
		// Reads no field of the message. Any message makes the empty-reminder placeholder visible,
		// and RemindFragment gets this handler in init().
		@Override
		public void handleMessage(Message msg) {
			relativeLayout_null.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * Runs on the main thread, so it can update views directly. It dispatches on msg.arg1 and
	 * always treats msg.obj as a JSON string.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {// 在这里可以进行UI操作
		@Override
		@SuppressLint("CommitPrefEdits")
		public void handleMessage(Message msg) {
			if (msg != null) {
				// Reminder list response. Each event becomes a map with "title" and "date_time".
				// Under code 200, a non-empty list hides the placeholder. An empty list leaves the
				// placeholder and fragment as they were.
				if (msg.arg1 == TAG_GET_LIST1) {
					ArrayList<HashMap<String, String>> remindList = new ArrayList<HashMap<String, String>>();
					String strResponse = msg.obj.toString();

					try {
						JSONObject json = new JSONObject(strResponse);
						JSONObject statusJson = json.getJSONObject("status");
						int code = statusJson.getInt("code");
						if (code == 200) {// 拿到数据+
							JSONArray jsonarray = json.getJSONArray("event_list");

							int jsonlength = jsonarray.length();
							if (jsonlength > 0) {
								for (int i = 0; i < jsonlength; i++) {
									JSONObject jsonbject = (JSONObject) jsonarray
											.get(i);
									String title = jsonbject.getString("title");
									String date = jsonbject.getString("date");
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("title", title);
									map.put("date_time", date);
									remindList.add(map);
								}
								relativeLayout_null.setVisibility(View.GONE);
								remindFragment.initData(remindList);

							}
						} else {
							relativeLayout_null.setVisibility(View.VISIBLE);
							remindFragment.initData(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the reminder parse even when that parse threw, so the guide
					// request always follows the reminder request.
					loadGuideListTop();
				} else if (msg.arg1 == TAG_GET_LIST2) {
					String strJson = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(strJson);
						System.out.println("json--------------"
								+ json.toString());
						String strData = "data";
						JSONArray jsonarray = json.getJSONArray(strData);
						guide_map = new HashMap<String, String>();
						// Only the first element of "data" is shown. Its content is rendered as
						// HTML, and the same values are kept in guide_map for the detail screen.
						if (jsonarray.length() > 0) {
							JSONObject Strobject = (JSONObject) jsonarray
									.get(0);
							String id = Strobject.getString("id");
							String title = Strobject.getString("title");
							String content = Strobject.getString("content");
							guide_map.put("id", id);
							guide_map.put("title", title);
							guide_map.put("content", content);
							baby_event_tip_text1.setText(title);
							baby_event_tip_text2.setText(Html.fromHtml(content,
									null, null));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A zero baby id ends the chain here, so neither the camera record nor the
					// vitals are requested.
					if (Activity_Main.bb_id != 0) {
						System.out.println("开始搜寻设备");
						// With home_Play set to true, the VIDEOCODE response checks for a device
						// and loads vitals instead of starting video.
						home_Play = true;

						getVideoMessage(Activity_Main.bb_id);
					}
					// 请求宝宝状态
				} else if (msg.arg1 == TAG_GET_LIST3) {
					String strResponse = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(strResponse);
						JSONObject statusJson = json.getJSONObject("status");
						int code = statusJson.getInt("code");
						if (code == 200) {
							JSONArray jsonarray = json.getJSONArray("data");

							int jsonlength = jsonarray.length();
							if (jsonlength > 0) {
								String body_temperature = null;
								String heart_beat = null;
								float body = 0;
								int heart = 0;
								int levelHeart = 0;
								int levelBoby = 0;
								// Entries are read in order. A later entry of the same type
								// overwrites the earlier heart or temperature value and its level.
								for (int i = 0; i < jsonlength; i++) {
									JSONObject jsonbject = (JSONObject) jsonarray
											.get(i);
									int type = jsonbject.getInt("type");
									String value = jsonbject
											.getString("value");
									// Appending "000" turns a timestamp in seconds into
									// milliseconds, for example "1500000000" becomes
									// 1500000000000.
									long time = Long.valueOf(jsonbject
											.getString("time") + "000");
									int level = 0;
									try {
										// An entry without a usable "level" keeps level 0, which
										// counts as a valid reading in the checks below.
										level = jsonbject.getInt("level");
									} catch (Exception e) {
									}
									if (type == 6) {
										body = Float.valueOf(value);
										body_temperature = value;
										levelBoby = level;
										// From 3100 upward only the displayed text is replaced
										// with status_text9. The numeric body value still goes
										// into the range check below.
										if (body >= 3100) {
											body_temperature = getString(R.string.status_text9);
										}

										// Breaks the age of the reading into whole units. For
										// example, a timespan of 90,000,000 ms gives days = 1,
										// hours = (90,000,000 − 86,400,000) / 3,600,000 = 1 and
										// minutes = 0, so the label reads "1天\n前更新".
										long timespan = System
												.currentTimeMillis() - time;// 时间间隔
										long days = timespan / (1000 * 60 * 60 * 24);
										long hours = (timespan - days
												* (1000 * 60 * 60 * 24))
												/ (1000 * 60 * 60);
										long minutes = (timespan - days
												* (1000 * 60 * 60 * 24) - hours
												* (1000 * 60 * 60))
												/ (1000 * 60);

										Log.d(Tag, "days=" + days);
										Log.d(Tag, "hours=" + hours);
										Log.d(Tag, "minutes=" + minutes);

										int years = ((int) days) / 365;
										System.out.println("timespan:"
												+ timespan);
										System.out.println("years:" + years);
										System.out.println("days:" + days);
										System.out.println("hours:" + hours);
										System.out.println("minutes:" + minutes);

										// The largest non-zero unit wins. A reading under one
										// minute old, or dated in the future (negative timespan),
										// leaves the label empty.
										String updatetime_text = "";
										if (years > 0) {
											updatetime_text = String
													.valueOf((int) years) + "年\n前更新";
										} else if (days > 0) {
											updatetime_text = String
													.valueOf((int) days)
													+ "天\n前更新";
										} else if (hours > 0) {
											updatetime_text = String
													.valueOf((int) hours)
													+ "小时\n前更新";
										} else if (minutes > 0) {
											updatetime_text = String
													.valueOf((int) minutes)
													+ "分钟\n前更新";
										}

										normal_updatetime_text
												.setText(updatetime_text);// 更新时间
										unwell_updatetime_text
												.setText(updatetime_text);

									} else if (type == 7) {
										heart = Integer.valueOf(value);
										heart_beat = value;
										levelHeart = level;
										if (heart >= 65535) {
											heart_beat = getString(R.string.status_text9);
										}
									}

								}

								// A negative level replaces the shown value with status_text9,
								// whatever value arrived.
								if (levelHeart < 0) {
									baby_xl.setText(getResources().getString(
											R.string.status_text9));
								} else {
									baby_xl.setText(String.valueOf(heart_beat));// 心率
								}
								if (levelBoby < 0) {
									baby_tw.setText(getResources().getString(
											R.string.status_text9));
								} else {
									baby_tw.setText(String
											.valueOf(body_temperature));// 体温
								}
								// 层次：1:没有数据 2:正常 3:异常
								int heart_min = DefaultValueManage
										.getHeartDownValue(
												getApplicationContext(), myUid);
								int heart_max = DefaultValueManage
										.getHeartUpValue(
												getApplicationContext(), myUid);
								float body_min = DefaultValueManage
										.getBodyDownFloatValue(
												getApplicationContext(), myUid);
								float body_max = DefaultValueManage
										.getBodyUpFloatValue(
												getApplicationContext(), myUid);

								// Any value outside its inclusive [min, max] range shows the
								// abnormal panel. With min 100 and max 160, for example, a heart
								// value of 170 selects the abnormal panel.
								if (levelHeart >= 0 && levelBoby >= 0) {
									if (body > body_max || body < body_min
											|| heart > heart_max
											|| heart < heart_min) {
										nodevice_linearlayout
												.setVisibility(View.INVISIBLE);// 没有设备
										normal_linearlayout
												.setVisibility(View.INVISIBLE);// 状态正常
										unwell_linearlayout
												.setVisibility(View.VISIBLE);// 状态异常
									} else {
										nodevice_linearlayout
												.setVisibility(View.INVISIBLE);// 没有设备
										normal_linearlayout
												.setVisibility(View.VISIBLE);// 状态正常
										unwell_linearlayout
												.setVisibility(View.INVISIBLE);// 状态异常
									}
								} else {
									// A negative level on either reading skips the range
									// comparison and shows the normal panel.
									nodevice_linearlayout
											.setVisibility(View.INVISIBLE);// 没有设备
									normal_linearlayout
											.setVisibility(View.VISIBLE);// 状态正常
									unwell_linearlayout
											.setVisibility(View.INVISIBLE);// 状态异常
								}
							} else {// 你的宝宝没有设备，请绑定你的宝宝
								// Code 200 with an empty data array is treated the same as having
								// no device.
								nodevice_linearlayout
										.setVisibility(View.VISIBLE);// 没有设备
								normal_linearlayout
										.setVisibility(View.INVISIBLE);// 状态正常
								unwell_linearlayout
										.setVisibility(View.INVISIBLE);// 状态异常
							}
						} else {
							nodevice_linearlayout.setVisibility(View.VISIBLE);// 没有设备
							normal_linearlayout.setVisibility(View.INVISIBLE);// 状态正常
							unwell_linearlayout.setVisibility(View.INVISIBLE);// 状态异常
							Log.d(Tag, "no device data");

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.arg1 == VIDEOCODE) {
					Log.e("ssss", msg.obj.toString());
					String str = msg.obj.toString().trim();

					try {
						JSONObject json = new JSONObject(str);
						// A body without a "status" key skips every branch below and only shows
						// the failure toast.
						if (str.contains("status")) {
							JSONObject statusJson = json.getJSONObject("status");
							int code = statusJson.getInt("code");

							if (code == 200) {
								String gid = json.getString("gid");
								String p2p_uid = json.getString("p2p_uid");
								String p2p_id = json.getString("p2p_id");
								String p2p_pwd = json.getString("p2p_pwd");
								// commit() writes the credentials before VideoShow() runs.
								// VideoShow reaches demo(), which reads these same keys back, so
								// this order is required.
								SharedPreferences sh = getSharedPreferences(
										"u_camera", 0);
								Editor ed = sh.edit();
								ed.putString("u_camera_name", p2p_id);
								ed.putString("u_camera_password", p2p_pwd);
								ed.putString("u_camera_uid", p2p_uid);
								ed.putString("u_camera_gid", gid);
								ed.commit();
								// home_Play is false only after the play button; in that case the
								// record starts the stream. Otherwise the record only decides
								// between the no-device panel and loadDeviceData().
								if (!home_Play) {
									VideoShow();
								} else {
									System.out.println("有木有设备");
									if (gid == null) {
										System.out.println("木有设备");
										isDevice = false;
										nodevice_linearlayout
												.setVisibility(View.VISIBLE);
										normal_linearlayout
												.setVisibility(View.INVISIBLE);
										unwell_linearlayout
												.setVisibility(View.INVISIBLE);
									} else {
										System.out.println("有设备");
										isDevice = true;
										loadDeviceData();
									}
								}
							} else {
								// A non-200 code resets the play overlay and shows the no-device
								// panel. It also unregisters, stops and disconnects any existing
								// camera before the toast.
								sendstopplay();
								isDevice = false;
								nodevice_linearlayout
										.setVisibility(View.VISIBLE);
								normal_linearlayout
										.setVisibility(View.INVISIBLE);
								unwell_linearlayout
										.setVisibility(View.INVISIBLE);
								if (mCamera != null) {
									mCamera.unregisterIOTCListener(Activity_baby_home_A.this);
									mCamera.stopSpeaking(mSelectedChannel);
									mCamera.stopListening(mSelectedChannel);
									mCamera.stopShow(mSelectedChannel);
									mCamera.disconnect();
								}

								Toast.makeText(Activity_baby_home_A.this,
										"您的宝宝没有设备，请前往宝宝与设备管理添加您的设备。",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(Activity_baby_home_A.this,
									"获取摄像头数据失败。", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}
	};
	/**
	 * Chooses what the VIDEOCODE response does. play() sets it to false to start video, and the
	 * guide response sets it to true to load vitals.
	 */
	private boolean home_Play = true;
	private boolean isDevice = false;
	/**
	 * true means the next play() call starts the stream, false means the next call stops it.
	 * sendstopplay() and play() keep it in step with the button image.
	 */
	private boolean playstate = true;
	/**
	 * Static and also written by the Timer thread in exitBy2Click(). It marks the two-second
	 * window in which a second back press quits.
	 */
	private static Boolean isExit = false;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh action reloads the home data. The only other registered action,
			// changebb, requests the camera record for the broadcast "entity_id", which defaults
			// to 0. home_Play keeps its current value, so whichever mode was last set decides the
			// result.
			if (intent.getAction().equals(
					"com.ixtetro.display.video.broadcast.activity")) {
				System.out.println("收到刷新首页数据广播");
				addData();
			} else {
				int babyid = intent.getIntExtra("entity_id", 0);
				getVideoMessage(babyid);
			}
		}
	};

	/**
	 * Parses reminders the same way as the TAG_GET_LIST1 branch of handler but does not read arg1
	 * and does not chain to the guide request. onResume() uses it, so resuming refreshes only the
	 * reminder list.
	 */
	Handler handler2 = new Handler() {// 在这里可以进行UI操作
		@Override
		public void handleMessage(Message msg) {

			ArrayList<HashMap<String, String>> remindList = new ArrayList<HashMap<String, String>>();
			String strResponse = msg.obj.toString();

			try {
				JSONObject json = new JSONObject(strResponse);
				JSONObject statusJson = json.getJSONObject("status");
				int code = statusJson.getInt("code");
				if (code == 200) {// 拿到数据+
					JSONArray jsonarray = json.getJSONArray("event_list");

					int jsonlength = jsonarray.length();
					if (jsonlength > 0) {
						for (int i = 0; i < jsonlength; i++) {
							JSONObject jsonbject = (JSONObject) jsonarray.get(i);
							String title = jsonbject.getString("title");
							String date = jsonbject.getString("date");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("title", title);
							map.put("date_time", date);
							remindList.add(map);
						}

						relativeLayout_null.setVisibility(View.GONE);
						remindFragment.initData(remindList);
					}
				} else {
					relativeLayout_null.setVisibility(View.VISIBLE);
					remindFragment.initData(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before init() and the view setup look up views. MyCamera.init()
		// runs before any camera is built, and the receiver registered here is unregistered in
		// onDestroy().
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.live_view_portrait);
		myUid = String.valueOf(DeviceMessage.getInstance()
				.getEntity_Id(getApplicationContext()));
		MyCamera.init();
		registerBoradcastReceiver();
		mContext = Activity_baby_home_A.this;
		init();
		// Assigns monitor, which demo() uses later. If demo() ran before this call, monitor would
		// still be null.
		setupViewInPortraitLayout_wait_Mediacodec();// 竖屏等待Mediacodec

	}

	// 获取宝宝vide
	public void getVideoMessage(int entity_id) {
		// The response arrives in handler under VIDEOCODE, and home_Play decides whether it starts
		// video or loads vitals.
		new Thread(new Get_gid_by_entity_id_Thread(handler, entity_id,
				Activity_baby_home_A.this, VIDEOCODE)).start();
	}

	/**
	 * Tears down a connected session before demo() replaces mCamera, so the old session is stopped
	 * and disconnected first. demo() returns 0 when no uid is stored and 1 when a camera was set
	 * up.
	 */
	public void VideoShow() {// p2p连接
		if (mCamera != null) {
			if (mCamera.isSessionConnected()) {
				mCamera.stopSpeaking(mSelectedChannel);
				mCamera.stopListening(mSelectedChannel);
				mCamera.stopShow(mSelectedChannel);
				mCamera.stop(mSelectedChannel);
				mCamera.disconnect();
			}
		}
		int state = demo();
		Log.v("", state + "");
		Log.e("Tag", "mDevUID:" + mDevUID);
		Log.e("Tag", "mSelectedChannel:" + mSelectedChannel);
		Log.e("Tag", "mCamera:" + mCamera);
		Log.e("Tag", "mDevice:" + mDevice);
	}

	/**
	 * Builds a fresh MyCamera and DeviceInfo from the "u_camera" preferences on channel 0 and
	 * attaches the camera to monitor. Missing name or password default to "", but a missing uid
	 * skips everything.
	 */
	public int demo() {
		int result = 1;
		SharedPreferences sh = getSharedPreferences("u_camera", 0);
		String uid = sh.getString("u_camera_uid", null);
		String acc = sh.getString("u_camera_name", "");
		String pwd = sh.getString("u_camera_password", "");

		if (uid == null) {// 本地没有uid，不连接
			result = 0;
		} else {
			mDevUID = uid;
			String dev_nickname = "Camera";
			String view_acc = acc;
			String view_pwd = pwd;
			Log.e("", "pwd" + (TextUtils.isEmpty(pwd) ? "" : "******"));
			Log.e("", "acc" + acc);
			int event_notification = 3;
			int channel = 0;
			mCamera = new MyCamera(dev_nickname, mDevUID, view_acc, view_pwd);
			mDevice = new DeviceInfo(1L, "", dev_nickname, mDevUID, view_acc,
					view_pwd, "", event_notification, channel, null);
			mSelectedChannel = channel;

			mCamera.registerIOTCListener(Activity_baby_home_A.this);
			mCamera.SetCameraListener(Activity_baby_home_A.this);
			// Connect, start and audio-format request 810 are sent only when the new camera
			// reports no session yet. The stream request 800 and startShow run either way.
			if (!mCamera.isSessionConnected()) {
				mCamera.connect(mDevUID);
				mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
				mCamera.sendIOCtrl(0, 810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			}
			mCamera.sendIOCtrl(0, 800,
					AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
							mDevice.ChannelIndex, (byte) 1));
			mCamera.startShow(mSelectedChannel, true, true);// 开始播放视频
			// Zoom is capped at 3x, and the dither setting comes from the camera.
			monitor.setMaxZoom(3f);
			monitor.enableDither(mCamera.mEnableDither);
			monitor.attachCamera(mCamera, mSelectedChannel);
		}
		return result;
	}

	private void setupViewInPortraitLayout_wait_Mediacodec() {
		// Only btn2 gets a touch listener instead of a click listener, for press-to-talk handling
		// in onTouch().
		monitor = (IMonitor) findViewById(R.id.monitor);
		play_close = (ImageView) findViewById(R.id.play_close);
		btn1 = (Button) this.findViewById(R.id.btn1);
		btn2 = (Button) this.findViewById(R.id.btn2);
		btn3 = (Button) this.findViewById(R.id.btn3);
		btn4 = (Button) this.findViewById(R.id.btn4);
		btn5 = (Button) this.findViewById(R.id.btn5);
		btn1.setOnClickListener(this);
		btn2.setOnTouchListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		play_close.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from full screen, btn4 has already run sendstopplay(), which sets playstate
		// to true. play() therefore takes its start branch and requests the stream again.
		if (requestCode == Video_Full_Code) {
			play();
			baby_play.setBackgroundResource(R.drawable.vector_smart_object);
		}
	}

	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Detaches the monitor before stopping the camera, then releases the library with
	 * MyCamera.uninit(). Both onDestroy() and the double-back exit call it.
	 */
	private void quit() {
		if (monitor != null) {
			monitor.deattachCamera();
		}

		if (mCamera != null) {

			// Listening is checked first, so mode 1 wins when both flags are set. Otherwise mode 2
			// means speaking and 0 means neither.
			if (mIsListening)
				mCamera.LastAudioMode = 1;
			else if (mIsSpeaking)
				mCamera.LastAudioMode = 2;
			else
				mCamera.LastAudioMode = 0;

			mCamera.unregisterIOTCListener(Activity_baby_home_A.this);
			mCamera.stopSpeaking(mSelectedChannel);
			mCamera.stopListening(mSelectedChannel);
			mCamera.stopShow(mSelectedChannel);
			mCamera.disconnect();
		}

		MyCamera.uninit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate() before camera teardown, so no
		// broadcast can start a new request during quit().
		unregisterReceiver(mBroadcastReceiver);
		quit();

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		Log.e("Tag1", "receiveFrameData");
		if (mCamera == camera && avChannel == mSelectedChannel) {
			if (bmp.getWidth() != mVideoWidth
					|| bmp.getHeight() != mVideoHeight) {

				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();

			}
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		Log.e("Tag1", "receiveFrameInfo");

		if (mCamera == camera && avChannel == mSelectedChannel) {
			mVideoBPS = bitRate;
			mOnlineNm = onlineNm;
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			if (handlers != null) {
				Message msg = handlers.obtainMessage();
				msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
				msg.setData(bundle);
				handlers.sendMessage(msg);
			}
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Log.e("Tag1", "receiveChannelInfo");

		if (mCamera == camera && avChannel == mSelectedChannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			if (handlers != null) {
				Message msg = handlers.obtainMessage();
				msg.what = resultCode;
				msg.setData(bundle);
				handlers.sendMessage(msg);
			}
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Log.e("Tag1", "receiveSessionInfo");

		if (mCamera == camera) {
			if (handlers != null) {
				Bundle bundle = new Bundle();
				Message msg = handlers.obtainMessage();
				msg.what = resultCode;
				msg.setData(bundle);
				handlers.sendMessage(msg);
			}
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		Log.e("Tag1", "receiveIOCtrlData");

		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			if (handlers != null) {
				Message msg = handlers.obtainMessage();
				msg.what = avIOCtrlMsgType;
				msg.setData(bundle);
				handlers.sendMessage(msg);
			}
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int avChannel = msg.getData().getInt("avChannel");
			St_SInfo stSInfo = new St_SInfo();
			IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), stSInfo);
			switch (msg.what) {
			case 1: // 连接中
				// Skips the connecting toast when the session and the selected channel already
				// report connected.
				if (mCamera.isSessionConnected()
						&& mCamera.isChannelConnected(mSelectedChannel)) {
					break;
				}
				mConnStatus = getText(R.string.connstus_connecting).toString();
				Toast.makeText(Activity_baby_home_A.this, mConnStatus,
						Toast.LENGTH_SHORT).show();
				break;
			case 2: // 已连接
				// Hides the play overlay and age label only when the session and the selected
				// channel are both connected and the message is for that channel.
				if (mCamera.isSessionConnected() && avChannel == mSelectedChannel
						&& mCamera.isChannelConnected(mSelectedChannel)) {
					mConnStatus = getText(R.string.connstus_connected)
							.toString();
					Toast.makeText(Activity_baby_home_A.this, mConnStatus,
							Toast.LENGTH_SHORT).show();
					Activity_baby_home_A.this.invalidateOptionsMenu();
					baby_play_linear.setVisibility(View.GONE);
					birthday_now.setVisibility(View.GONE);
					baby_play.setVisibility(View.GONE);
				}
				break;
			case 3: // 已断开
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				Toast.makeText(Activity_baby_home_A.this, mConnStatus,
						Toast.LENGTH_SHORT).show();
				Activity_baby_home_A.this.invalidateOptionsMenu();
				break;
			case 4: // 未知设备
				mConnStatus = getText(R.string.connstus_unknown_device)
						.toString();
				Toast.makeText(Activity_baby_home_A.this, mConnStatus,
						Toast.LENGTH_SHORT).show();
				Activity_baby_home_A.this.invalidateOptionsMenu();
				break;
			case 5: // 密码错误
				mConnStatus = getText(R.string.connstus_wrong_password)
						.toString();
				Toast.makeText(Activity_baby_home_A.this, mConnStatus,
						Toast.LENGTH_SHORT).show();
				break;
			case 6: // 超时
				Toast.makeText(Activity_baby_home_A.this,
						"CONNECTION_STATE_TIMEOUT", Toast.LENGTH_SHORT).show();
				Activity_baby_home_A.this.invalidateOptionsMenu();
				break;
			case 8: // 连接失败
				mConnStatus = getText(R.string.connstus_connection_failed)
						.toString();
				Toast.makeText(Activity_baby_home_A.this, mConnStatus,
						Toast.LENGTH_SHORT).show();
				// On connection failure, ref_Camera() rebuilds the session with the same uid and
				// credentials.
				ref_Camera();// 刷新摄像头
				Activity_baby_home_A.this.invalidateOptionsMenu();
				break;
			case 809:
				Toast.makeText(Activity_baby_home_A.this,
						"IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP",
						Toast.LENGTH_SHORT).show();

				Activity_baby_home_A.this.invalidateOptionsMenu();
				break;
			case STS_CHANGE_CHANNEL_STREAMINFO:
				Log.e("", "视频正常解析");
				break;
			case STS_SNAPSHOT_SCANED:
				Toast.makeText(Activity_baby_home_A.this,
						getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT)
						.show();
				break;
			case 801:
				Log.i("SSSS", "-------sss");
				// Message type 801 calls startShow again on the selected channel.
				mCamera.startShow(mSelectedChannel, true, true);// 开始播放视频
				Log.i("SSSS", "-------wwwww");
				break;
			default:
				break;
			}
		}
	};

	public void init() {// 初始化Activity
		// The RemindFragment is added and committed here, and it gets mHandler to signal the empty
		// state.
		ft = getSupportFragmentManager().beginTransaction();
		remindFragment = new RemindFragment(getApplicationContext(), mHandler);// 事件提醒列表
		ft.add(R.id.frame_bb_content, remindFragment);
		ft.commit();
		relativeLayout_null = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_null);
		baby_play_linear = (LinearLayout) this
				.findViewById(R.id.baby_play_linear);
		baby_play = (ImageView) this.findViewById(R.id.baby_play);
		birthday_now = (TextView) this.findViewById(R.id.birthday_now);
		baby_play.setOnClickListener(this);
		baby_event_tip_text1 = (TextView) this
				.findViewById(R.id.baby_event_tip_text1);
		baby_event_tip_text2 = (TextView) this
				.findViewById(R.id.baby_event_tip_text2);
		normal_updatetime_text = (TextView) this
				.findViewById(R.id.normal_updatetime_text);
		unwell_updatetime_text = (TextView) this
				.findViewById(R.id.unwell_updatetime_text);
		baby_tab1_left_p = (LinearLayout) this
				.findViewById(R.id.baby_tab1_left_p);
		baby_tab1_right_p = (LinearLayout) this
				.findViewById(R.id.baby_tab1_right_p);
		nodevice_linearlayout = (LinearLayout) this
				.findViewById(R.id.nodevice_linearlayout);
		normal_linearlayout = (LinearLayout) this
				.findViewById(R.id.normal_linearlayout);
		unwell_linearlayout = (LinearLayout) this
				.findViewById(R.id.unwell_linearlayout);

		paired_devices = (LinearLayout) this.findViewById(R.id.paired_devices);
		devices_details = (LinearLayout) this
				.findViewById(R.id.devices_details);

		paired_devices.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Activity_baby_home_A.this,
						Activity_BabyOrDevices.class));
			}
		});
		devices_details.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Activity_baby_home_A.this,
						Activity_About_Us_Setting_Product.class));
			}
		});

		baby_xl = (TextView) this.findViewById(R.id.baby_xl);
		baby_tw = (TextView) this.findViewById(R.id.baby_tw);

		unwell_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						Activity_Status.class));
			}
		});
		btn_edit = (Button) this.findViewById(R.id.btn_edit1);
		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(Activity_baby_home_A.this, Activity_Event_Remind__Add.class);
				startActivity(intent);
			}
		});
		baby_tab1_left_p.setOnClickListener(this);// 提醒列表
		baby_tab1_right_p.setOnClickListener(this);// 指南条目
		// This call replaces the anonymous listener set above with onClick(), which opens the same
		// status screen.
		unwell_linearlayout.setOnClickListener(this);// 宝宝状态
		normal_linearlayout.setOnClickListener(this);
	}

	// 刷新事件列表、出生天数和绑定设备按钮
	public void addData() {
		// Called when the refresh broadcast arrives. It starts the reminder, guide and
		// camera-record chain and updates the age label.
		loadEventList();// 取出设备提醒数据

		birthday_now.setText("出生第" + initAge() + "天");// 初始化宝宝出生时间

		// The bind-device entry is visible only when DeviceMessage's baby uid equals the user uid.
		// Otherwise it is INVISIBLE and keeps its space.
		System.out.println("baby-Uid:"
				+ DeviceMessage.getInstance().getBabyUid(
						getApplicationContext()));
		System.out.println("user-Uid:"
				+ DeviceMessage.getInstance().getUid(getApplicationContext()));
		// 控制绑定设备按钮
		if (DeviceMessage.getInstance().getBabyUid(getApplicationContext()) == DeviceMessage
				.getInstance().getUid(getApplicationContext())) {
			System.out.println("paired_devices---VISIBLE");
			paired_devices.setVisibility(View.VISIBLE);
		} else {
			System.out.println("paired_devices---INVISIBLE");
			paired_devices.setVisibility(View.INVISIBLE);
		}
	}

	// 计算宝宝出生天数，生日解析失败时返回0
	private long initAge() {
		// 获取宝宝生日
		String date = DeviceMessage.getInstance()
				.getBirthday(getApplicationContext());

		Date date2 = Calendar.getInstance().getTime();// 获得现在时间
		long now = date2.getTime();

		long birthday = 0;
		// Divides by 86,400,000 with truncation, counting whole days since midnight of the
		// birthday. For example, a birthday 10.5 days ago gives 10.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 日期格式
		Date dat = null;
		try {
			dat = sdf.parse(date);
			birthday = dat.getTime();

			long day = (now - birthday) / (24 * 60 * 60 * 1000);
			System.out.println("*******************");
			System.out.println("宝宝出生：" + day + "天");
			System.out.println("*******************");

			return day;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An unparsable birthday yields 0, so the label reads day 0.
		return 0;
	}

	/**
	 * 事件提醒列表
	 */
	public void loadEventList() {
		// The handler handles the result in its TAG_GET_LIST1 branch, which then starts
		// loadGuideListTop().
		new Thread(new Event_Baby_Get__List_Data(
				getApplicationContext(), handler, TAG_GET_LIST1)).start();
	}

	/**
	 * 宝妈贴士
	 */
	public void loadGuideListTop() {
		// The request uses the baby age from DeviceMessage, and the result handled under
		// TAG_GET_LIST2 then requests the camera record.
		new Thread(new Guide_Get_Baby_Data(
				handler,
				DeviceMessage.getInstance().getBaby_Age(
						getApplicationContext()), TAG_GET_LIST2)).start();
	}

	/**
	 * 加载设备数据
	 */
	public void loadDeviceData() {
		// Handled under TAG_GET_LIST3, which fills the vital readings and picks one of the three
		// status panels.
		new Thread(new Device_Get_Real_Time_Data(
				getApplicationContext(), handler, TAG_GET_LIST3)).start();
	}

	/**
	 * Restores the play overlay and button image, stops the stream and sets playstate back to true
	 * so the next play() starts. The unspinner broadcast is sent to receivers outside this class.
	 */
	public void sendstopplay() {
		baby_play_linear.setVisibility(View.VISIBLE);
		birthday_now.setVisibility(View.VISIBLE);
		baby_play.setVisibility(View.VISIBLE);
		baby_play.setBackgroundResource(R.drawable.play_btns);
		stop();
		playstate = true;
		Intent intent = new Intent();
		intent.setAction("ixtetro.qiwo.com.babycare.action.unspinner");
		sendBroadcast(intent);
	}

	public void registerBoradcastReceiver() {
		// Only these two actions reach mBroadcastReceiver, which tells them apart by action
		// string.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ixtetro.display.video.broadcast.activity");
		myIntentFilter.addAction("ixtetro.qiwo.com.babycare.action.changebb");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	@Override
	@SuppressLint("HandlerLeak")
	public View makeView() {

		TextView t = new TextView(this);

		return t;
	}

	@Override
	public void Unavailable() {

	}

	@Override
	public void OnClick() {

	}

	// 抓拍消息
	@Override
	public void OnSnapshotComplete() {
		Log.e("Tag1", "OnSnapshotComplete");
		// Scans the file saved by btn3 so it becomes visible to media queries. When the scan
		// completes, STS_SNAPSHOT_SCANED (98) is posted so the toast shows on the main thread.
		MediaScannerConnection.scanFile(this,
				new String[] { mFilePath.toString() }, new String[] { "image/*" },
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
						if (handlers != null) {
							Message msg = handlers.obtainMessage();
							msg.what = STS_SNAPSHOT_SCANED;
							handlers.sendMessage(msg);
						}
					}
				});

	}

	@Override
	public void zoomSurface(float arg0) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including back, returns false, and back is routed to the double-press exit
		// check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {
		// The first press opens a 2000 ms window that the timer closes. A second press inside the
		// window runs quit() and finish() and ends the process with System.exit(0).
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			quit();
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onPause() {
		// Stops and disconnects the stream before the activity leaves the foreground, and
		// onResume() brings it back.
		stop();
		super.onPause();
	}

	/**
	 * Does not touch the audio flags or unregister the listener, so mIsListening survives for
	 * ref_Camera() and onTouch().
	 */
	public void stop() {
		if (mCamera != null) {
			mCamera.stopShow(mSelectedChannel);
			mCamera.stop(mSelectedChannel);
			mCamera.disconnect();
		}
	}

	@Override
	protected void onResume() {
		// Resets the overlay and playstate first, then restarts channel 0 and the show with the
		// stored DeviceInfo credentials when a camera exists.
		sendstopplay();
		if (mCamera != null) {
			mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
			mCamera.startShow(mSelectedChannel, true, true);
		}

		// Refreshes only the reminder list through handler2, so resuming does not re-run the guide
		// and camera-record chain.
		new Thread(new Event_Baby_Get__List_Data(
				getApplicationContext(), handler2, TAG_GET_LIST1)).start();

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.normal_linearlayout:
			startActivity(new Intent(getApplicationContext(), Activity_Status.class));
			break;
		case R.id.unwell_linearlayout:
			startActivity(new Intent(getApplicationContext(), Activity_Status.class));
			break;
		// 提醒事件列表
		case R.id.baby_tab1_left_p:
			startActivity(new Intent(getApplicationContext(),
					Activity_Event_Remind__List.class));
			break;
		// 爸妈贴士
		case R.id.baby_tab1_right_p:
			// Opens the guide detail only after the first guide response has created guide_map,
			// even if that response was empty.
			if (guide_map != null) {
				Bundle bundleSerializable = new Bundle();
				bundleSerializable.putSerializable("map", guide_map);
				Intent intent2 = new Intent();
				intent2.putExtras(bundleSerializable);
				intent2.setClass(Activity_baby_home_A.this,
						Activity_Guide_Content_home.class);
				startActivity(intent2);
			}
			break;
		case R.id.btn1:
			// Toggles listening. Turning it off also stops speaking and hides the talk button.
			// Turning it on stops both first, then starts listening only, so the camera is never
			// speaking and listening from a stale state.
			if (mCamera != null) {
				if (mIsListening) {
					btn1.setBackgroundResource(R.drawable.index_mute);
					mCamera.stopSpeaking(mSelectedChannel);
					mCamera.stopListening(mSelectedChannel);
					mIsListening = false;
					mIsSpeaking = false;
					btn2.setVisibility(View.GONE);
				} else {
					btn2.setVisibility(View.VISIBLE);
					mCamera.stopSpeaking(mSelectedChannel);
					mCamera.stopListening(mSelectedChannel);
					mIsSpeaking = false;
					mIsListening = true;
					mCamera.startListening(mSelectedChannel, false);
					btn1.setBackgroundResource(R.drawable.index_voice);
				}
			}
			break;
		case R.id.btn3:
			if (mCamera != null)
				if (mCamera != null
						&& mCamera.isChannelConnected(mSelectedChannel)) {
					// Snapshots go to <external storage>/IxteTro/<mDevUID>/ with a time-based file
					// name. mkdir failures are swallowed, and the path is kept in mFilePath for
					// the media scan.
					if (isSDCardValid()) {
						File rootFolder = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/IxteTro/");
						File targetFolder = new File(
								rootFolder.getAbsolutePath() + "/" + mDevUID);
						if (!rootFolder.exists()) {
							try {
								rootFolder.mkdir();
							} catch (SecurityException localSecurityException) {
							}
						}
						if (!targetFolder.exists()) {
							try {
								targetFolder.mkdir();
							} catch (SecurityException localSecurityException) {
							}
						}
						String file = targetFolder.getAbsoluteFile() + "/"
								+ CameraHandler.getFileNameWithTime();
						mFilePath = file;
						if (mCamera != null) {
							mCamera.setSnapshot(mContext, file);
							Toast.makeText(Activity_baby_home_A.this,
									"已保存至文件：" + file, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						// 没有SD卡
						Toast.makeText(Activity_baby_home_A.this,
								getText(R.string.tips_no_sdcard).toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
			break;
		case R.id.btn5:
			if (mCamera == null) break;
			// Flips between stream control values 3 and 1 on the device's channel and swaps the
			// button image to match.
			if (isgq) {
				mCamera.sendIOCtrl(
						0,
						800,
						AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
								mDevice.ChannelIndex, (byte) 3));
				isgq = false;
				btn5.setBackgroundResource(R.drawable.liuchang);
			} else {
				mCamera.sendIOCtrl(
						0,
						800,
						AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
								mDevice.ChannelIndex, (byte) 1));
				isgq = true;
				btn5.setBackgroundResource(R.drawable.gaoqing);
			}
			break;
		// 点击进入全屏
		case R.id.btn4:
			// Stops local playback while the full-screen activity runs. onActivityResult()
			// restarts it on return.
			startActivityForResult(new Intent(Activity_baby_home_A.this,
					Activity_Video_Full_Screen.class), Video_Full_Code);
			sendstopplay();
			break;
		case R.id.play_close:
			// 手动关闭播放
			sendstopplay();

			break;

		// Turns two-way audio on by starting both listening and speaking, and disables btn1 while
		// it is on. The second click stops both and re-enables btn1.
		case R.id.btn2:
			if (mCamera != null) {
				if (mIsbtn2) {
					// 若按钮2标识还是true，即为可点

					if (mCamera != null) {
						Log.e("双向语音", "双向语音开");
						btn1.setBackgroundResource(R.drawable.videocontrol_sound_default);
						btn1.setEnabled(false);
						mCamera.startListening(mSelectedChannel, false);

						mCamera.startSpeaking(mSelectedChannel);

					}
					mIsbtn2 = false;
				} else {
					if (mCamera != null) {
						Log.e("双向语音", "双向语音关");
						btn1.setBackgroundResource(R.drawable.index_mute);
						btn1.setEnabled(true);
						mCamera.stopListening(mSelectedChannel);

						mCamera.stopSpeaking(mSelectedChannel);

					}
					// 将标识值改为true
					mIsbtn2 = true;
				}
			}
			break;
		case R.id.baby_play:
			play();
			break;
		default:
			break;
		}

	}

	/**
	 * Start branch, taken when playstate is true: with a non-zero baby id it sets home_Play to
	 * false and requests the camera record, whose handler then calls VideoShow(). Stop branch: it
	 * only stops the stream. Either way a spinner or unspinner broadcast is sent.
	 */
	public void play() {
		Intent intent = new Intent();
		if (playstate) {
			if (Activity_Main.bb_id != 0) {
				home_Play = false;
				getVideoMessage(Activity_Main.bb_id);
			}
			baby_play.setBackgroundResource(R.drawable.vector_smart_object);
			intent.setAction("ixtetro.qiwo.com.babycare.action.spinner");
			playstate = false;
		} else {
			baby_play.setBackgroundResource(R.drawable.play_btns);
			stop();
			intent.setAction("ixtetro.qiwo.com.babycare.action.unspinner");
			playstate = true;
		}
		sendBroadcast(intent);
	}

	/**
	 * Lets other code set the listening flag that ref_Camera(), onTouch() and quit() read.
	 */
	public void setmIsListening(boolean mIsListening) {
		this.mIsListening = mIsListening;
	}

	/**
	 * Full reconnect using the same uid and DeviceInfo credentials. Listening is resumed only if
	 * the flag was set, and speaking is never resumed.
	 */
	public void ref_Camera() {
		if (mCamera != null) {
			mCamera.stopSpeaking(mSelectedChannel);
			mCamera.stopListening(mSelectedChannel);
			mCamera.stopShow(mSelectedChannel);
			mCamera.stop(mSelectedChannel);
			mCamera.disconnect();
			mCamera.connect(mDevUID);
			mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
			mCamera.startShow(mSelectedChannel, true, true);
			mCamera.sendIOCtrl(0, 810,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			if (mIsListening) {
				mCamera.startListening(mSelectedChannel, false);
			}
		}
	}

	// 按住对讲，松开后恢复监听
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Press to talk: pressing starts speaking and stops listening. Releasing stops speaking
		// and resumes listening only if mIsListening is still set. Returning false leaves the
		// event for further handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mCamera != null) {
				mCamera.startSpeaking(mSelectedChannel);
				btn1.setBackgroundResource(R.drawable.index_mute);
				mCamera.stopListening(mSelectedChannel);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mCamera != null) {
				mCamera.stopSpeaking(mSelectedChannel);
				if (mIsListening) {
					btn1.setBackgroundResource(R.drawable.index_voice);
					mCamera.startListening(mSelectedChannel, false);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera arg0, int arg1, byte[] arg2,
			int arg3, int arg4, byte[] arg5, boolean arg6, int arg7) {

		// Reads the decoded size only when monitor is exactly a MediaCodecMonitor
		// (getClass().equals, so subclasses do not match). The frame bytes themselves are not used
		// here.
		if (monitor != null
				&& monitor.getClass().equals(MediaCodecMonitor.class)) {
			mVideoWidth = ((MediaCodecMonitor) monitor).getVideoWidth();
			mVideoHeight = ((MediaCodecMonitor) monitor).getVideoHeight();
		}

	}

}
