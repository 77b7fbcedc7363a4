/*
 * Registers a new account by phone number through three server round trips, driven by button
 * clicks and one Handler. The get-code button first has a worker thread check the +86 number. On
 * success the handler chains an SMS request, then locks the phone and password fields, unlocks the
 * code box and starts the countdown. The register button then sends the password, number and SMS
 * code to a third worker. On the handler's success code the activity returns result 150103 with
 * the phone and password, and finishes.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Registered_Check_identifier_Thread;
import ixtetro.qiwo.com.babycare.Thread.Registered_add_user_Thread;
import ixtetro.qiwo.com.babycare.Thread.Registered_request_sms_validation_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;
import ixtetro.qiwo.com.babycare.util.EditShowPassword;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 *
 */
public class Activity_Registered extends Activity implements TextWatcher, View.OnClickListener {
	/**
	 * TimeCount.onTick divides the remaining milliseconds by 1000, so with 60 000 ms total and 1
	 * 000 ms ticks the label counts down from about 60 seconds.
	 */
	private static final int ALLTIME = 60 * 1000;             //获取手机验证码，倒计时全部时间
	private static final int INTERVAL = 1 * 1000;            //获取手机验证码，倒计时间隔时间

	private ImageView registered_back;
	private TextView registered_btn_text, text_agreed, text_Overlord_regulations;

	private LinearLayout registered_btn_linear;
	private EditText user_phone, user_code;
	private EditText registered_code_edit;
	private ImageView registered_eye;
	private Button registered_btn;
	private TimeCount time;

	/**
	 * Terms-accepted flag, flipped by tapping text_agreed; the register click refuses with a toast
	 * while it is false.
	 */
	private boolean agreedState = true;

	// 接口结果处理
	private static final int REGISTEREDSUCCESSCODE = 1235,
							RESULTSUCCESSCODE = 3211,
							RESULTSMSSUCCESSCODE = 1237;

	// 消息类型
	private static final int REGISTEREDCODE = 14126,
							MOBILE_NUMBERCODE = 14127,
							IDENTIFIERCODE = 14128;


	/**
	 * Receives the replies of all three worker threads on the main thread. Each reply's obj must
	 * be a JSON string holding status.code, and arg1 must carry the tag given to the thread, which
	 * selects the branch. Replies that fail to parse are only logged, leaving the UI as it was.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int code = json.getJSONObject("status").getInt("code");

					switch (msg.arg1) {
						case REGISTEREDCODE:     //注册
							// 1235 is the only success code for registration; the trimmed phone
							// and password go back to the caller under "user" and "code" with
							// result code 150103.
							if (code == REGISTEREDSUCCESSCODE) {      //注册成功
								Toast.makeText(Activity_Registered.this, "注册成功！", Toast.LENGTH_SHORT).show();
								Intent data = new Intent();
								data.putExtra("user", user_phone.getText().toString().trim());
								data.putExtra("code", user_code.getText().toString().trim());
								setResult(150103, data);
								Activity_Registered.this.finish();
							} else {
                                // 3191 gets the wrong-verification-code dialog; every other code
                                // gets a generic failure dialog.
                                if (json.getJSONObject("status").getInt("code") == 3191) { //请输入正确的验证码
                                    startActivity(new Intent(Activity_Registered.this, Activity_Regustered_dialog.class)
                                            .putExtra("DialogText", "请输入正确的验证码."));
                                } else {
                                    startActivity(new Intent(Activity_Registered.this, Activity_Regustered_dialog.class)
                                            .putExtra("DialogText", "注册失败."));
                                }
							}
							break;
						case MOBILE_NUMBERCODE:      //发送短信

							// After 1237 the phone and password fields are locked, so the number
							// that received the SMS cannot change before registering. The code box
							// is unlocked here for the first time.
							if (code == RESULTSMSSUCCESSCODE) {    //发送短信成功
								user_phone.setEnabled(false);
								user_code.setEnabled(false);
								//短信发送成功后，执行倒计时事件
								CoundDown();
								Toast.makeText(Activity_Registered.this, getResources().getString(R.string.send_SMS_success), Toast.LENGTH_SHORT)
										.show();
								registered_code_edit.setEnabled(true);
							} else {
								startActivity(new Intent(Activity_Registered.this, Activity_Regustered_dialog.class)
										.putExtra("DialogText", getResources().getString(R.string.sms_code_no_succeed3)));
							}
							break;
						case IDENTIFIERCODE:
							String phonenum = user_phone.getText().toString().trim();
							// Only 3211 lets the SMS request go out, reusing the same trimmed
							// number with the fixed +86 prefix; 3201 shows the already-registered
							// text, and any other code shows the server's own message.
							if (code == RESULTSUCCESSCODE) {      //成功
								/**
								 * 获取短信验证码
								 */
								new Thread(new Registered_request_sms_validation_Thread("+86" + phonenum, handler,
										MOBILE_NUMBERCODE)).start();
							} else if (code == 3201) {
								Intent intent2 = new Intent(Activity_Registered.this, Activity_Regustered_dialog.class)
										.putExtra("DialogText", getResources().getString(R.string.registered_does_exist_s));
								startActivity(intent2);
							} else {
								startActivity(new Intent(Activity_Registered.this, Activity_Regustered_dialog.class)
										.putExtra("DialogText", json.getJSONObject("status").getString("message")));
							}
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //不需要标题
		setContentView(R.layout.registered);
		BHALDApplication.addActivity(this);
		addWidget();
	}

	public void addWidget() {
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_code = (EditText) findViewById(R.id.user_code);
		registered_code_edit = (EditText) findViewById(R.id.registered_code_edit);
		registered_btn_text = (TextView) findViewById(R.id.registered_btn_text);
		text_agreed = (TextView) findViewById(R.id.text_agreed);
		text_Overlord_regulations = (TextView) findViewById(R.id.text_Overlord_regulations);
		registered_back = (ImageView) findViewById(R.id.registered_back);
		registered_eye = (ImageView) findViewById(R.id.registered_eye);
		registered_btn = (Button) findViewById(R.id.registered_btn);
		registered_btn_linear = (LinearLayout) findViewById(R.id.registered_btn_linear);

		registered_btn.setOnClickListener(this);
		text_agreed.setOnClickListener(this);
		text_Overlord_regulations.setOnClickListener(this);
		registered_back.setOnClickListener(this);
		registered_btn_linear.setOnClickListener(this);
		user_phone.addTextChangedListener(this);
		user_code.addTextChangedListener(this);

		// Both start disabled: the get-code button until afterTextChanged sees valid input, the
		// code box until an SMS has been sent.
		registered_btn_linear.setEnabled(false);
		registered_code_edit.setEnabled(false);

		EditShowPassword editshow = new EditShowPassword(registered_eye, user_code);
		editshow.EditShowPasswordStart();
	}

	/**
	 * 点击获取手机验证码后执行
	 */
	public void CoundDown() {
		// A fresh timer is created for each successful SMS; its constructor disables the get-code
		// button at once.
		time = new TimeCount(ALLTIME, INTERVAL);
		time.start();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		String phone = user_phone.getText().toString().trim();
		String code = user_code.getText().toString().trim();

		// Example: phone "13800138000" (11 chars) with password "abc123" (6 chars) enables the
		// get-code button, while a 10-digit phone or a 5-char password disables it and greys its
		// label. Because this runs on every edit of either field, it also re-enables the button
		// after a failed identifier check.
		if (phone.length() == 11 && code.length() > 5) {
			registered_btn_text.setTextColor(Color.WHITE);
			registered_btn_linear.setEnabled(true);
		} else {
			registered_btn_text.setTextColor(getResources().getColor(R.color.gray_999));
			registered_btn_linear.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		String username = user_phone.getText().toString().trim();
		switch (v.getId()) {
			case R.id.text_agreed:
				String code = registered_code_edit.getText().toString().trim();
				// Turning agreement off only recolours registered_btn. Turning it back on enables
				// registered_btn only when the SMS code already has exactly 6 characters.
				if (agreedState) {
					text_agreed.setCompoundDrawables(BHALD_CommonM.setTextLeftDrawable(Activity_Registered.this,
							R.drawable.radiobtn_off), null, null, null);
					agreedState = false;
					registered_btn.setTextColor(getResources().getColor(R.color.white_s));
				} else {
					text_agreed.setCompoundDrawables(BHALD_CommonM.setTextLeftDrawable(Activity_Registered.this,
							R.drawable.radiobtn_on), null, null, null);
					agreedState = true;
					if (code.length() == 6) {
						registered_btn.setTextColor(Color.WHITE);
						registered_btn.setBackgroundResource(R.drawable.login_btns);
						registered_btn.setEnabled(true);
					}
				}
				break;
			case R.id.text_Overlord_regulations:
				startActivity(new Intent(Activity_Registered.this, Activity_User_Agreement.class));
				break;
			case R.id.registered_btn_linear:
				/**
				 * 检查用户是否已存在
				 */
				registered_btn_linear.setEnabled(false);
				// The button is disabled before the thread starts so repeated taps cannot launch
				// several checks. It comes back through afterTextChanged on the next edit or
				// through TimeCount.onFinish.
				new Thread(new Registered_Check_identifier_Thread("+86" + username, handler, IDENTIFIERCODE)).start();
				break;
			case R.id.registered_back:
				Activity_Registered.this.finish();
				break;
			case R.id.registered_btn:
				String password = user_code.getText().toString().trim();
				String registered_code = registered_code_edit.getText().toString().trim();
				//注册
				if (!username.equals("") && !password.equals("") && !registered_code.equals("")) {
					if (registered_code != null && !registered_code.equals("")) {
						// Terms must be accepted before the add-user thread runs. It receives the
						// password, the +86 number, the SMS code, an empty string, "phone" and
						// REGISTEREDCODE as the reply tag.
						if (!agreedState) {
							Toast.makeText(Activity_Registered.this, getResources().getString(R.string.registered_text), Toast.LENGTH_SHORT).show();
							return;
						} else {
							new Thread(new Registered_add_user_Thread(password, "+86" + username, registered_code, "",
									"phone", REGISTEREDCODE, handler)).start();
						}
					} else {
						Toast.makeText(Activity_Registered.this, getResources().getString(R.string.registered_text1), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// Reached when the phone, password or SMS code is empty after trimming.
					Toast.makeText(Activity_Registered.this, getResources().getString(R.string.Tip_check_user), Toast.LENGTH_SHORT).show();
				}
				break;

		}
	}

	/**
	 * 验证码倒计时控件
	 *
	 */
	public class TimeCount extends CountDownTimer {
		/**
		 * Constructing the timer greys and disables the get-code button before start() is called,
		 * so it stays locked for the whole countdown.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			registered_btn_linear.setEnabled(false);
			registered_btn_linear.setBackgroundResource(R.drawable.login_gray_btn);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			registered_btn_text.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			// Restores the get-code label and re-enables the button so a new SMS can be requested;
			// the phone and password fields stay locked.
			registered_btn_text.setText(getResources().getString(R.string.registered_btn_getSMS));
			registered_btn_linear.setEnabled(true);
			registered_btn_linear.setBackgroundResource(R.drawable.login_btns);
		}
	}
}
