/*
 * Updates a baby's profile. The constructor gathers token and uid from DeviceMessage, the caller's
 * profile fields and a fixed flag of 1 into one JSON body. run() sends that body to the
 * update_profile endpoint through HttpUtil.getObjectResult and hands the returned object to the
 * handler. The message is marked by arg1 = UpdateBabyCode, with what left at 0. The Looper is quit
 * before loop() is called, so the thread ends after that single message.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class update_baby implements Runnable {
	/**
	 * Handlers recognise this reply by arg1, not by what.
	 */
	public static final int UpdateBabyCode = 1148;

	/** 操作handler */
	private Handler handler;
	/** http请求参数 **/
	private String StrJson;

	/**
	 * 更新宝宝资料
	 * 
	 * @param entity_id
	 * @param handler
	 */
	public update_baby(Context context, String birth_time, String blood_type,
			String entity_relation, String name, String birthday, int gender,
			int entity_id, String avatar, Handler handler) {
		this.handler = handler;
		JSONObject json = new JSONObject();
		try {
			json.put("entity_id", entity_id);
			json.put("token", DeviceMessage.getInstance().getToken(context));
			json.put("uid", DeviceMessage.getInstance().getUid(context));
			json.put("birth_time", birth_time);
			json.put("blood_type", blood_type);
			json.put("entity_relation", entity_relation);
			json.put("name", name);
			json.put("birthday", birthday);
			json.put("gender", gender);
			json.put("avatar", avatar);
			json.put("flag", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the try block, so a put that fails still sends the fields added before it.
		StrJson = json.toString();
	}

	@Override
	public void run() {
		// The looper is quit after the single reply, so Looper.loop below returns and the thread ends.
		Looper.prepare();
		// 这里调用网络接口
		Message mess = new Message();
		mess.arg1 = UpdateBabyCode;
		mess.obj = HttpUtil.getObjectResult(
				"https://profile-api.example/entity/v1/update_profile",
				StrJson);
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}
}
