/*
 * Asks for the password of the Wi-Fi network named in the "wifi_name" extra and tries to join it
 * on a worker thread. On success it hands the SSID, the saved key and the baby id to
 * BindingDevice. connectWifi reports to mHandler with what 1 or 0, and after a 2-second pause the
 * screen either starts binding for a result or closes. A saved key other than "NULL" is filled in
 * and tried as soon as the screen opens. The binding outcome is passed back to the caller as
 * result 4001, and the screen finishes.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.util.EditShowPassword;
import ixtetro.qiwo.com.babycare.util.WifiPreSharedKey;
import ixtetro.qiwo.com.babycare.util.WifiUtils;

public class Activity_WifiDialog extends BaseActivity implements View.OnClickListener {
	public static final String WIFINAME = "wifi_name";
	public static final String WIFIPASSWORD = "wifi_password";
	public static final String WIFIADDRESS = "wifi_address";
	/**
	 * Being public and static, it can be set from outside. onCreate clears it, and
	 * onActivityResult treats true as a successful bind.
	 */
	public static boolean REQUEST_CAMERA_ADD_OK_STATUS = false;
	private LinearLayout wifi_layout;
	private LinearLayout wifi_input;
	private LinearLayout wifi_confirm;
	private Button wifi_create;
	private Button wifi_cancel;
	private TextView wifi_name;
	private EditText wifi_edit;
	private ImageView wifi_eyeimage;

	private String WifiName;
	private WifiUtils wifiUtil;

	private TextView mWifiConnectStatus;
	private ProgressBar mWifiProgress;
	private int babyid;

	/**
	 * Created on the main thread during construction, so its UI updates run there even though
	 * connectWifi sends from a worker thread. what 0 means the join failed and 1 that it
	 * succeeded.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				// 验证密码失败，需要重新输入密码！
				onWifiConnectedUiChanged(false);
				// Handler.postDelayed keeps the result text visible for 2000 ms before the screen
				// closes.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
				break;
			case 1:
				// 验证密码成功.跳转到绑定界面
				onWifiConnectedUiChanged(true);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent binddevice = new Intent();
						binddevice.setClass(Activity_WifiDialog.this, BindingDevice.class);
						binddevice.putExtra("wifi_ssid", WifiName);
						// The key is read back from the store, where connectWifi saved the typed
						// password just before sending 1.
						binddevice.putExtra("wifi_pwd", WifiPreSharedKey.getWifiKeyBySSID(WifiName));
						binddevice.putExtra("babyid", babyid);
						// Request code 4000. The outcome comes back through onActivityResult,
						// which passes 4001 on to the caller.
						startActivityForResult(binddevice, 4000);
					}
				}, 2000);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_dialog);
		WifiName = getIntent().getStringExtra(WIFINAME);
		REQUEST_CAMERA_ADD_OK_STATUS = false;
		// Defaults to 0 when the caller passes no "babyid".
		babyid = getIntent().getIntExtra("babyid", 0);
		wifi_layout = (LinearLayout) findViewById(R.id.wifi_layout);
		wifi_input = (LinearLayout) findViewById(R.id.login_user_layout);
		wifi_confirm = (LinearLayout) findViewById(R.id.linear_confrim);
		mWifiConnectStatus = (TextView) findViewById(R.id.wifi_connect_status);
		mWifiProgress = (ProgressBar) findViewById(R.id.wifi_connect_progress);
		wifi_create = (Button) findViewById(R.id.wifi_create);
		wifi_cancel = (Button) findViewById(R.id.wifi_cancel);
		wifi_name = (TextView) findViewById(R.id.wifi_name);
		wifi_edit = (EditText) findViewById(R.id.wifi_edit);
		wifi_eyeimage = (ImageView) findViewById(R.id.wifi_eyeimage);
		wifi_name.setText(WifiName);
		wifi_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(Activity_WifiDialog.this, "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
		});
		wifi_cancel.setOnClickListener(this);
		wifi_layout.setOnClickListener(this);
		wifi_create.setOnClickListener(this);
		EditShowPassword editshow = new EditShowPassword(wifi_eyeimage, wifi_edit);
		editshow.EditShowPasswordStart();
		wifiUtil = new WifiUtils(this);
		String pwd = WifiPreSharedKey.getWifiKeyBySSID(WifiName);
		LogUtils.d("wifi", "get wifypreshared key:" + pwd);
		// connectWifi stores the string "NULL" after a failed join. Only a key other than that is
		// filled in and tried at once, without a tap.
		if (!"NULL".equals(pwd)) {
			wifi_edit.setText(pwd);
			onWifiConnectingUiChanged();
			connectWifi();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the outer layout or cancel closes the screen. Create starts a join with whatever
		// is in the password field.
		switch (v.getId()) {
		case R.id.wifi_layout:
		case R.id.wifi_cancel:
			finish();
			break;
		case R.id.wifi_create:
			String pwd = wifi_edit.getText().toString().trim();
			// 验证wifi密码
			onWifiConnectingUiChanged();
			connectWifi();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {

	}

	/**
	 * The confirm buttons are removed from the layout (GONE), while the input row is only hidden
	 * (INVISIBLE), so the dialog keeps that row's height.
	 */
	private void onWifiConnectingUiChanged() {
		wifi_confirm.setVisibility(View.GONE);
		wifi_input.setVisibility(View.INVISIBLE);
		mWifiProgress.setVisibility(View.VISIBLE);
		mWifiConnectStatus.setText("Connecting...");
		mWifiConnectStatus.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the spinner is hidden. The input and confirm rows stay hidden in both outcomes, since
	 * the screen closes or moves on afterwards.
	 */
	private void onWifiConnectedUiChanged(boolean connected) {
		mWifiProgress.setVisibility(View.GONE);
		if (connected) {
			mWifiConnectStatus.setText("连接Wifi成功!");
		} else {
			mWifiConnectStatus.setText("连接Wifi失败，请检查密码是否正确！");
		}

	}

	/**
	 * 处理绑定界面返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("----------Activity_WifiDialog----------" + resultCode);
		// The static flag (cleared in onCreate) lets another screen report a successful bind even
		// when the result code is not 4001.
		if (REQUEST_CAMERA_ADD_OK_STATUS || resultCode == 4001) {
			// 需要将绑定状态返回给之前的界面
			setResult(4001);
		}
		// Closes for any result, so returning from binding always ends this dialog too.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on a new thread and reports through mHandler. Any existing configuration for the SSID
	 * is removed first, so the new one carries the typed password. The returned network id is then
	 * joined. On failure the key is saved as "NULL" and the configuration is removed again.
	 */
	private void connectWifi() {
		new Thread() {
			public void run() {
				super.run();
				// 连接wifi操作
				String pwd = wifi_edit.getText().toString();

				// -1 is taken to mean there is no saved configuration for this SSID.
				int NetworkId = wifiUtil.IsConfiguration(WifiName);
				if (NetworkId != -1) {
					wifiUtil.removeWifiConfig(NetworkId);
				}

				NetworkId = wifiUtil.addWifiConfig(wifiUtil.getScanResults(), WifiName, pwd);

				LogUtils.d("wifi", "get connect wifi networkId:" + NetworkId);
				// 验证连接该Wifi密码是否正确
				boolean isPwdRight = wifiUtil.connectWifi(NetworkId);
				if (isPwdRight) {
					// 1.保存Wifi密码
					WifiPreSharedKey.saveWifiKeyBySSID(WifiName, pwd);
					// 跳转到绑定界面
					mHandler.sendEmptyMessage(1);
				} else {
					WifiPreSharedKey.saveWifiKeyBySSID(WifiName, "NULL");
					wifiUtil.removeWifiConfig(NetworkId);
					mHandler.sendEmptyMessage(0);
				}

			};
		}.start();
	}
}
