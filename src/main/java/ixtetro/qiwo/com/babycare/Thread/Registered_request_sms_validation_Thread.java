/*
 * Requests an SMS validation code for a mobile number. The constructor builds {"mobile_number":
 * phone}. Then run sends it through CommonM and hands the raw result to the caller's Handler, with
 * the caller's type in arg1.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

public class Registered_request_sms_validation_Thread implements Runnable {
	private static final String Tag = "Registered_request_sms_validation_Thread";
	private Handler handler;
	private String StrJson = "";
	private int type = 0;

	public Registered_request_sms_validation_Thread(String phone, Handler handler, int type) {
		Log.i("Tag", "Registered_request_sms_validation_Thread");
		this.handler = handler;
		this.type = type;
		JSONObject json = new JSONObject();
		try {
			json.put("mobile_number", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson = json.toString();
	}

	public void run() {
		Looper.prepare();
		Message mess = new Message();
		mess.arg1 = type;
		// The result is forwarded whether or not the request succeeded, so the handler must check
		// obj itself.
		mess.obj = CommonM.Registered_request_sms_validation_Thread(StrJson);
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}
}
