/*
 * Requests the family circle's pending applications on a background thread and hands the unparsed
 * CommonM reply to the caller's Handler. The constructor builds a JSON body with the token, the
 * uid and an entity_id that is always 0. run() sends it and puts the caller's type in arg1, so the
 * handler can tell which caller the reply belongs to.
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
 * 家人圈中获取待处理的申请列表
 */
public class Family_circle_Get_deal_apply_Thread implements Runnable {
	private static final String Tag = "Family_circle_Get_deal_apply_Thread";
	private Handler handler = null;
	private String StrJson = "";
	private static final String PARAMETOKEN = "token";
	private static final String PARAMEUID = "uid";
	private static final String PARAMEENTITY_ID = "entity_id";
	private int type;

	public Family_circle_Get_deal_apply_Thread(Handler handler, String token, int uid, int type) {
		Log.i("Tag", "Family_circle_Get_deal_apply_Thread");
		this.handler = handler;
		this.type = type;
		try {
			JSONObject json = new JSONObject();
			json.put(PARAMETOKEN, token);
			json.put(PARAMEUID, uid);
			json.put(PARAMEENTITY_ID, 0);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mess = new Message();
		// obj holds whatever CommonM returns, unparsed; what stays 0.
		mess.obj = CommonM.Family_circle_Get_deal_apply_Thread(StrJson);
		mess.arg1 = type;
		handler.sendMessage(mess);
		Looper.myLooper().quit();
	}

}
