/*
 * Runnable that posts a tags query through HttpUtil.getObjectResult and hands the result to the
 * given Handler as msg.obj. The JSON body {"tags": Tags} is built in the constructor, and run
 * performs the request on whatever thread starts it.
 */
package com.example.testsss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Thread_Get_Contentbytags implements Runnable {
	private static final String PathUrl = "http://dev.helper.example/v1/helper/?s=api&c=tags&a=getcontentbytags";
	private Handler handler;
	private String StrJson;

	public Thread_Get_Contentbytags(String Tags, Handler handler) {
		this.handler = handler;
		JSONObject Json = new JSONObject();
		try {
			Json.put("tags", Tags);
			StrJson = Json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// The looper is quit before Looper.loop(), so the worker thread ends after it sends its one
		// message.
		Looper.prepare();
		Message mess = new Message();
		mess.obj = HttpUtil.getObjectResult(PathUrl ,StrJson);
		// The message goes to the looper the Handler was created on, so the result is handled
		// there rather than on this thread.
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}
	
}
