/*
 * Decides at launch whether to log in again without asking. With auto login off it goes straight
 * to the login screen; otherwise a saved platform and openid are tried before a saved phone and
 * password, and with neither it also goes to the login screen. Either login runs on a background
 * thread and posts its JSON reply to handler, which stores the session through
 * Activity_Login.saveLogin.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Login_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页: 保存了账号(手机号和密码, 或第三方账号)并且是自动登录时重新登录, 成功进入主界面, 否则进入登录页。
 */
public class Activity_Auto_Login extends Activity {
	private String userName;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_login);
		userName = DeviceMessage.getInstance().getUserName(this);
		password = DeviceMessage.getInstance().getPassword(this);
		String platform = DeviceMessage.getInstance().getPlatform(this);
		String openid = DeviceMessage.getInstance().getOpenid(this);
		if (!DeviceMessage.getInstance().getAuto_Login(this)) {
			openLogin();
		} else if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(openid)) {
			new Thread(Activity_Login.oauthLogin(platform, openid, handler)).start();
		} else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			// The saved user name is the phone without country code, so +86 is added back for the
			// request.
			new Thread(new Login_Thread(password, "+86" + userName, handler)).start();
		} else {
			openLogin();
		}
	}

	/**
	 * Any reply that is not a successful login, including one that does not parse, ends in
	 * openLogin, after a toast of the status message when there is one; a null password leaves the
	 * stored password as it was.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				if (Activity_Login.saveLogin(Activity_Auto_Login.this, json, userName, null)) {
					IntentUtils.startActivity(Activity_Auto_Login.this, Activity_Main.class);
					finish();
					return;
				}
				Toast.makeText(getApplicationContext(), json.getJSONObject("status").getString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			openLogin();
		}
	};

	private void openLogin() {
		IntentUtils.startActivity(this, Activity_Login.class);
		finish();
	}
}
