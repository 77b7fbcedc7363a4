/*
 * Runnable that changes the stored user's password. The constructor reads the saved username and
 * current password from DeviceMessage and packs them with the new password into JSON. run sends
 * that JSON and maps the reply to what 1 or what 2 on the Handler.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Password_Update_Data implements Runnable {

	String StrJson;
	Handler handler;
	private static final String USER_NAME = "username";
	private static final String OLD_PASSWORD = "old_password";
	private static final String NEW_PASSWORD = "new_password";
	Context mContext;

	public Password_Update_Data(String new_password, Context context,
			Handler handler) {
		super();
		this.mContext = context;
		this.handler = handler;
		// Both stored values are read here at construction, so a later change to them is not seen
		// by run.
		String user_name = DeviceMessage.getInstance().getUserName(mContext);
		String old_password = DeviceMessage.getInstance().getPassword(mContext);
		try {
			JSONObject json = new JSONObject();
			json.put(USER_NAME, "+86" + user_name);
			json.put(OLD_PASSWORD, old_password);
			json.put(NEW_PASSWORD, new_password);
			StrJson = json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		try {
			String data = CommonM.Update_Password(StrJson);

			JSONObject json = new JSONObject(data);
			JSONObject status = json.getJSONObject("status");
			int code = status.getInt("code");
			// Only code 1213 gives what 1, and every other code gives 2.
			if (code == 1213) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply also reports 2, so the caller sees it as an ordinary failure.
			handler.sendEmptyMessage(2);
		}
		Looper.myLooper().quit();
		Looper.loop();
	}

}
