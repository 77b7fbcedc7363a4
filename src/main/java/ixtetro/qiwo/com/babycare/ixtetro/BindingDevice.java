/*
 * Sends a Wi-Fi name, password and baby id to a device, then polls the server until the device
 * shows up as bound. After the user taps the resend tip, a GenTone sound command plays at once and
 * runnableMusic replays it on a 10 s delay, while runnable asks the server for the gateway id
 * every 5 s. On API 18+, the inner MyBluetoothView also scans over BLE and writes the same data to
 * GATT characteristics from a background HandlerThread. Server replies pass through
 * getHttpResultForTag, from gateway id to device list to a success dialog that finishes with
 * result 4001. The flags isGetHttp and isGetHttps, the static isSendMsg and the TimeCount
 * countdown decide whether the screen keeps waiting, counts down or shows the send-result layout.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.ble.BLEListening;
import ixtetro.qiwo.com.babycare.ble.BluetoothLeService;
import ixtetro.qiwo.com.babycare.ble.ConnectReceiver;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.util.ToolBox;

import com.android.Tone.GenTone;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class BindingDevice extends BaseActivity implements View.OnClickListener {

	/**
	 * Total countdown of 60 000 ms, ticking every INTERVAL, so TimeCount shows the remaining whole
	 * seconds once per second.
	 */
	private static final int ALLTIME = 60 * 1000;
	private static final int INTERVAL = 1000;// ms
	/**
	 * This flag is static and shared by every instance; onCreate clears it for each binding.
	 * runnableMusic reads it to choose between starting the countdown and showing the send-result
	 * screen.
	 */
	public static boolean isSendMsg = false;// 蓝牙是否已发送配置数据
	private TextView sendVolumeText;
	private LinearLayout sendVolumeLayout;
	private LinearLayout sendResultVolumeLayout;// 发送结果显示
	private TextView sendResultVolumeText;
	private TextView sendVolumeTipText;
	private TextView sendingVolumeText;
	private FrameLayout frameLayout;// 动画

	@InjectView(R.id.linear_volume_sending)
	LinearLayout linear_volume_sending;
	private ProgressBar mProgressBar;
	private Button nextStep;
	private ImageView back;
	private TextView qcodeText;

	private String ssid;
	private String pwd;
	private int babyid;

	private GenTone gentone;

	@Override
	protected void initView() {
		// 将音量调整到合适值:如最大音量的75%
		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The cast truncates: a maximum of 15 gives 11, because 15 × 0.75 = 11.25. Flag 0 changes
		// the volume without showing any volume UI.
		int setVolume = (int)(maxVolume * 0.75);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.e("---------------BindingDevice---------------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_device);
		findViews();

		// Created before any click, so sendDeviceData and onStop can always use it.
		gentone = new GenTone(this);
		ssid = getIntent().getStringExtra("wifi_ssid");
		pwd = getIntent().getStringExtra("wifi_pwd");
		babyid = getIntent().getIntExtra("babyid", 0);
		isSendMsg = false;
		// These copies are what the BLE handler encodes for the device; babyid falls back to 0
		// when the extra is absent.
		WIFINAME = ssid;
		WIFIPWD = pwd;
	}

	private void findViews() {
		sendVolumeLayout = (LinearLayout)findViewById(R.id.linear_sendvolume);
		sendResultVolumeLayout = (LinearLayout)findViewById(R.id.linear_sendresult);
		sendVolumeText = (TextView)findViewById(R.id.tv_volume3);
		sendingVolumeText = (TextView)findViewById(R.id.tv_volume_sending);
		sendResultVolumeText = (TextView)findViewById(R.id.tv_volume6);
		sendVolumeTipText = (TextView)findViewById(R.id.tv_volume7);
		sendVolumeTipText.setOnClickListener(this);
		frameLayout = (FrameLayout)findViewById(R.id.frame_sendvolume);
		mProgressBar = (ProgressBar)findViewById(R.id.main_pro);
		nextStep = (Button)findViewById(R.id.btn_nextstep);
		nextStep.setOnClickListener(this);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		qcodeText = (TextView)findViewById(R.id.text_scancode);
		qcodeText.setOnClickListener(this);
		ToolBox.addTextUnderLine(qcodeText);
		// 蓝牙调试
		tv_open_ble.setOnClickListener(this);
		// The BLE APIs used by MyBluetoothView (BluetoothManager, startLeScan) exist from API
		// level 18, so older systems hide the Bluetooth controls and skip BLE entirely.
		if (Build.VERSION.SDK_INT >= 18) {
			isApiVison = true;// 判断版本是否18以上
		}
		if (isApiVison) {
			if (myBle == null) {
				myBle = new MyBluetoothView(this);
			}
			LogUtils.e("蓝牙开始连接", isApiVison + "---------myBle---------" + myBle);
			// init must run before isOpenBLE_Hint. It fetches the adapter and clears isOpenBLE
			// when BLE or the adapter is missing, which stops the hint from touching a null
			// adapter.
			myBle.init();
			myBle.isOpenBLE_Hint();
			tv_open_ble.setVisibility(View.VISIBLE);
			tv_open_ble_hint.setVisibility(View.VISIBLE);
		} else {
			tv_open_ble.setVisibility(View.GONE);
			tv_open_ble_hint.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送声音数据UI
	 */
	private void onSendingUIChanged() {
		// Switches to the sending layout and disables the next-step button until onSendedUIChanged
		// enables it again.
		sendVolumeLayout.setVisibility(View.GONE);
		sendResultVolumeLayout.setVisibility(View.GONE);
		linear_volume_sending.setVisibility(View.VISIBLE);
		sendVolumeTipText.setVisibility(View.GONE);

		mProgressBar.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.VISIBLE);
		qcodeText.setVisibility(View.INVISIBLE);
		nextStep.setEnabled(false);
	}

	/**
	 * 发送完毕UI
	 */
	private void onSendedUIChanged() {
		// Asks again to enable Bluetooth on API 18+, then shows the send-result layout with the
		// resend tip and the QR-code link.
		if (isApiVison) {
			if (myBle == null) {
				myBle = new MyBluetoothView(this);
			}
			myBle.isOpenBLE_Hint();
		}
		frameLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		sendVolumeTipText.setVisibility(View.VISIBLE);
		sendVolumeTipText.setText(R.string.binding_volume_tiptext8_2);
		qcodeText.setVisibility(View.VISIBLE);
		sendVolumeLayout.setVisibility(View.GONE);
		linear_volume_sending.setVisibility(View.GONE);
		sendResultVolumeLayout.setVisibility(View.VISIBLE);
		nextStep.setEnabled(true);
	}

	private void sendDeviceData() {
		// 使用gentone发送声波
		String sendString = Qcode_Binding.createCmd(ssid, pwd, "" + babyid);
		// The log prints *** in place of the password. The command from Qcode_Binding.createCmd is
		// then played as sound, with empty strings filling the other three parameters of
		// onStartPlay.
		LogUtils.e("----------发送的数据：" + ssid + "_____" + "***" + "______" + babyid);
		gentone.onStartPlay(sendString, "", "", "");
	}

	/**
	 * 停止播放
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Stops sound that is still playing. A runnableMusic run still posted will call
		// sendDeviceData again if the activity is not finishing and isGetHttps holds.
		gentone.onStopPlay();
	}

	@Override
	protected void onDestroy() {
		// myBle is null below API 18. releaseBle stops scanning, unregisters the BLE receiver,
		// unbinds the service and quits the HandlerThread.
		if (myBle != null) {
			myBle.releaseBle();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_open_ble:
			if (isApiVison) {
				if (myBle == null) {
					myBle = new MyBluetoothView(this);
				}
				myBle.isOpenBLE_Hint();
			}
			break;
		case R.id.tv_volume7:
			// 重新发送声音数据
			onSendingUIChanged();
			// Each tap plays the sound once now. runnableMusic replays it once at 10 s; musicCount
			// is then at least musicMaxCount (for example 1→2 on the first tap), which clears
			// isGetHttps, so the run at 20 s picks the countdown or the result layout.
			musicCount++;// 发送次数
			sendDeviceData();
			isGetHttp = true;
			isGetHttps = true;
			// Pending callbacks are removed first so a repeated tap keeps only one chain of each
			// runnable. Polling starts after 5 s and the first replay after 10 s.
			handlers.removeCallbacks(runnable);
			handlerMusic.removeCallbacks(runnableMusic);
			handlers.postDelayed(runnable, startTime);
			handlerMusic.postDelayed(runnableMusic, startMusicTime);

			if (isApiVison) {// 系统版本18以上时通过蓝牙发送
				if (isOpenBLE) {
					if (myBle == null) {
						myBle = new MyBluetoothView(this);
					}
					// Start begins an LE scan and re-arms sendstate, so the next handshake reply
					// triggers a fresh configuration write.
					myBle.Start();
				}
			}
			break;
		case R.id.text_scancode:
			// 跳转到扫描二维码绑定
			intent = new Intent();
			// Passes the same Wi-Fi and baby extras to the QR-code binding screen, then closes
			// this one.
			intent.setClass(this, Qcode_Binding.class);
			intent.putExtra("wifi_ssid", ssid);
			intent.putExtra("wifi_pwd", pwd);
			intent.putExtra("babyid", babyid);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_nextstep:
			IntentUtils.startActivity(this, Activity_Binding_F_s.class);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Assigned only after bingdingDialog returns. Its 3 s runnable reads this field later, by
	 * which time it is set.
	 */
	Dialog deviceDialog;// 绑定成功提示框

	/**
	 * 获取绑定是否成功
	 */
	private void getHttpDeviceData() {
		// Each request's reply comes back in getHttpResultForTag, matched by the tag string passed
		// here. All three requests send uid and token from DeviceMessage with the progress dialog
		// turned off.
		setIsNeedLoadPressdialog(false);
		setIsGetHttpStaus(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("entity_id", babyid);
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		httpResquest(httpTag[0], "https://api.example/device/v1/gateway/status", heads);
	}

	/**
	 * 获取绑定成功后的网关
	 */
	private void getHttpDeviceGid() {
		// Handled under httpTag[1]. runnable calls this request directly on every poll.
		setIsNeedLoadPressdialog(false);
		setIsGetHttpStaus(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("entity_id", babyid);
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		httpResquest(httpTag[1], "https://api.example/device/v1/gateway/get_gid_by_entity_id", heads);
	}

	/**
	 * 获取网关下的设备列表
	 */
	private void getHttpDeviceList() {
		// Depends on gid, which the httpTag[1] reply sets; the reply is handled under httpTag[2].
		setIsNeedLoadPressdialog(false);
		setIsGetHttpStaus(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("gid", gid);
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		httpResquest(httpTag[2], "https://api.example/device/v1/gateway/devices", heads);
	}

	/**
	 * Index order matches the requests: 0 is status, 1 is gateway id, 2 is device list, mirroring
	 * the branches of getHttpResultForTag.
	 */
	private String[] httpTag = {
			"get_devices_status", "get_devies_gid",
			"get_devies_list"
	};

	/**
	 * Set from the gateway-id reply and read by getHttpDeviceList.
	 */
	String gid = null;

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Each branch reads status.code first and acts only on 200; any other code falls through
		// to the base class.
		HashMap<String, Object> getStatus = (HashMap<String, Object>)result.get("status");
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(getStatus.get("code").toString()) == 200) {
				if (result.get("data") != null) {// 获取数据
					// A value of 0 matches neither branch below, so nothing happens and polling
					// continues.
					int data = (Integer)result.get("data");// 绑定结果:-1
															// 已失败，0
															// 绑定中，1已成功
					if (data == -1) {// 已失败
						// On failure, stops the countdown, shows an error and closes the screen. A
						// positive value instead chains to the gateway-id request.
						endTime();
						GToast.show(this, R.string.bangding_1);
						isGetHttp = false;
						finish();
					} else if (data > 0) {// 已成功

						endTime();
						isGetHttp = false;
						// 获取绑定成功的网关地址
						getHttpDeviceGid();
					}
				}
			}
		} else if (httpTag[1].equals(tag)) {
			if (Integer.parseInt(getStatus.get("code").toString()) == 200) {
				// A missing gid key does nothing. An empty gid ends the wait and shows the
				// send-result layout.
				if (result.get("gid") != null) {// 获取数据
					gid = (String)result.get("gid");
					if (!TextUtils.isEmpty(gid)) {
						// 获取网关添加的设备地址
						getHttpDeviceList();
					} else {
						GToast.show(this, R.string.bingding_error);
						endTime();
						isGetHttp = false;
						onSendedUIChanged();
					}
				}
			}

		} else if (httpTag[2].equals(tag)) {
			if (Integer.parseInt(getStatus.get("code").toString()) == 200) {
				// A non-empty list counts as bound. Clearing isGetHttp stops the next poll,
				// sendBindAction notifies the main screen, and the dialog closes the screen after
				// 3 s unless the activity is already finishing.
				if (result.get("device_list") != null&&Utils.isNotNull(result.get("device_list"))) {// 获取数据
				ArrayList<HashMap<String, String>> listData =(ArrayList<HashMap<String, String>>) result.get(
							"device_list");
					if (listData != null && listData.size() > 0) {
						
						isGetHttp = false;
						Activity_Main.sendBindAction(babyid, 0);// 发送广播更新界面
						if (!isFinishing()) {
							deviceDialog = new Dialog(BindingDevice.this, R.style.MyDialog_Fullscreen);
							deviceDialog.setContentView(bingdingDialog());
							deviceDialog.show();
						}
					} else {
						GToast.show(this, R.string.bingding_error);
						endTime();
						isGetHttp = false;
						onSendedUIChanged();
					}
				}
			}
		}
		// The base class handling runs after the tag-specific work, for every tag.
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void httpError(String tag) {
		super.httpError(tag);
	}

	/**
	 * 绑定成功Dialog, 3秒后关闭并结束界面
	 * 
	 * @return
	 */
	private View bingdingDialog() {
		// The close is posted on a new Handler and skipped if the activity is already finishing.
		// Result 4001 is the code onActivityResult passes on to this activity's caller.
		View productView = LayoutInflater.from(this).inflate(R.layout.dialog_bingding_device, null);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!BindingDevice.this.isFinishing()) {
					deviceDialog.dismiss();
					BindingDevice.this.setResult(4001);
					Activity_WifiDialog.REQUEST_CAMERA_ADD_OK_STATUS = true;
					finish();
				}
			}
		}, 3000);
		return productView;
	}

	/**
	 * Started by startTime when the BLE path reported success; runs 60 s with 1 s ticks.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// isGetHttp is false once a non-empty device list arrived, and that branch does not
			// cancel the timer. This check keeps a finished countdown from replacing the layout
			// behind the success dialog.
			if (isGetHttp) {
				isGetHttps = false;
				sendingVolumeText.setText(R.string.binding_volume_tiptext5);
				linear_start_time.setVisibility(View.GONE);
				endTime();
				onSendedUIChanged();
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division: 42 500 ms remaining shows "42s".
			LogUtils.e("当前时间:" + millisUntilFinished / 1000);
			tv_volume_sending_time.setText(String.valueOf(millisUntilFinished / 1000) + "s");
		}
	}

	/**
	 * Copies of ssid and pwd, set in onCreate and read by the BLE configuration writes.
	 */
	private String WIFINAME = "";// 要保存的Wifi名称
	private String WIFIPWD = "";// 要保存的Wifi密码

	@InjectView(R.id.tv_open_ble)
	TextView tv_open_ble;// 开启蓝牙

	@InjectView(R.id.tv_open_ble_hint)
	TextView tv_open_ble_hint;// 开启蓝牙的提示

	@InjectView(R.id.tv_volume_sending_time)
	TextView tv_volume_sending_time;// 倒计时显示

	@InjectView(R.id.linear_start_time)
	LinearLayout linear_start_time;// 添加完成界面的时间控件

	/**
	 * Replaced on each startTime call; endTime cancels it and sets it to null.
	 */
	private TimeCount time;// 声波发送完成后的时间计时器
	boolean isOpenBLE = true;// 是否开启了蓝牙
	int musicCount = 0;// 播放声音的次数
	/**
	 * Compared with musicCount after every runnableMusic run. At or above this value, isGetHttps
	 * is cleared and replays stop.
	 */
	int musicMaxCount = 2;// 播放声音的最大次数
	boolean isApiVison = false;// 系统版本是否18以上
	/**
	 * Created only on API 18+, so each use first checks isApiVison or null.
	 */
	MyBluetoothView myBle = null;// 蓝牙发送配置

	/**
	 * Built with new rather than started. The running activity is passed in as mContext and used
	 * to start intents, bind the service and register the receiver.
	 */
	class MyBluetoothView extends BindingDevice{
		

	// 要连接的蓝牙设备名称
	private static final String ADDRESSNAME = "Qiwo Babycare";
	/**
	 * Request code for the enable-Bluetooth prompt. The activity's onActivityResult only reacts to
	 * result code 4001.
	 */
	public static final int REQUEST_ENABLE_BT = 1;
	// 蓝牙适配器
	private BluetoothAdapter btAdapter;
	// BLE管理器
	private BluetoothManager bluetoothManager = null;
	// 搜寻蓝牙所得到的蓝牙队列
	private ArrayList<BluetoothDevice> bluelist = null;
	// 扫描到的蓝牙
	private BluetoothDevice devices = null;
	// 蓝牙通讯类
	private BLEListening blelist = null;
	private boolean ScanState = true;// poll 发送扫描蓝牙的状态
	/**
	 * Guards the one-time ChangeListening on characteristic 2a95.
	 */
	private boolean state = true;
	/**
	 * True while the handler still accepts a handshake or error reply. It is cleared after the
	 * first such reply and set again by Start.
	 */
	private boolean sendstate = true;// 发送成功过停止在发送
	
	 /**
     * 本地服务链接
     */
	public BluetoothLeService mBluetoothLeService;

	/**
	 * 程序上下文
	 */
	Activity mContext;

	public MyBluetoothView(Activity mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.e("Robin", "onPause");
		if (btAdapter != null)
			btAdapter.stopLeScan(myBleStopScan);// 停止搜索
	}

	@Override
	protected void onDestroy() {
		// Stops the outer activity's sound and countdown before unregistering this object's
		// receiver.
		BindingDevice.this.gentone.onStopPlay();

		isGetHttp = false;
		isGetHttps = false;
		BindingDevice.this.endTime();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private void isOpenBLE_Hint() {
		LogUtils.e("蓝牙开始连接", isOpenBLE + "---------isOpenBLE_Hint()---------"
				+ (btAdapter != null && btAdapter.isEnabled()));
		// When init found no LE feature or no adapter, isOpenBLE is false, and the short-circuit
		// keeps btAdapter from being dereferenced.
		if (isOpenBLE && !btAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mContext.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

		}

	}

	// 设置蓝牙适配器
	public void init() {
		LogUtils.e("蓝牙开始连接", "---------init()---------");
		// Binding starts first. mBluetoothLeService stays null until onServiceConnected runs, and
		// both MainConnect and the handler check for that.
		startBindService();
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT)
					.show();
			isOpenBLE = false;
		} else {
			isOpenBLE = true;
		}
		// isOpenBLE is decided in two steps, each with its own toast: a missing LE feature clears
		// it, then a null adapter clears it too.
		bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		btAdapter = bluetoothManager.getAdapter();
		// 判断是否支持蓝牙
		if (btAdapter == null) {
			isOpenBLE = false;
			Toast.makeText(mContext, mContext.getResources().getString(R.string.error_bluetooth_not_supported),
					Toast.LENGTH_SHORT).show();

		}
		// ConnectHandler runs on connectThread's looper, so its sleeps and GATT writes stay off
		// the main thread.
		receiver = new ConnectReceiver(ConnectHandler);
		mContext.registerReceiver(receiver, makeGattUpdateIntentFilter());// 注册蓝牙广播接收者
	}

	public ServiceConnection mServiceConnection = null;

	/**
	 * 绑定蓝牙服务
	 */
	private void startBindService() {
		// The connection object is created once and reused, so later rebinds from MainConnect or
		// the handler use the same callbacks; releaseBle unbinds it.
		if (mServiceConnection == null) {
			mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName componentName, IBinder service) {
					mBluetoothLeService = ((BluetoothLeService.LocalBinder)service).getService();
					// A failed initialize is only logged, and the service reference is kept
					// anyway.
					if (!mBluetoothLeService.initialize()) {

						LogUtils.e("蓝牙开始连接", "Unable to initialize Bluetooth");
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName componentName) {
					mBluetoothLeService = null;
				}
			};
		}

		Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
		mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private BroadcastReceiver receiver;

	private void releaseBle() {
		// Each step is guarded except quitting the thread, which exists from construction. After
		// quit, ConnectHandler processes no more messages.
		if (btAdapter != null)
			btAdapter.stopLeScan(myBleStopScan);// 停止搜索
		if (receiver != null)
			mContext.unregisterReceiver(receiver);
		if (mServiceConnection != null)
			mContext.unbindService(mServiceConnection);
		connectThread.quit();
	}

	// 开始扫描蓝牙设备
	public void Start() {
		if (btAdapter != null) {
			btAdapter.startLeScan(myBleStopScan);
		}

		// Re-arms the reply check so a device found by this new scan gets a fresh configuration
		// write.
		sendstate = true;
	}

	/*
	 * 搜索蓝牙停止蓝牙搜索 BluetoothAdapter.LeScanCallback 必须实现的类
	 */
	BluetoothAdapter.LeScanCallback myBleStopScan = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			// devices keeps the last scanned device, used only for logging. The name check and
			// connect are posted through runOnUiThread.
			devices = device;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.e("蓝牙开始连接", "Qiwo Babycare-----------------蓝牙开始连接LeScanCallback-----------------"
							+ devices);
					if (device == null) {
						return;
					} else if (device.getName() == null || device.getName() == null) {
						return;
					} else {
						// 搜索指定蓝牙
						LogUtils.e("蓝牙开始连接", "Device Name:" + devices.getName());
						LogUtils.e("蓝牙开始连接", "Device Address:" + devices.getAddress());
						// Only an exact match with ADDRESSNAME connects. The scan stops first so
						// later scan results do not connect again.
						if (device.getName().equals(ADDRESSNAME)) {
							LogUtils.e("蓝牙开始连接", device.getName() + "=========" + ADDRESSNAME);

							btAdapter.stopLeScan(myBleStopScan);
							String address = device.getAddress();// 获取设备地址
							MainConnect(address);
						}
					}
				}
			});

		}
	};

	// 连接指定地址的蓝牙设备
	public void MainConnect(String address) {

		LogUtils.e("蓝牙开始连接", address + "_______MainConnect________" + mBluetoothLeService);
		// Without a bound service this call only rebinds and attempts no connect.
		if (mBluetoothLeService != null) {
			boolean result = mBluetoothLeService.connect(address);
			LogUtils.e("蓝牙开始连接", "Connect request result=" + result);
		} else {
			startBindService();
		}
	}

	// 判断是否有在蓝牙设备列表，有返回false
	public boolean CheckBLE(String Address) {
		// Returns true when bluelist is null or lacks Address, and false when any entry has it.
		// The loop keeps going after a match.
		boolean state = true;
		if (bluelist != null) {
			for (int i = 0; i < bluelist.size(); i++) {
				if (bluelist.get(i).getAddress().equals(Address)) {
					state = false;
				}
			}
			return state;
		} else {
			return state;
		}

	}

	/**
	 * Must stay declared above ConnectHandler: field initializers run in order, and ConnectHandler
	 * needs this thread's looper.
	 */
	private HandlerThread connectThread = startConnectThread();

	private HandlerThread startConnectThread() {
		HandlerThread thread = new HandlerThread("BindingDeviceBle");
		thread.start();
		return thread;
	}

	 @SuppressLint("HandlerLeak")
	private Handler ConnectHandler = new Handler(connectThread.getLooper()) {
		public void handleMessage(Message msg) {
			// Dispatches on msg.arg1 values 64 and 110; any other value is ignored.
			switch (msg.arg1) {
			case 64:
				// 服务被发现
				Log.e("", "ACTION_GATT_SERVICES_DISCOVERED");
				// After a 500 ms pause, writes the four bytes below to 2a95 and, only once per
				// instance through state, starts listening on it. Without a bound service it
				// rebinds instead.
				if (mBluetoothLeService != null) {
					blelist = new BLEListening(mBluetoothLeService);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] msgStr = { 0x75, (byte)0xBB, (byte)0xCD, 0x12 };
					if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
							"00002a95-0000-1000-8000-00805f9b34fb", msgStr)) {
						if (state) {
							state = false;
							blelist.ChangeListening("00001892-0000-1000-8000-00805f9b34fb",
									"00002a95-0000-1000-8000-00805f9b34fb");
						}
					}
				} else {
					startBindService();
				}
				break;
			case 110:
				// 返回数据
				if (msg != null) {
					// Spaces are stripped before comparing, so a reply matching the hex of the
					// four bytes written in case 64 starts the configuration, while "FEFA" only
					// shows a Wi-Fi warning toast. Either reply clears sendstate, so repeats are
					// ignored until Start.
					Log.e("Tag", "收到的信息Tag:" + msg.obj.toString());
					if (sendstate) {
						if (msg.obj.toString().replace(" ", "").equals("75BBCD12")) {
							Log.e("", "WIFINAME:" + WIFINAME);
							Log.e("", "WIFIPASS:***");
							Log.e("", "UID:" + Activity_BabyOrDevices.BindingUID);
							Log.e("", "ENTITYID:" + Activity_BabyOrDevices.BindingEntityID);
							sendstate = false;
							// 将wifi名称转换成二进制
							byte[] WIFINAME_btye = BHALD_CommonM.hexStringToBytes(BHALD_CommonM.toHexString(WIFINAME));
							// 将wifi名称分为两段发送
							byte[] WiFiNameBtye = new byte[20];
							byte[] WiFiNameBtye2 = new byte[12];
							WiFiNameBtye = defaultByte(WiFiNameBtye);
							WiFiNameBtye2 = defaultByte(WiFiNameBtye2);
							// The name is converted to hex and back to bytes, then split into
							// zero-filled buffers: range 0–20 goes to 2a92 and 20–length to 2a93.
							// A 25-byte name passes ranges 0–20 and 20–25; a name of 20 bytes or
							// fewer leaves the second buffer all zeros.
							if (WIFINAME_btye.length > 20) {
								WiFiNameBtye = BHALD_CommonM.subBytes(WIFINAME_btye, 0, 20, WiFiNameBtye);
								WiFiNameBtye2 = BHALD_CommonM.subBytes(WIFINAME_btye, 20, WIFINAME_btye.length,
										WiFiNameBtye2);
							} else {
								WiFiNameBtye = BHALD_CommonM.subBytes(WIFINAME_btye, 0, WIFINAME_btye.length,
										WiFiNameBtye);
							}
							// 给蓝牙设备发送WIFI名称
							try {
								// A 500 ms sleep on connectThread separates each write. The order
								// is name part one, name part two, user id, password, baby id.
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							int ConnenctID = DeviceMessage.getInstance().getUid(mContext);
							// ByteBuffer writes big-endian, so uid 258 becomes 00 00 01 02 and is
							// framed as FA 00 00 01 02 FD.
							byte[] tempst = ByteBuffer.allocate(4).putInt(ConnenctID).array();
							// 用户id: FA + 4字节 + FD
							byte[] ID = new byte[] { (byte)0xFA, tempst[0], tempst[1], tempst[2], tempst[3], (byte)0xFD };
							if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
									"00002a92-0000-1000-8000-00805f9b34fb", WiFiNameBtye)) {
								// 发送结果：成功
								Log.e("", "-----------发送用户名第一段成功-------------------");
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
									"00002a93-0000-1000-8000-00805f9b34fb", WiFiNameBtye2)) {
								// 发送结果：成功
								Log.e("", "-----------发送用户名第二段成功-------------------");
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 发送用户id
							if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
									"00002a91-0000-1000-8000-00805f9b34fb", ID)) {
								blelist.ChangeListening("00001892-0000-1000-8000-00805f9b34fb",
										"00002a91-0000-1000-8000-00805f9b34fb");
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 发送密码
							byte[] pwd_byte = BHALD_CommonM.hexStringToBytes(BHALD_CommonM.toHexString(WIFIPWD));
							// The password is sent whole to 2a94, with no split or zero padding,
							// unlike the name.
							if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
									"00002a94-0000-1000-8000-00805f9b34fb", pwd_byte)) {
								blelist.ChangeListening("00001892-0000-1000-8000-00805f9b34fb",
										"00002a94-0000-1000-8000-00805f9b34fb");
								Log.e("", "-----------发送密码成功-------------------");
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// 发送babyid: FB + 4字节 + FE
							int type = BindingDevice.this.babyid;
							byte[] enType = ByteBuffer.allocate(4).putInt(type).array();
							byte[] EntityIDbyte = new byte[] { (byte)0xFB, enType[0], enType[1], enType[2], enType[3],
									(byte)0xFE };

							if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
									"00002a91-0000-1000-8000-00805f9b34fb", EntityIDbyte)) {
								Log.e("", "-----------发送ENTITY_ID成功-------------------");
							}
							// Static flag read by runnableMusic once replays end: true starts the
							// 60 s countdown instead of the result layout.
							isSendMsg = true;
							LogUtils.e("-----------确认蓝牙发送成功11111111111111-------------------:" + isSendMsg);

						} else if (msg.obj.toString().replace(" ", "").equals("FEFA")) {
							sendstate = false;
							Toast.makeText(mContext, "收到您的看宝器回报：wifi连接不上，请检查wifi状态或者重新连接看看", Toast.LENGTH_SHORT)
									.show();
						}
					}

				}
				break;

			}
		}
	};

	private IntentFilter makeGattUpdateIntentFilter() {
		// Lists the connect, disconnect, services-discovered and two data actions. init registers
		// the receiver with this filter, and releaseBle unregisters it.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.qiwo.bhald.action.connect");// 蓝牙连接成功
		intentFilter.addAction("com.qiwo.bhald.action.disconnect");// 蓝牙连接断开
		intentFilter.addAction("com.qiwo.bhald.action.ACTION_GATT_SERVICES_DISCOVERED");// 蓝牙服务被发现
		intentFilter.addAction("com.qiwo.bhald.action.ACTION_DATA_INITIATIVE");
		intentFilter.addAction("com.qiwo.bhald.action.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	public byte[] defaultByte(byte[] bytes) {
		// Zeros the array in place and returns the same reference.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = 0x00;

		}
		return bytes;
	}
}
	
	/**
	 * isGetHttp stays true while waiting for the server and is cleared by success, failure or an
	 * empty gateway result, which stops polling. isGetHttps stays true while sound replays
	 * continue.
	 */
	boolean isGetHttp = true;// 是否请求状态
	boolean isGetHttps = true;// 是否请求播放声音
	/**
	 * The poll delay of 5 s and replay delay of 10 s also serve as the first delays after a resend
	 * tap.
	 */
	int startTime = 5 * 1000;
	int startMusicTime = 10 * 1000;
	Handler handlers = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			if (!isFinishing() && isGetHttp) {
				// Each run asks for the gateway id and reposts itself while isGetHttp holds.
				// Without Wi-Fi it shows a toast and does not repost, which ends the chain.
				if (Utils.isWifiConnected(BindingDevice.this)) {
					setIsNeedLoadPressdialog(false);
					getHttpDeviceGid();// 先获取网关id
					if (isGetHttp) {
						handlers.postDelayed(this, startTime); // 每隔startTime执行
					} else {
						handlers.removeCallbacks(runnable);
					}
				} else {
					GToast.show(BindingDevice.this, R.string.wifi_not_applicable_);
				}
			}
		}
	};

	// 在搜索的过程中会不断的发射声波
	Handler handlerMusic = new Handler();
	Runnable runnableMusic = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			if (!isFinishing()) {
				// Each run either replays the sound and reposts, or, once isGetHttps is false,
				// stops and branches on isSendMsg: true starts the countdown with its hint text,
				// false shows the send-result layout.
				if (Utils.isWifiConnected(BindingDevice.this)) {
					if (isGetHttps) {
						sendDeviceData();
						handlerMusic.postDelayed(this, startMusicTime); // 每隔startMusicTime执行
					} else {
						handlerMusic.removeCallbacks(runnableMusic);
						LogUtils.e("-----------确认蓝牙发送成功222222222-------------------:" + isSendMsg);
						if (isSendMsg) {// 如果蓝牙这边显送成功则就开始倒计时
							startTime();
							linear_start_time.setVisibility(View.VISIBLE);
							sendingVolumeText.setText(R.string.send_time_hint);
						} else {// 如果蓝牙这边发送失败，则显示发送结果界面
							onSendedUIChanged();
						}

					}
				} else {
					GToast.show(BindingDevice.this, R.string.wifi_not_applicable_);
				}
			}

			// Counted on every run, even without Wi-Fi or while finishing. Reaching musicMaxCount
			// clears isGetHttps, so the following run, if any, takes the stop branch.
			musicCount++;
			if (musicCount >= musicMaxCount) {
				isGetHttps = false;
			}
		}
	};

	// 开始计时
	private void startTime() {

		// Each call creates and starts a fresh 60 s TimeCount, stored in time so endTime can
		// cancel it.
		time = new TimeCount(ALLTIME, INTERVAL);

		time.start();
	}

	// 结束进行的计时
	private void endTime() {
		// The null check makes repeated calls do nothing once the timer is gone.
		if (time != null) {
			time.cancel();
			time = null;
		}
	}

	protected BroadcastReceiver myreceiver = null;

	// 注册广播
	public void addIntentFilter() {

		// The receiver unregisters itself on the again-Wi-Fi action and closes this screen.
		myreceiver = new MyBroadcastReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.qiwo.ixtetro.again_wifi_action");// 再来一次，重新连接wifi
		registerReceiver(myreceiver, intentfilter);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.qiwo.ixtetro.again_wifi_action")) {
				if (myreceiver != null) {
					unregisterReceiver(myreceiver);
				}
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns 4001 has the same code passed on to this activity's own
		// caller, and this screen closes.
		if (resultCode == 4001) {
			this.setResult(4001);
			BindingDevice.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
