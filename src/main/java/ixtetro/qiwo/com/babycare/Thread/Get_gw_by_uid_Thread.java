/*
 * Asks for the gateways bound to the current user and forwards the raw reply to the Handler,
 * tagged with 422 in arg1. The uid (sent as a string) and the token are taken from DeviceMessage
 * when the object is built.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Get_gw_by_uid_Thread implements Runnable{
	private String StrJson;
	private Handler handler;
	public Get_gw_by_uid_Thread(Handler handler,Context mContext){
		String token = DeviceMessage.getInstance().getToken(mContext);
		String uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));
		this.handler=handler;
		JSONObject json=new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson=json.toString();
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mess=new Message();
		mess.obj=CommonM.Get_gw_by_uid(StrJson);
		// The handler recognises this reply by arg1 == 422; what stays 0.
		mess.arg1=422;
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
