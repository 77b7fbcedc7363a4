/*
 * Shows a loading layout while it logs in again on a background thread with the stored password
 * and user name, then routes a pushed message to its content screen. The reply reaches handler. On
 * code 1211, handler saves the uid and token to DeviceMessage and to the "b_user" preferences, and
 * initIntent then picks the next screen from type. Any other code shows the server message and
 * closes. The intent must carry extras with "message_id" and "type", because init reads them
 * through getExtras() with no null check.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Login_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.cyrorel.custom.library.weight.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Wait extends Activity {
	public final String TAG = "Activity_Wait";
	/**
	 * Stays -1 until init runs. Bundle.getInt returns 0 for a missing "type", which initIntent
	 * treats like 2: it launches nothing and closes.
	 */
	int type = -1; 
	String message_id;
	private LoadingDialog loadingDialog=null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_login);
		init();
	}
	private void init() {
		message_id = getIntent().getExtras().getString("message_id");
		type = getIntent().getExtras().getInt("type");
		loadingDialog=new LoadingDialog(Activity_Wait.this);

		// The user name is sent with a "+86" prefix. handler is handed to the thread and parses
		// whatever message object it is given.
		new Thread(new Login_Thread(DeviceMessage.getInstance().getPassword(getApplicationContext()), "+86"
				+ DeviceMessage.getInstance().getUserName(getApplicationContext()), handler)).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				try {
					Log.d(TAG, "return json==" + msg.obj.toString());
					JSONObject json= new JSONObject(msg.obj.toString());
					// A JSONException, such as a missing "status" or "user" field, is only printed
					// and nothing else happens.
					if (json.getJSONObject("status").getInt("code")==1211) {//login_succeeded登录响应成功
						JSONObject StrJson = json.getJSONObject("user");
						int uid = StrJson.getInt("uid");
						String token = StrJson.getJSONObject("global_session").getString("token");
						DeviceMessage.getInstance().setUid(getApplicationContext(),uid);
						DeviceMessage.getInstance().setToken(getApplicationContext(),token);
						// The same uid and token are also kept under "b_uid" and "b_token". commit
						// writes synchronously, before the next screen starts.
						SharedPreferences sp = getSharedPreferences("b_user", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putInt("b_uid", uid);
						ed.putString("b_token", token);
						ed.commit();
						initIntent();
					}else{
						Toast.makeText(getApplicationContext(), json.getJSONObject("status").getString("message"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void initIntent(){
		System.out.println("type:"+type);
		// Type 2 and any type other than 3 or 4 start nothing and close this screen.
		if (type!=2) {
			if (type==3) {//type==3 跳转 警报
				System.out.println("跳转 警报");
				startActivity(3);
			}else if(type==4){
				startActivity(4);
			}
		}
		// Types 3 and 4 are closed by startActivity(int), which calls finish itself.
		if (type!=3 && type!=4) {
			finish();
		}
	}

	/**
	 * type==3 跳转 警报
	 * type==4 有推送消息，未读消息
	 */
	private void startActivity(int state){
		// Overloads Activity.startActivity with a type argument. Cases 3 and 4 build identical
		// intents with FLAG_ACTIVITY_NEW_TASK, the message id and state "no". A state outside 3
		// and 4 launches nothing.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (state) {
		case 3:
			System.out.println("跳");
			/**跳转到警报内容*/
			intent.setClass(getApplicationContext(),Activity_Notification_Message_Content.class);
			intent.putExtra("message_id",message_id);
			intent.putExtra("state","no");
			startActivity(intent);
			break;

		case 4:/**-----消息内容----*/
			intent.setClass(getApplicationContext(),Activity_Notification_Message_Content.class);
			intent.putExtra("message_id",message_id);
			// Both types pass "state" = "no": the app was not running, so back opens the main screen.
			intent.putExtra("state","no");
			startActivity(intent);
			break;
		}
		// Runs for every state, so this screen never stays beneath the one it launched.
		finish();
	}
}
