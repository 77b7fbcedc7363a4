/*
 * Logs a user in with phone and password or with a WeChat openid, and holds the two helpers
 * Activity_Auto_Login also uses: oauthLogin builds the request and saveLogin stores a successful
 * reply. Both login paths post their JSON reply to handler, and a null phone is what marks a
 * WeChat login, so the password path sets phone and password first and the WeChat path clears
 * them. On success handler fetches the baby list, and babyListHandler picks the next screen. A
 * WeChat account that is not logged in goes to registration with platform and openid, and a
 * finished registration comes back through onActivityResult and logs in.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.custom.library.weight.LoadingDialog;
import com.umeng.socialize.WeixinSignIn;

import ixtetro.qiwo.com.babycare.Thread.Family_circle_Get_list_Thread;
import ixtetro.qiwo.com.babycare.Thread.Login_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.util.EditShowPassword;
import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: 手机号和密码登录, 注册, 忘记密码, 微信登录(绑定手机)。
 * Extras: "username" fills in the phone number; "send_data" ({type:3114}) after an expired session.
 */
public class Activity_Login extends Activity implements View.OnClickListener {
	/**
	 * Request code for both the register link and WeChat binding; onActivityResult checks only the
	 * result code and data, never this value.
	 */
	private static final int REGISTERED_CODE = 1;
	/** result code of the legacy Activity_Registered */
	private static final int REGISTERED_OLD_CODE = 150103;
	/**
	 * Status code of a successful login reply; saveLogin returns false for any other code.
	 */
	private static final int LOGIN_SUCCEEDED = 1211;
	private static final int BABY_LIST = 1000;
	private static final String PLATFORM = "weixin";

	private EditText login_phone;
	private EditText login_password;
	private LoadingDialog loadingDialog;
	private String phone;
	private String password;
	private String openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);
		new EditShowPassword((ImageButton) findViewById(R.id.login_eyeimage), login_password).EditShowPasswordStart();
		((Button) findViewById(R.id.login_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.login_register)).setOnClickListener(this);
		((TextView) findViewById(R.id.login_forgot)).setOnClickListener(this);
		((Button) findViewById(R.id.login_weixin)).setOnClickListener(this);
		String username = getIntent().getStringExtra("username");
		// An explicit "username" extra wins over the saved name; with neither, the field stays as
		// the layout set it.
		if (TextUtils.isEmpty(username)) {
			username = DeviceMessage.getInstance().getUserName(this);
		}
		if (!TextUtils.isEmpty(username)) {
			login_phone.setText(username);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login(login_phone.getText().toString().trim(), login_password.getText().toString().trim());
			break;
		case R.id.login_register:
			startActivityForResult(new Intent(this, Activity_Registered_A.class), REGISTERED_CODE);
			break;
		case R.id.login_forgot:
			startActivity(new Intent(this, Activity_A_Forgot.class));
			break;
		case R.id.login_weixin:
			// 微信授权后登录, 未绑定手机号时去绑定
			openid = WeixinSignIn.openid(this);
			phone = null;
			password = null;
			loadingDialog = new LoadingDialog(this);
			new Thread(oauthLogin(PLATFORM, openid, handler)).start();
			break;
		}
	}

	private void login(String phone, String password) {
		// Empty fields are rejected with their own toast before any field changes or any request
		// is made.
		if (TextUtils.isEmpty(phone)) {
			GToast.show(this, R.string.Verification_Mobile);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			GToast.show(this, R.string.password_error_1);
			return;
		}
		this.phone = phone;
		this.password = password;
		loadingDialog = new LoadingDialog(this);
		// The request carries the +86 prefix while the phone field keeps the number without it,
		// the form saveLogin stores.
		new Thread(new Login_Thread(password, "+86" + phone, handler)).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功后返回手机号(user)和密码(code), 直接登录
		if ((resultCode == RESULT_OK || resultCode == REGISTERED_OLD_CODE) && data != null
				&& data.getStringExtra("user") != null) {
			login_phone.setText(data.getStringExtra("user"));
			login_password.setText(data.getStringExtra("code"));
			login(data.getStringExtra("user").trim(), data.getStringExtra("code").trim());
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before parsing, so the dialog closes on failure as well as on success.
			if (loadingDialog != null && !isFinishing()) {
				loadingDialog.dismiss();
			}
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				if (saveLogin(Activity_Login.this, json, phone, password)) {
					// A null phone means the reply came from the WeChat path, so platform and
					// openid are stored for Activity_Auto_Login to use at the next start.
					if (phone == null) {
						DeviceMessage.getInstance().setPlatform(Activity_Login.this, PLATFORM);
						DeviceMessage.getInstance().setOpenid(Activity_Login.this, openid);
					}
					DeviceMessage dm = DeviceMessage.getInstance();
					new Thread(new Family_circle_Get_list_Thread(babyListHandler, dm.getUid(Activity_Login.this),
							dm.getToken(Activity_Login.this), BABY_LIST)).start();
				} else if (phone == null) {
					startActivityForResult(new Intent(Activity_Login.this, Activity_Registered_A.class)
							.putExtra("platform", PLATFORM).putExtra("openid", openid), REGISTERED_CODE);
				} else {
					Toast.makeText(getApplicationContext(), json.getJSONObject("status").getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Replies that do not parse, or that lack the status, user or token fields
				// saveLogin reads, end here.
				GToast.show(Activity_Login.this, R.string.network_error);
			}
		}
	};

	/**
	 * 登录后看宝宝列表: a baby I was invited to (blank relation, someone else's) and a baby of my own
	 * may be the same child, so Activity_login_dialog offers to merge them; otherwise Activity_Main.
	 */
	Handler babyListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent next = new Intent(Activity_Login.this, Activity_Main.class);
			try {
				JSONArray entities = new JSONObject(msg.obj.toString()).getJSONArray("entities");
				int uid = DeviceMessage.getInstance().getUid(Activity_Login.this);
				String invited = null, own = null;
				// Keeps the first baby owned by this uid and the first baby owned by another user
				// whose relation is blank or missing. For example, with uid 7 the entities [{uid
				// 7, id a}, {uid 9, id b, relation ""}] give own a and invited b, so the merge
				// dialog opens.
				for (int i = 0; i < entities.length(); i++) {
					JSONObject baby = entities.getJSONObject(i);
					if (baby.getInt("uid") == uid) {
						if (own == null) own = baby.getString("id");
					} else if (invited == null && baby.optString("relation").trim().isEmpty()) {
						invited = baby.getString("id");
					}
				}
				if (invited != null && own != null) {
					HashMap<String, String> relation = new HashMap<String, String>();
					relation.put("entity_id", invited);
					next = new Intent(Activity_Login.this, Activity_login_dialog.class).putExtra("Baby_Relation", relation)
							.putExtra("inviter_entity_id", invited).putExtra("invitee_entity_id", own);
				}
			} catch (JSONException e) {
				// no baby list: the main screen loads it again
			}
			// Reached after every outcome, so a list that fails to parse still continues to
			// Activity_Main.
			startActivity(next);
			finish();
		}
	};

	/** 第三方账号登录: the reply (1211 when the account is bound to a phone) goes to handler as msg.obj */
	static Runnable oauthLogin(final String platform, final String openid, final Handler handler) {
		// The network call runs only when the Runnable runs, so callers start it on a background
		// thread. The reply goes to handler as msg.obj with what 0, and both handlers call
		// toString on it.
		return new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("platform", platform);
					json.put("openid", openid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.obtainMessage(0, HttpUtil.getObjectResult("https://api.service.example/v1/user/oauth/login", json.toString())).sendToTarget();
			}
		};
	}

	/**
	 * Stores what a successful login reply (code 1211) gives: uid and token (DeviceMessage and
	 * the "b_user" preferences), the phone without country code (the reply's when phone is null)
	 * and the password, so that the next start logs in by itself. Returns false for any other code.
	 */
	static boolean saveLogin(Context context, JSONObject json, String phone, String password) throws JSONException {
		// Any status other than 1211 returns before anything is written, so a failed login leaves
		// the stored session untouched.
		if (json.getJSONObject("status").getInt("code") != LOGIN_SUCCEEDED) {
			return false;
		}
		JSONObject user = json.getJSONObject("user");
		int uid = user.getInt("uid");
		String token = user.getJSONObject("global_session").getString("token");
		DeviceMessage dm = DeviceMessage.getInstance();
		dm.setUid(context, uid);
		dm.setToken(context, token);
		// For a WeChat login the reply's phone is stored, or an empty string when the reply has
		// none.
		dm.setUserName(context, phone != null ? phone : user.optString("phone"));
		if (password != null) {
			dm.setPassword(context, password);
		}
		// Nickname and image are written only when the reply has them, so a reply without them
		// does not clear earlier values.
		if (!TextUtils.isEmpty(user.optString("nickname"))) {
			dm.setUserNickName(context, user.optString("nickname"));
		}
		if (!TextUtils.isEmpty(user.optString("image"))) {
			dm.setUserImage(context, user.optString("image"));
		}
		// Setting this flag lets Activity_Auto_Login log in by itself at the next start.
		dm.setAuto_Login(context, true);
		SharedPreferences.Editor ed = context.getSharedPreferences("b_user", Context.MODE_PRIVATE).edit();
		ed.putInt("b_uid", uid);
		ed.putString("b_token", token);
		// Because commit writes synchronously, uid and token are saved before the caller moves to
		// the next screen.
		ed.commit();
		return true;
	}
}
