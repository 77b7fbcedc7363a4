/*
 * Deletes one status record by key on the server and reports the outcome to a Handler. The
 * constructor builds the body from the stored token and uid plus the key. Then run sends it
 * through CommonM and posts a success or failure message. The list position is carried through so
 * the handler knows which row the result is for.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Status_Delete_Data implements Runnable {
	Handler mHandler;
	String StrJson;
	int position;
	private static final String TOKEN = "token";
	private static final String UID = "uid";
	private static final String KEY = "key";

	HttpParams httpParams;
	List<NameValuePair> p;

	/**
	 * The position is not sent to the server. It is only echoed back in the success message so the
	 * caller can remove that row.
	 */
	public Status_Delete_Data(String key, Handler handler, Context mContext, int position) {
		mHandler = handler;
		this.position = position;
		try {
			JSONObject json = new JSONObject();
			json.put(TOKEN, DeviceMessage.getInstance().getToken(mContext));
			json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
			json.put(KEY, key);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		try {
			JSONObject jObject = new JSONObject(CommonM.Delete_Status_Data(StrJson));
			// Success is what 57 with arg1 set to the position. Any other status code, or a reply
			// that fails to parse, sends the empty message 56 instead, so the handler always gets
			// one of the two.
			if (jObject.getJSONObject("status").getInt("code") == 200) {// 成功
				Message message = new Message();
				message.arg1 = position;
				message.what = 57;
				mHandler.sendMessage(message);
			} else {
				mHandler.sendEmptyMessage(56);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(56);
		}
	}

}
