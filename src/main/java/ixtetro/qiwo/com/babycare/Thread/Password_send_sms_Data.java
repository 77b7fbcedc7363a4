/*
 * Runnable that asks the server to send a verification SMS to a phone number. The number gets the
 * "+86" prefix and goes as the mobile_number field of a JSON string.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

public class Password_send_sms_Data implements Runnable {

	private static final String Number = "mobile_number";
	Handler handler;
	Context mContext;
	String StrJson;
	int type;

	public Password_send_sms_Data(String number) {
		try {
			JSONObject json = new JSONObject();
			json.put(Number, "+86" + number);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		Looper.prepare();
		try {
			String StrData = CommonM.Send_SMS_Data(StrJson);
			JSONObject jObject = new JSONObject(StrData);
			JSONObject objectStatus = jObject.getJSONObject("status");
			// getInt throws JSONException when status has no numeric code, which is caught and
			// only logged.
			objectStatus.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Looper.myLooper().quit();
		Looper.loop();
	}
}
