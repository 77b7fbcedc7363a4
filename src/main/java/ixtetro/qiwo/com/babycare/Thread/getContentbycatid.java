/*
 * Fetches one catid's helper content over HTTP and sends the raw string reply to the handler in
 * obj, with arg1 = type and what left at 0. The Looper is prepared and quit before loop() is
 * called, so loop() returns at once and run() ends after the single send.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.util.WebUtil;

public class getContentbycatid implements Runnable {

	private static final String Tag = "getContentbycatid";
	/** 访问的网络Url **/
	private String url = "";
	/** 操作handler */
	private Handler handler;
	private int type;

	public getContentbycatid(Handler handler, int catid, int type) {
		Log.e("Tag", "getContentbycatid");
		this.type = type;
		this.handler = handler;
		url = "http://helper-api.example/v1/helper/api?c=helper&a=getcontent&catid="
				+ catid;
	}

	@Override
	public void run() {
		Looper.prepare();
		// 这里调用网络接口
		Message mess = new Message();
		mess.arg1 = type;
		mess.obj = WebUtil.getStrResult(url);
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
