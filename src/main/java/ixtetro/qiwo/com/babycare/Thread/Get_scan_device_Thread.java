/*
 * Polls the server every five seconds for devices found by a gateway and sends each raw reply to
 * the Handler, with the caller's type in arg1. Both constructors read the uid and token from
 * "b_user". One takes the gid from the caller as a string; the other reads it as an int from the
 * "geteway_id" preference. Polling runs until the static state flag turns false. Building any
 * instance sets the flag back to true, and the flag is shared by all instances.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 扫描设备
 */
public class Get_scan_device_Thread implements Runnable {
	private static final String Tag = "Get_scan_device_Thread";
	private int type;
	private String StrJson;
	private Handler handler;
	/**
	 * Stop switch for polling. Setting it to false ends run() for every running instance once the
	 * current round finishes.
	 */
	public static boolean state=true;
	public Get_scan_device_Thread(Handler handler, Context context, int type,String gid) {
		Log.e("", "Tag:Get_scan_device_Thread");
		this.handler = handler;
		this.type = type;
		SharedPreferences sp = context.getSharedPreferences("b_user",
				Context.MODE_PRIVATE);
		int id = sp.getInt("b_uid", 0);
		String token = sp.getString("b_token", null);

		JSONObject json = new JSONObject();
		try {
			json.put("uid", id);
			json.put("token", token);
			json.put("gid", gid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StrJson = json.toString();
		state=true;
	}
	public Get_scan_device_Thread(Handler handler, Context context, int type) {
		Log.e("", "Tag:Get_scan_device_Thread");
		this.handler = handler;
		this.type = type;
		SharedPreferences sp = context.getSharedPreferences("b_user",
				Context.MODE_PRIVATE);
		int id = sp.getInt("b_uid", 0);
		String token = sp.getString("b_token", null);
		// Defaults to 0 when no gateway id has been stored, and the request is still sent.
		int gid = sp.getInt("geteway_id", 0);

		JSONObject json = new JSONObject();
		try {
			json.put("uid", id);
			json.put("token", token);
			json.put("gid", gid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StrJson = json.toString();
		state=true;
	}

	@Override
	public void run() {
		Looper.prepare();
		// The flag is checked only between rounds, so after it is cleared, the round in progress
		// still finishes, including its five-second sleep.
		while(state){
			Message mes = new Message();
			mes.arg1 = type;
			mes.obj = CommonM.get_scan_device_Thread(StrJson);
			Log.e("", "Get_scan_device_Thread return:" + mes.obj);
			handler.sendMessage(mes);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// An interrupt only cuts the current sleep short; polling continues while state is
				// true.
				e.printStackTrace();
			}
		}

		// Once the loop ends, the looper is quit so Looper.loop() returns at once.
		Looper.myLooper().quit();
		Looper.loop();
	}

}
