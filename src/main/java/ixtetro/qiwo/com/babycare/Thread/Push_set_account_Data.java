/*
 * Registers this device's push channel with the server. The constructor builds a JSON body from
 * the stored token and uid, the push channel and user ids, and the fixed platform name "android".
 * Then run posts that body through CommonM and parses the reply. Nothing is returned to the
 * caller: the reply and whether its status code was 200 are only printed to standard output.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Looper;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Push_set_account_Data implements Runnable {
	Context mContext;
	String StrJson;
	private static final String TOKEN = "token";
	private static final String UID = "uid";
	private static final String PUSH_ID = "push_id";
	private static final String PLAT = "plat";
	public Push_set_account_Data(String channelId, String userId, Context mContext) {
		this.mContext = mContext;
		try {
			JSONObject json = new JSONObject();
			json.put(TOKEN, DeviceMessage.getInstance().getToken(mContext));
			json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
			// Both ids share one field, joined by a colon: channel "c1" and user "u2" are sent as
			// "c1:u2".
			json.put(PUSH_ID, channelId + ":" + userId);
			json.put(PLAT, "android");
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		// A looper is prepared and then looped at the end; it is quit first, so the loop returns
		// and this thread ends after the request.
		Looper.prepare();
			try {
				JSONObject jObject = new JSONObject(CommonM.set_push_account_data(StrJson));
				System.out.println("*****************"+jObject.toString());
				// Only the nested status.code is checked. A reply that is not JSON, or has no
				// status object, throws JSONException, which is caught below, so neither line is
				// printed.
				if (jObject.getJSONObject("status").getInt("code") == 200) {// 成功
					System.out.println("百度推送发送channelId成功");
				}else{
					System.out.println("百度推送发送channelId失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		Looper.myLooper().quit();
		Looper.loop();
	}
}
