/*
 * Requests the gateway list for the logged-in user and forwards the raw reply to the Handler, with
 * the caller's type in arg1. The uid and token are read directly from the "b_user" preferences
 * when the object is built.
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
 * 发送消息获取网关列表 
 */
public class Gateway_status_Thread implements Runnable {
	private static final String Tag = "Gateway_status_Thread";
	
	private String StrJSON;
	private Handler handler;
	private int type;

	public Gateway_status_Thread(Handler handler, int tyte, Context context) {
		Log.i("Tag", "Tag:Gateway_status_Thread");
		type = tyte;
		this.handler = handler;

		SharedPreferences sp = context.getSharedPreferences("b_user",
				Context.MODE_PRIVATE);
		// When no user is stored, the defaults are uid 0 and a null token, and the request is
		// still sent. JSONObject.put with a null value removes the key, so "token" is then absent
		// from the body.
		int uid = sp.getInt("b_uid", 0);
		String token = sp.getString("b_token", null);
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJSON = json.toString();
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mes = new Message();
		mes.arg1 = type;
		mes.obj = CommonM.gateway_status_Thread(StrJSON);
		handler.sendMessage(mes);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
