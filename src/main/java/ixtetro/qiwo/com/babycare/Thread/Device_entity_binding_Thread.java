/*
 * Runs CommonM.device_binding_Thread on a JSON string the caller has already built and forwards
 * the result to the handler, with the caller's type as the message's what, so the body's shape is
 * decided entirely by the caller.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

public class Device_entity_binding_Thread implements Runnable{

	private Handler handler;
	private String strJson;
	private static final String Tag="Device_entity_binding_Thread";
	private int type;
	
	public Device_entity_binding_Thread(String strJson, Handler handler,int type) {
		super();
		Log.i("Tag", Tag);
		this.handler = handler;
		this.strJson = strJson;
		this.type=type;
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mess=new Message();
		mess.what = type;
		mess.obj=CommonM.device_binding_Thread(strJson);
		handler.sendMessage(mess);
		// The looper is told to quit first, so this returns and the thread finishes.
		Looper.myLooper().quit();
		Looper.loop();
	}

}
