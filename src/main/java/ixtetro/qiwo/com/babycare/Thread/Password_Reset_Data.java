/*
 * Runnable that submits a password reset and reports the outcome to a Handler. The reset carries a
 * prefixed phone number, the new password and a verification code. Status code 1213 in the reply
 * sends an empty message with type_yes. Any other code sends type_no with that code in arg1, so
 * the caller can show it.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

public class Password_Reset_Data implements Runnable {

	String StrJson;
	Handler handler;
	private static final String USER_NAME = "username";
	private static final String NEW_PASSWORD = "new_password";
	private static final String CODE = "code";
	int type_yes;
	int type_no;

	public Password_Reset_Data(String number, String new_password, String code,
			Handler handler, int type_yes, int type_no) {
		this.handler = handler;
		this.type_yes = type_yes;
		this.type_no = type_no;
		try {
			JSONObject json = new JSONObject();
			json.put(USER_NAME, "+86" + number);
			json.put(NEW_PASSWORD, new_password);
			json.put(CODE, code);
			// If building the JSON throws, StrJson stays null.
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		Looper.prepare();
		try {
			String data = CommonM.Reset_Password_Data(StrJson);
			JSONObject json = new JSONObject(data);
			JSONObject status = json.getJSONObject("status");
			int code = status.getInt("code");
			if (code == 1213) {
				handler.sendEmptyMessage(type_yes);
			} else {
				Message message = new Message();
				message.arg1 = code;
				message.what = type_no;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Looper.myLooper().quit();
		Looper.loop();
	}
}
