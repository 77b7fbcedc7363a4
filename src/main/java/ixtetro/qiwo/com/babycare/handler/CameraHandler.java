/*
 * Turns camera connection and command status messages into toasts and options-menu refreshes on an
 * Activity, and reconnects the camera when a timeout message arrives. The constructor fixes the
 * activity, camera, device UID and device account that the handler uses. setmIsListening records
 * whether audio listening should resume after that reconnect. A static helper builds timestamped
 * snapshot file names.
 */
package ixtetro.qiwo.com.babycare.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.util.AVIOCTRLDEFs;
import ixtetro.qiwo.com.babycare.util.DeviceInfo;
import ixtetro.qiwo.com.babycare.util.MyCamera;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.util.Calendar;

/**
 * 摄像机操作处理类
 * 包括所对摄像机的底层操作处理和界面的上层处理
 */
public class CameraHandler {
	private static final String Tag = "CameraHandler";
	
	/**
	 * Last status text shown, taken from string resources; the timeout, snapshot and 809 cases
	 * leave it unchanged.
	 */
	private String mConnStatus = "";

	/**
	 * Channel checked for connection state and stopped or restarted on reconnect; nothing shown
	 * here changes it from 0.
	 */
	private int mSelectedChannel = 0;
	private String mDevUID = "";
	private DeviceInfo mDevice = null;
	private boolean mIsListening = false;
	
	private Activity context = null;
	private MyCamera mCamera = null;
	public static final int STS_SNAPSHOT_SCANED						= 98;
	public static final int STS_CHANGE_CHANNEL_STREAMINFO			= 99;
	
	public CameraHandler(Activity activity, MyCamera myCamera, String devUid, DeviceInfo device){
		Log.e("Tag", "CameraHandler");
		context = activity;
		mCamera = myCamera;
		mDevUID = devUid;
		mDevice = device;
	}

	@SuppressLint("HandlerLeak")
	public Handler handlers = new Handler(){
		public void handleMessage(Message msg) {
			// getInt yields 0 when the message carries no such key; only the connected case
			// compares this value.
			int avChannel = msg.getData().getInt("avChannel");
			St_SInfo stSInfo = new St_SInfo();
			IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), stSInfo);
			switch (msg.what) {
			case 1:
				// 连接中
				if (!mCamera.isSessionConnected() || !mCamera.isChannelConnected(mSelectedChannel)) {
					mConnStatus = context.getText(R.string.connstus_connecting).toString();
					Toast.makeText(context, mConnStatus, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// 已连接
				if (mCamera.isSessionConnected() && avChannel == mSelectedChannel && mCamera.isChannelConnected(mSelectedChannel)) {
					mConnStatus = context.getText(R.string.connstus_connected).toString();
					Toast.makeText(context, mConnStatus, Toast.LENGTH_SHORT).show();
					context.invalidateOptionsMenu();
				}
				break;
			case 3:
				// 已断开
				mConnStatus = context.getText(R.string.connstus_disconnect).toString();
				Toast.makeText(context, mConnStatus, Toast.LENGTH_SHORT).show();
				context.invalidateOptionsMenu();
				break;
			case 4:
				// 未知设备
				mConnStatus = context.getText(R.string.connstus_unknown_device).toString();
				Toast.makeText(context, mConnStatus, Toast.LENGTH_SHORT).show();
				context.invalidateOptionsMenu();
				break;
			case 5:
				// 密码错误
				mConnStatus = context.getText(R.string.connstus_wrong_password).toString();
				Toast.makeText(context, mConnStatus, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// 连接超时，重新连接
				Toast.makeText(context, "CONNECTION_STATE_TIMEOUT", Toast.LENGTH_SHORT).show();
				// Reconnect tears down speaking, listening, video, channel and session, then
				// connects by UID. It starts channel 0 with the device's view account and
				// password, shows video and sends an IO control request. Listening restarts only
				// if setmIsListening(true) was called.
				if (mCamera != null) {
					mCamera.stopSpeaking(mSelectedChannel);
					mCamera.stopListening(mSelectedChannel);
					mCamera.stopShow(mSelectedChannel);
					mCamera.stop(mSelectedChannel);
					mCamera.disconnect();
					mCamera.connect(mDevUID);
					mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
					mCamera.startShow(mSelectedChannel, true, true);
					mCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
					if (mIsListening) {
						mCamera.startListening(mSelectedChannel, false);
					}
				}
				break;
			case 8:
				// 连接失败
				mConnStatus = context.getText(R.string.connstus_connection_failed).toString();
				Toast.makeText(context, mConnStatus, Toast.LENGTH_SHORT).show();
				context.invalidateOptionsMenu();
				break;
			case STS_SNAPSHOT_SCANED:
				Toast.makeText(context, context.getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
				break;
			case 809:
				Toast.makeText(context, "IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP", Toast.LENGTH_SHORT).show();
				context.invalidateOptionsMenu();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 是否监听
	 * @param mIsListening
	 */
	public void setmIsListening(boolean mIsListening) {
		this.mIsListening = mIsListening;
	}
	/**
	 * 获取系统时间并根据返回获取时间定义文件名
	 * @return
	 */
	public static String getFileNameWithTime() {
		Calendar c = Calendar.getInstance();

		int mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1.
		int mMonth = c.get(Calendar.MONTH)+1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);

		StringBuffer sb = new StringBuffer();
		sb.append("IMG_").append(mYear);
		// Each field below 10 gets a leading zero so the name has a fixed width; month 3, day 5
		// and time 9:07:04 give IMG_, the four-digit year, then 0305_090704.jpg.
		if (mMonth < 10) {
			sb.append('0');
		}
		sb.append(mMonth);

		if (mDay < 10) {
			sb.append('0');
		}
		sb.append(mDay).append('_');

		if (mHour < 10) {
			sb.append('0');
		}
		sb.append(mHour);

		if (mMinute < 10) {
			sb.append('0');
		}
		sb.append(mMinute);
		if (mSec < 10) {
			sb.append('0');
		}
		sb.append(mSec);

		sb.append(".jpg");

		return sb.toString();
	}
}
