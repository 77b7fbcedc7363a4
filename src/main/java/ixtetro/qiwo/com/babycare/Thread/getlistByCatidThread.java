/*
 * Fetches one catid's helper list over HTTP and sends the raw string reply to the handler. The
 * four constructors differ only in the URL they build: plain, paged, or filtered by week or month.
 * They also differ in whether a type is given, defaulting to 0. run() puts catid in arg1 and type
 * in arg2, and what stays 0. The Looper is quit before loop() is called, so the thread ends after
 * one message.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.util.WebUtil;

/**
 * 
 * @ClassName: getlistByCatidThread
 * @Description: 获取助手列表
 * 
 */
public class getlistByCatidThread implements Runnable {
	private static final String tag = "getlistByCatidThread";
	/** 访问的网络Url **/
	private String url = "";
	/** 操作handler */
	private Handler handler;

	private int catid;

	// 作为arg2返回给handler
	private int type = 0;

	public getlistByCatidThread(Handler handler, int catid) {

		Log.e("Tag", "getlistByCatidThread");
		this.catid = catid;
		this.handler = handler;
		url = "http://helper-api.example/v1/helper/api?c=helper&a=getlist&catid="
				+ catid;
	}

	/**
	 * Same URL as the two-argument constructor. Only the arg2 value sent back differs.
	 */
	public getlistByCatidThread(Handler handler, int catid, int type) {

		Log.e("Tag", "getlistByCatidThread");
		this.catid = catid;
		this.handler = handler;
		this.type = type;
		url = "http://helper-api.example/v1/helper/api?c=helper&a=getlist&catid="
				+ catid;

	}

	/**
	 * The URL gets page before pagesize. For example, page 2 and pagesize 10 append
	 * "&page=2&pagesize=10".
	 */
	public getlistByCatidThread(Handler handler, int catid, int type,
			int pagesize, int page) {

		Log.e("Tag", "getlistByCatidThread");
		this.catid = catid;
		this.handler = handler;
		this.type = type;
		url = "http://helper-api.example/v1/helper/api?c=helper&a=getlist&catid="
				+ catid + "&page=" + page + "&pagesize=" + pagesize;
	}

	/**
	 * A monthorweek of 0 selects week, and any other value selects month. The unchosen number is
	 * ignored. For example, with month 3 and week 5, (0,3,5) appends "&week=5" and (1,3,5) appends
	 * "&month=3".
	 */
	public getlistByCatidThread(Handler handler, int catid, int type,
			int monthorweek, int month, int week) {

		Log.e("Tag", "getlistByCatidThread");
		this.catid = catid;
		this.handler = handler;
		this.type = type;
		url = "http://helper-api.example/v1/helper/api?c=helper&a=getlist&catid="
				+ catid
				+ (monthorweek == 0 ? "&week=" + week : "&month=" + month);
	}

	@Override
	public void run() {

		// The Looper is quit before it loops, so the thread ends after sending.
		Looper.prepare();
		Log.e("", "助手url：" + url);
		// 这里调用网络接口
		Message mess = new Message();
		mess.arg1 = catid;
		mess.obj = WebUtil.getStrResult(url);
		// Holds 0 when the two-argument constructor was used.
		mess.arg2 = type;
		Log.e("", "助手返回：" + mess.obj);
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}
}
