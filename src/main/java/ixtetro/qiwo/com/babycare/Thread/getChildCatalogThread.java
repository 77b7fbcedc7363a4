package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.util.WebUtil;

public class getChildCatalogThread implements Runnable {
	private static final String Tag ="getChildCatalogThread";
	/** 访问的网络Url **/
	private String url = "";
	/** 操作handler */
	private Handler handler;

	private int catid;

	public getChildCatalogThread(Handler handler, int catid) {
		Log.e("", "Tag:getChildCatalogThread");
		this.handler = handler;
		this.catid = catid;
		// catid is added to the query unencoded.
		url = "http://helper-api.example/v1/helper/api?c=helper&a=getchildcatalog&catid="+catid;
	}

	@Override
	public void run() {
		// The looper is quit before Looper.loop at the end, so the loop returns at once after the single message is sent.
		Looper.prepare();
		// 这里调用网络接口
		Message mes = new Message();
		mes.arg1 = catid;
		// arg1 and arg2 both carry catid.
		mes.arg2 = catid;
		mes.obj = WebUtil.getStrResult(url);
		handler.sendMessage(mes);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
