/*
 * Runnable that asks a fixed web endpoint for a helper search on a keyword and posts the raw reply
 * string to a Handler. The constructor builds the full URL once, and run does the blocking fetch
 * on whatever thread runs it.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ixtetro.qiwo.com.babycare.util.WebUtil;

public class HelperSearchThread implements Runnable{

	private static final String Tag = "HelperSearchThread";
	private int type;
	private String Url;
	private Handler handler;

	public HelperSearchThread(int type, String string,Handler handler) {
		Log.e("Tag", "HelperSearchThread");
		this.handler = handler;
		this.type= type;
		// A null keyword stays null, so concatenation appends the text "null" to the URL.
		Url="http://api.guide-service.example/v1/helper/api?c=helper&a=search&kw="+encodeParam(string);
		
	}

	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@Override
	public void run() {
		Looper.prepare();
		Message mes=new Message();
		// what stays 0, and the type goes into both arg1 and arg2.
		mes.arg1=type;
		mes.arg2=type;
		mes.obj=WebUtil.getStrResult(Url);
		handler.sendMessage(mes);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
