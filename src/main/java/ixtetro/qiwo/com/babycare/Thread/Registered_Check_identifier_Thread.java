/*
 * Asks the server about a phone identifier off the UI thread. The constructor wraps the phone as
 * {"identifier": phone}. Then run passes that to CommonM and forwards whatever comes back,
 * unparsed, to the caller's Handler.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

public class Registered_Check_identifier_Thread implements Runnable {
	private static final String Tag = "Registered_Check_identifier_Thread";
	private Handler handler;
	private int type = 0;
	private String StrJson = "";
	
	public Registered_Check_identifier_Thread(String phone, Handler handler, int type) {
		Log.i("Tag", "Registered_Check_identifier_Thread");
		this.type = type;
		this.handler = handler;
		JSONObject json = new JSONObject();
		try {
			json.put("identifier", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson = json.toString();
	}

	public void run() {
		Looper.prepare();
		// The message's what stays 0. arg1 echoes the caller's type so a shared handler can tell
		// this reply apart, and obj holds CommonM's raw result for the handler to interpret.
		Message mess = new Message();
		mess.arg1 = type;
		mess.obj = CommonM.Registered_Check_identifier_Thread(StrJson);
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();

	}
}
