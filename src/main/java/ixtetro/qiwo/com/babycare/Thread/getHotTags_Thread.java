package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

/**
 * 
 * @ClassName: getHotTags_Thread
 * @Description: 获取热门标签
 * 
 */
public class getHotTags_Thread implements Runnable {
	private static final String Tag = "getHotTags_Thread";
	/** 操作handler */
	private Handler handler;

	public getHotTags_Thread(Handler handler) {
		Log.e("Tag", "getHotTags_Thread");
		this.handler = handler;
	}

	@Override
	public void run() {
		// The looper is quit before looping so the thread ends after sending.
		Looper.prepare();
		// 这里调用网络接口
		Message mess = new Message();
		mess.obj = CommonM.getHotTags_Thread();
		// arg2 is fixed at 445 so the receiving handler can recognise hot-tag results.
		mess.arg2 = 445;
		handler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();

	}
}
