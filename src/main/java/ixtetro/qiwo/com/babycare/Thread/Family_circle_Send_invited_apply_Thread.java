/*
 * Sends an invitation to follow an entity to a phone number and forwards the server's raw reply to
 * the Handler. The constructor builds the JSON body, and run() posts it through CommonM on the
 * worker thread.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭圈中邀请关注的接口
 */
public class Family_circle_Send_invited_apply_Thread implements Runnable {
	private static final String Tag = "Family_circle_Send_invited_apply_Thread";
	private Handler handler;
	private String StrJson;

	public Family_circle_Send_invited_apply_Thread(Handler handler, int uid,
			String token, String num_phone, int entityId) {
		Log.i("", "Family_circle_Send_invited_apply_Thread");
		this.handler = handler;
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
			// Spaces are stripped, so "12 34 56" is sent as "123456". A null number throws
			// NullPointerException here.
			json.put("num_phone", num_phone.replace(" ", ""));
			json.put("entity_id", entityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson = json.toString();
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mess = new Message();

		// what and arg1 both stay 0, so the handler cannot tell this reply apart by those fields.
		mess.obj = CommonM.Family_circle_Send_invited_apply_Thread(StrJson);
	    handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
