/*
 * Second step of password recovery: the user types the SMS code sent to mobile_num, and a
 * TimeCount keeps the resend link disabled for 120 seconds when the screen opens and after each
 * resend. The next button is enabled only once at least six characters are entered. Tapping it
 * disables it again and sends the code to Validate_sms on a background thread, whose JSON reply
 * reaches handler. Code 200 opens Activity_C_Forgot with the code and the number; the two known
 * error codes and any other server message are shown as toasts.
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
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Password_send_sms_Data;
import ixtetro.qiwo.com.babycare.Thread.Validate_sms;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第二页: 输入短信验证码(可重发), 校验通过后进入设置新密码页。
 * Extra "mobile_num": the phone number without +86; Activity_A_Forgot has already sent the SMS.
 */
public class Activity_B_Forgot extends Activity implements View.OnClickListener, TextWatcher {
	/**
	 * A 120000 ms countdown ticking every 1000 ms, shown as the whole seconds left.
	 */
	private static final int ALLTIME = 120000;// 重发倒计时
	private static final int INTERVAL = 1000;
	private static final int CODE_LENGTH = 6;
	private static final int VALIDATE_SUCCEED = 200;
	/**
	 * Server status codes that the handler maps to the wrong-code and expired-code toasts; any
	 * other code that is not 200 shows the server's own message.
	 */
	private static final int CODE_WRONG = 3191;
	private static final int CODE_EXPIRED = 3151;

	private EditText forgot_b_edit;// 验证码输入框
	private TextView forgot_b_countdown;// 倒计时/重新获取
	private Button forgot_b_btn;// 下一步
	private String mobile_num;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_b_forgot);
		BHALDApplication.addActivity(this);
		mobile_num = getIntent().getStringExtra("mobile_num");

		forgot_b_edit = (EditText) findViewById(R.id.forgot_b_edit);
		forgot_b_countdown = (TextView) findViewById(R.id.forgot_b_countdown);
		forgot_b_btn = (Button) findViewById(R.id.forgot_b_btn);
		((TextView) findViewById(R.id.forgot_b_phone)).setText("+86 " + mobile_num);
		findViewById(R.id.forgot_b_back).setOnClickListener(this);
		forgot_b_countdown.setOnClickListener(this);
		forgot_b_btn.setOnClickListener(this);
		forgot_b_btn.setEnabled(false);
		forgot_b_edit.addTextChangedListener(this);
		countDown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgot_b_back:
			finish();
			break;
		case R.id.forgot_b_countdown:// 重新获取验证码
			// Resend does not wait for the SMS result and restarts the countdown, which disables
			// the link again until it ends.
			new Thread(new Password_send_sms_Data(mobile_num)).start();
			countDown();
			break;
		case R.id.forgot_b_btn:// 校验验证码
			// 按钮只在输入满6位时可点
			forgot_b_btn.setEnabled(false);
			new Thread(new Validate_sms(forgot_b_edit.getText().toString().trim(), mobile_num, handler)).start();
			break;
		}
	}

	private void countDown() {
		// Cancels the earlier timer first; otherwise its onFinish would re-enable the resend link
		// while the new countdown is still running.
		if (time != null) {
			time.cancel();
		}
		time = new TimeCount(ALLTIME, INTERVAL);
		time.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Enabled again on every reply, failures included, so the user can correct the code
			// and retry.
			forgot_b_btn.setEnabled(true);
			try {
				JSONObject status = new JSONObject(String.valueOf(msg.obj)).getJSONObject("status");
				int code = status.getInt("code");
				if (code == VALIDATE_SUCCEED) {
					startActivity(new Intent(Activity_B_Forgot.this, Activity_C_Forgot.class)
							.putExtra("sms_code", forgot_b_edit.getText().toString().trim())
							.putExtra("mobile_num", mobile_num));
				} else if (code == CODE_WRONG) {
					GToast.show(Activity_B_Forgot.this, R.string.sms_code_no_succeed);
				} else if (code == CODE_EXPIRED) {
					GToast.show(Activity_B_Forgot.this, R.string.sms_code_no_succeed2);
				} else {
					Toast.makeText(Activity_B_Forgot.this, status.optString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that does not parse, or one with no status or code, is reported as a
				// network error.
				GToast.show(Activity_B_Forgot.this, R.string.network_error);
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A trimmed length of at least CODE_LENGTH enables the button; for example "12345" keeps
		// it disabled and grey, while "123456" enables it and turns its text white.
		boolean full = s.toString().trim().length() >= CODE_LENGTH;
		forgot_b_btn.setEnabled(full);
		forgot_b_btn.setTextColor(full ? Color.WHITE : getResources().getColor(R.color.white_s));
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from writing to the label after the activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/** 倒计时期间不能重发, 结束后显示"重新获取验证码" */
	private class TimeCount extends CountDownTimer {
		TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Disabling in the constructor locks the resend link as soon as a countdown is
			// created, before start is called.
			forgot_b_countdown.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			forgot_b_countdown.setText(getString(R.string.sms_countdown, millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// Only onFinish enables the link again and switches the label back to the resend text.
			forgot_b_countdown.setEnabled(true);
			forgot_b_countdown.setText(R.string.registered_btn_getSMS);
		}
	}
}
