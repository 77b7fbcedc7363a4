package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: Validate_sms
 * @Description: 验证短信的工具类
 * 
 */
public class Validate_sms implements Runnable {
	private static final String Tag = "Validate_sms";

	public Validate_sms(String sms_code, String phone_no, Handler handler) {
		this.handler = handler;
		Log.i("Tag", "Validate_sms");
		JSONObject json = new JSONObject();
		try {
			// Prefixes +86, so phone_no must be given without a country code.
			json.put("phone", "+86"+phone_no);
			json.put("sms_code", sms_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson = json.toString();
	}

	/** 操作handler */
	private Handler handler;
	/** http请求参数 */
	private String StrJson;

	@Override
	public void run() {
		System.out.println("--:" + StrJson);
		// Prepares a Looper on the worker thread and quits it after sending, so the thread ends;
		// run it once per thread.
		Looper.prepare();
		// 这里调用网络接口
		Message mess = new Message();
		// The raw server result goes in obj with what left at 0; the receiver must parse it.
		mess.obj = CommonM.Validate_SMS(StrJson);
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
