/*
 * First step of password recovery. The user types a phone number, and Next is enabled only at
 * exactly 11 characters; tapping it starts a background check of "+86" plus that number. The
 * check's JSON reply comes back to the handler with IDENTIFIERCODE in arg1. Status code 3211 shows
 * a toast, while 3201 calls Next, which starts an SMS-sending thread and opens Activity_B_Forgot
 * with the number. The screen registers with BHALDApplication.addActivity so it can be finished
 * along with the other registered screens.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Password_send_sms_Data;
import ixtetro.qiwo.com.babycare.Thread.Registered_Check_identifier_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第一页
 * */
public class Activity_A_Forgot extends Activity implements View.OnClickListener,TextWatcher {
	private static final String Tag = "Forgot_Activity";
	private ImageView forgot_a_title_back;// 顶部返回
	private ImageView forgot_a_error;// 错误提示图片
	private EditText forgot_a_edit;// 手机号输入框
	private Button forgot_a_btn;// 下一步
	private LinearLayout forgot_a_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag", Tag);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_a);

		BHALDApplication.addActivity(this);
		addWidget();

	}

	// 添加控件
	public void addWidget() {
		forgot_a_title_back = (ImageView) findViewById(R.id.forgot_a_title_back);
		forgot_a_error = (ImageView) findViewById(R.id.forgot_a_error);
		forgot_a_edit = (EditText) findViewById(R.id.forgot_a_edit);
		forgot_a_btn = (Button) findViewById(R.id.forgot_a_btn);
		forgot_a_layout = (LinearLayout) findViewById(R.id.forgot_a_layout);

		forgot_a_title_back.setOnClickListener(this);
		forgot_a_btn.setOnClickListener(this);
		// Stays disabled until afterTextChanged sees 11 characters.
		forgot_a_btn.setEnabled(false);

		forgot_a_edit.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgot_a_title_back:// 顶部返回
			finish();
			break;
		case R.id.forgot_a_btn:// 下一步
			String edit_txt = forgot_a_edit.getText().toString().trim();
			// The handler and IDENTIFIERCODE are passed so the thread's reply reaches
			// handleMessage with that code in arg1. The country code is added only here, not in
			// Next.
			new Thread(new Registered_Check_identifier_Thread("+86"+edit_txt, handler, IDENTIFIERCODE)).start();
		
			
			break;

		default:
			break;
		}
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
		String phone = forgot_a_edit.getText().toString().trim();
		
		// 是否显示错误提示
		if (!(phone.equals("")) && phone.length() != 11) {
			BHALD_CommonM.InputError(forgot_a_layout, forgot_a_error, 0);
		} else if (phone.equals("") || ((!phone.equals("")) && phone.length() == 11)) {
			BHALD_CommonM.InputError(forgot_a_layout, forgot_a_error, 1);
		}

		// Only the length is checked, not whether the characters are digits.
		if (phone.length() == 11) {
			forgot_a_btn.setEnabled(true);
			forgot_a_btn.setTextColor(-1);
		} else {
			forgot_a_btn.setEnabled(false);
			forgot_a_btn.setTextColor(getResources().getColor(R.color.white_s));
		}
	}

	/**
	 * 获取验证码(下一步执行的方法)
	 * */
	public void Next() {
		String edit_txt = forgot_a_edit.getText().toString().trim();
		// Empty input is rejected with a toast; Toast duration 0 is LENGTH_SHORT.
		if (!(edit_txt.equals(""))) {
			new Thread(new Password_send_sms_Data(edit_txt)).start();
			// The "mobile_num" extra carries the number without the +86 prefix.
			startActivity(new Intent(this, Activity_B_Forgot.class).putExtra(
					"mobile_num", edit_txt));// 第一个参数为当前Activity,第二个为下一个Activity
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.Verification_Mobile), 0).show();
		}
	}

	// Handler解析JSON,并且判断账号是否已被注册
	private static final int RESULTSUCCESSCODE = 3211;// 手机号码已经注册过了
	private static final int IDENTIFIERCODE = 150105;// 校验手机号
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				try {
					// The reply text is parsed as JSON with a nested status.code. A malformed
					// reply is logged and ignored, leaving the user on this screen.
					JSONObject json = new JSONObject(msg.obj.toString());
					
					int code = json.getJSONObject("status").getInt("code");
					
					switch (msg.arg1) {
					case IDENTIFIERCODE:
						// Status codes other than these two fall through with no feedback.
						if (code == RESULTSUCCESSCODE) {
							Toast.makeText(Activity_A_Forgot.this,getResources().getString(R.string.registered_does_exist),Toast.LENGTH_SHORT).show();
						}else if (code == 3201) {// 进入下一步，发送验证码
							Next();
						}
						break;
					 default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	};

}
