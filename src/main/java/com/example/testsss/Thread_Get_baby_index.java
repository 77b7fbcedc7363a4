/*
 * Runnable that sends one baby indicator request and posts the reply text to a Handler, with the
 * indicator type in msg.arg1. Both constructors build a JSON body from CommonQuota's uid, token
 * and entity_id plus data_type, and the four-argument one also sets send_command. get_babyquota
 * picks the endpoint: send_command -1024, the default, goes to get_baby_chart, and any other value
 * goes to get_baby_index.
 */
package com.example.testsss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于获取图标数据和保存指标数据
 */
public class Thread_Get_baby_index implements Runnable {
	private Handler handler;
	// -1024 表示请求图表数据
	private int send_command = -1024;
	private String str;
	private int data_type;

	private final String Path_url = "https://dev.storage.example/storage/v1/app/";
	private final String url_index = Path_url + "get_baby_index";
	private final String url_chart = Path_url + "get_baby_chart";

	public Thread_Get_baby_index(int entity_id, int data_type,
			int send_command, Handler handler) {
		this.handler = handler;
		this.send_command = send_command;
		this.data_type = data_type;
		JSONObject json = new JSONObject();
		try {
			json.put("uid", CommonQuota.uid);
			json.put("token", CommonQuota.token);
			json.put("entity_id", CommonQuota.entity_id);
			json.put("data_type", data_type);
			json.put("send_command", send_command);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		str = json.toString();
	}

	/**
	 * Leaves send_command at -1024, so requests built here go to the chart endpoint; e.g. (id, 6,
	 * h) sends uid, token, entity_id and data_type 6 to get_baby_chart.
	 */
	public Thread_Get_baby_index(int entity_id, int data_type, Handler handler) {
		this.handler = handler;
		this.data_type = data_type;
		JSONObject json = new JSONObject();
		try {
			json.put("uid", CommonQuota.uid);
			json.put("token", CommonQuota.token);
			json.put("entity_id", CommonQuota.entity_id);
			json.put("data_type", data_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		str = json.toString();
	}

	public void run() {
		Looper.prepare();
		Message mess = new Message();
		// arg1 carries data_type so the receiver can choose the Y range without keeping its own
		// state.
		mess.arg1 = data_type;
		mess.obj = get_babyquota(str);
		handler.sendMessage(mess);
		// The looper is quit first, so loop() returns and the thread ends after a single request.
		Looper.myLooper().quit();
		Looper.loop();
	}

	// 发送消息
	private String get_babyquota(String str) {
		String url = "";
		if (send_command == -1024) {
			url = url_chart;
		} else {
			url = url_index;
		}
		return HttpUtil.getObjectResult(url, str);
	}
}
