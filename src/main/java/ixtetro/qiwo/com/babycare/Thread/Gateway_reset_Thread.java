/*
 * Asks the server to unbind a gateway from an entity and returns the raw reply to the Handler. The
 * constructor reads the uid and token from DeviceMessage and builds the JSON body with the
 * caller's entity_id. run() posts the body via CommonM and tags the message with RESETCODE in
 * arg1.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 删除绑定的网关
 */
public class Gateway_reset_Thread implements Runnable {
	private static final String Tag = "URL_gateway_reset_Thread";
	private String StrJson;
	private Handler handler;
	/**
	 * Public so that receiving handlers can match arg1 against it.
	 */
	public static final int RESETCODE=548;
	public Gateway_reset_Thread(String entity_id, String gid,
			Handler handler, Context context) {
		Log.e("Tag", "URL_gateway_reset_Thread");
		this.handler = handler;
		int uid = DeviceMessage.getInstance().getUid(context);
		String token = DeviceMessage.getInstance().getToken(context);

		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
			json.put("entity_id", entity_id);
			LogUtils.d("bind","unbind entity_id :"+ entity_id+" uid:" +uid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// toString() runs after the catch, so if a put fails, the body still holds every field
		// added before it.
		StrJson = json.toString();
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mess = new Message();
		mess.arg1 = RESETCODE;
		mess.obj = CommonM.Gateway_reset_Thread(StrJson);
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
