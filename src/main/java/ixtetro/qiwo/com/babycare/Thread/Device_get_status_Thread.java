/*
 * Queries status for a given gid: the constructor packs uid, gid and token into JSON, and run()
 * sends it with CommonM.device_getstatus and delivers the result in obj with arg1 set to 601.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public/*设备获取状态*/ class Device_get_status_Thread implements Runnable {

	private String StrJson = "";
	private Handler handler;

	public Device_get_status_Thread(String gid, Handler handler,Context mContext) {
		super();
		String token=DeviceMessage.getInstance().getToken(mContext);
		String uid=String.valueOf(DeviceMessage.getInstance().getUid(mContext));
		this.handler = handler;
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("gid", gid);
			json.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Serialised even after a JSONException, so the body then carries only the keys put before
		// the failure.
		StrJson = json.toString();
	}
	
	@Override
	public void run() {
		Looper.prepare();
		Message mess = new Message();
		mess.obj = CommonM.device_getstatus(StrJson);
		mess.arg1 = 601;
		handler.sendMessage(mess);
		// The looper is quit first, so loop() returns and run() ends.
		Looper.myLooper().quit();
		Looper.loop();
	}
}
