/*
 * Looks up the gateway id for a given entity and forwards the raw reply to the Handler, with the
 * caller's type in arg1. The constructor takes the uid and token from the "b_user" preferences and
 * the entity id from the caller. run() posts the JSON body via CommonM on this worker thread.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取网关id
 */
public class Get_gid_by_entity_id_Thread implements Runnable {
	private static final String Tag = "Get_gid_by_entity_id_Thread";
	private String StrJson;
	private Handler handler;
	private int type;

	public Get_gid_by_entity_id_Thread(Handler handler, int Entity_id,
			Context context, int type) {
		Log.i("Tag", "Get_gid_by_entity_id_Thread");
		this.handler = handler;
		this.type = type;
		SharedPreferences sp = context.getSharedPreferences("b_user",
				Context.MODE_PRIVATE);
		// When no user is stored, the uid is 0 and the token is null. The null token makes
		// JSONObject.put leave the "token" key out.
		int uid = sp.getInt("b_uid", 0);
		String Token = sp.getString("b_token", null);
		JSONObject json = new JSONObject();
		try {
			json.put("token", Token);
			json.put("uid", uid);
			json.put("entity_id", Entity_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson = json.toString();
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mes = new Message();
		mes.arg1 = type;
		mes.obj = CommonM.get_gid_by_entity_id_Thread(StrJson);
		handler.sendMessage(mes);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
