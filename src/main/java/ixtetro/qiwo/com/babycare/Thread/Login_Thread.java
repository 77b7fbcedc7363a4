/*
 * Runnable that sends a username and password to the login call as one JSON string and posts the
 * reply string to a Handler as obj, with what left at 0.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Thread implements Runnable{

	private String StrJson;
	private static final String Tag = "Login_Thread";
	private Handler handler;
	
	public Login_Thread(String password, String username,
			Handler handler) {
		Log.i("Tag", "Login_Thread");
		this.handler = handler;
		JSONObject json = new JSONObject();
		try {
			json.put("password", password);
			json.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson = json.toString();
		
	}

	@Override
	public void run() {
		Looper.prepare();
		Message mess=new Message();
		mess.obj = CommonM.Login_Thread(StrJson);
		handler.sendMessage(mess);
		// quit is queued before loop, so loop returns at once instead of blocking the worker
		// thread.
		Looper.myLooper().quit();
		Looper.loop();
		
	}

}
