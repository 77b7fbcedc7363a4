/*
 * Submits a new-user registration built from the password, username, SMS code, redirect URL and
 * account type. The constructor serializes these fields once. Then run sends the body through
 * CommonM on the worker thread and posts the raw result to the caller's Handler, tagged with the
 * int type.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

public class Registered_add_user_Thread implements Runnable {
	private static final String Tag = "Registered_add_user_Thread";
	private Handler handler;
	private int type = 0;
	private String StrJson = "";

	public Registered_add_user_Thread(String password, String username, String sms_code,
			String redirect_url, String userType, int type, Handler handler) {
		Log.i("Tag", "Registered_add_user_Thread");
		this.type = type;
		this.handler = handler;
		JSONObject json = new JSONObject();
		try {
			// The userType string is sent under "type". The int type field is never sent; it only
			// tags the reply message's arg1.
			json.put("type", userType);
			json.put("password", password);
			json.put("username", username);
			json.put("sms_code", sms_code);
			json.put("redirect_url", redirect_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson = json.toString();
	}

	public void run() {
		Looper.prepare();
		Message mess = new Message();
		mess.arg1 = type;
		// The message's what is left at 0, so the handler has to tell replies apart by arg1.
		mess.obj = CommonM.Registered_add_user_Thread(StrJson);
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}
}
