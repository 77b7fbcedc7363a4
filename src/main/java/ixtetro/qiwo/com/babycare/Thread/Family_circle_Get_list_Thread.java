/*
 * Fetches the family circle list for a given uid and token on a background thread and forwards the
 * unparsed CommonM reply to the Handler. The message carries what = 1 and the caller's type in
 * arg1.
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
 * 家人圈中获取用户的id
 */
public class Family_circle_Get_list_Thread implements Runnable {
	private static final String Tag = "Family_circle_Get_list_Thread";
	private String StrJson;
	private Handler handler;
	private int type;

	public Family_circle_Get_list_Thread(Handler handler, int Uid, String Token,
			int type) {
		Log.i("Tag", "Family_circle_Get_list_Thread");
		this.handler = handler;
		this.type = type;
		JSONObject Json = new JSONObject();
		try {
			Json.put("uid", Uid);
			Json.put("token", Token);
			StrJson = Json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Looper.prepare();


		Message mes = new Message();
		mes.arg1 = type;
		mes.what = 1;
		// The CommonM call blocks this thread until it returns, and only then is the message sent.
		mes.obj = CommonM.Family_circle_Get_list_Thread(StrJson);
		handler.sendMessage(mes);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
