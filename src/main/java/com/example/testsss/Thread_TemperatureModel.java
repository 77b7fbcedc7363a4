/*
 * Runnable for the thermometer notification interval. The one-argument constructor prepares a get
 * request and the two-argument one a set request, each fixing the URL suffix and JSON body up
 * front. run sends the body to that URL with HttpUtil.getObjectResult and posts the result to the
 * Handler as msg.obj. Both bodies carry CommonQuota's token, entity_id and uid.
 */
package com.example.testsss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温计通知间隔设备，网络接口
 */
public class Thread_TemperatureModel implements Runnable {
	private final String PathUrl = "https://dev.storage.example/storage/v1/app/underarm/";
	private final String GET = "get";
	private final String SET = "set";
	private String HttpUrl = "";

	private Handler handler;
	private String StrJson;
	@SuppressWarnings("unused")
	private int getorsetstate = 0;

	public Thread_TemperatureModel(Handler handler) {
		this.handler = handler;
		// 获取间隔时间
		try {
			JSONObject strJson = new JSONObject();
			strJson.put("token", CommonQuota.token);
			strJson.put("entity_id", CommonQuota.entity_id);
			strJson.put("uid", CommonQuota.uid);
			StrJson = strJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.HttpUrl = this.PathUrl + GET;
	}

	public Thread_TemperatureModel(Handler handler ,int alarm_time) {
		this.handler = handler;
		// 设置间隔时间
		JSONObject json = new JSONObject();
		try {
			json.put("is_underarm", 1);
			json.put("alarm_time", alarm_time);
			JSONObject strJson = new JSONObject();
			strJson.put("token", CommonQuota.token);
			strJson.put("entity_id", CommonQuota.entity_id);
			strJson.put("uid", CommonQuota.uid);
			strJson.put("doc_val", json);
			StrJson = strJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.HttpUrl = this.PathUrl + SET;
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mess = new Message();
		// Sends whichever URL and body the constructor chose; run itself makes no choice between
		// get and set.
		mess.obj = HttpUtil.getObjectResult(HttpUrl , StrJson);
		handler.sendMessage(mess);
		// The looper is quit first, so loop() returns and the thread ends.
		Looper.myLooper().quit();
		Looper.loop();
	}

}
