/*
 * Shows an invite dialog for the phone number passed by the caller, with a toggle row and cancel
 * and confirm buttons. addWidget loads the stored uid and token, the target entity_id and the
 * number, prefixed with "+86". Confirm shows a SIM warning toast and closes the dialog. handler
 * parses an invite response, shows a toast and returns result code 14126.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Family_circle_Send_invited_apply_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Family_circle_SendSMS extends Activity implements android.view.View.OnClickListener {

	private TextView dialog_note_radio_text;

	private String phone;

	private Button dialog_note_left_btn;

	private Button dialog_note_right_btn;

	/**
	 * Only the toggle branch of onClick reads or changes it; it starts unchecked.
	 */
	private boolean radioState = false;

	/**
	 * Static, so every instance shares the uid and token loaded by the most recent addWidget call.
	 */
	private static int uid;

	private static String token;

	private int entity_id;

	private static final String Tag = "Activity_Family_circle_SendSMS";

	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", "Activity_Family_circle_SendSMS");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_note);
		addWidget();
	}

	public void addWidget() {

		SharedPreferences sp = getSharedPreferences("b_user",
				Context.MODE_PRIVATE);
		uid = sp.getInt("b_uid", 0);
		token = sp.getString("b_token", null);
		// Falls back to -1 when the extra is absent.
		entity_id = getIntent().getIntExtra("entity_id", -1);
		// The caller passes a bare number, e.g. "12345" becomes "+8612345".
		phone = "+86" + getIntent().getStringExtra("phone");

		dialog_note_left_btn = (Button) findViewById(R.id.dialog_note_left_btn);

		dialog_note_right_btn = (Button) findViewById(R.id.dialog_note_right_btn);

		dialog_note_radio_text = (TextView) findViewById(R.id.dialog_note_radio_text);
		dialog_note_left_btn.setOnClickListener(this);
		dialog_note_right_btn.setOnClickListener(this);
		dialog_note_radio_text.setOnClickListener(this);

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_note_radio_text:
			Drawable drawable;
			// Flips the state and swaps between the radio and radio_s drawables.
			if (radioState) {
				drawable = getResources().getDrawable(R.drawable.radio);
				radioState = false;
			} else {
				drawable = getResources().getDrawable(R.drawable.radio_s);
				radioState = true;
			}

			// setCompoundDrawables draws a drawable at its own bounds, which start empty, so
			// without this the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());

			dialog_note_radio_text.setCompoundDrawables(drawable, null, null,
					null);

			break;
		case R.id.dialog_note_left_btn:

			// Cancel closes the dialog without setting a result.
			finish();
			break;

		case R.id.dialog_note_right_btn:

			// the SIM is always treated as unavailable, so only the warning is shown
			int simError = 1;
			
	
			 if (simError == 1) {
			 Toast.makeText(this, "请确认sim卡是否插入或者sim卡暂时不可用！",
			 Toast.LENGTH_SHORT).show();
			
			 } else {
			 Uri uri = Uri.parse("smsto://" + phone);
			 Intent ii = new Intent("android.intent.action.SENDTO", uri);
			 ii.putExtra("sms_body", "亲，来加入"+
			 DeviceMessage.getInstance().getBaby_Name(getApplicationContext())
			 +"宝的家庭圈吧，点击http://dwz.cn/FuMBJ 下载趣宝宝APP并登录，跟我来一起参与宝宝的成长！");
			 startActivity(ii);
			 new Thread(new Family_circle_Send_invited_apply_Thread(handler,
			 uid, token, phone, entity_id)).start();
			 }
			
			// Runs after either branch, so the dialog closes right after the toast, which stays on
			// screen after its activity finishes.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Keys of the invite response JSON; status.code 200 marks success.
	 */
	private static final String ERROR = "error";
	private static final String STATUS = "status";
	private static final String CODE = "code";
	private static final String MESSAGE = "message";
	private static final int SUCCESSCODE = 200;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg == null)
					return;
				String str = msg.obj.toString();
				JSONObject json = new JSONObject(str);
				if (str.contains(STATUS)) {
					JSONObject StrJson = json.getJSONObject(STATUS);
					int code = StrJson.getInt(CODE);
					// The status object must also hold message, since getString throws when it is
					// missing and the whole response is then dropped.
					String message = StrJson.getString(MESSAGE);
					if (code == SUCCESSCODE) {
						Toast.makeText(Activity_Family_circle_SendSMS.this,
								getString(R.string.invite_successful),
								Toast.LENGTH_SHORT).show();

						finish();

					} else {

						Toast.makeText(Activity_Family_circle_SendSMS.this,
								getString(R.string.invite_no_successful),
								Toast.LENGTH_SHORT).show();
						
					}

				} else {
					Toast.makeText(Activity_Family_circle_SendSMS.this,
							json.getJSONObject(ERROR).getString(MESSAGE),
							Toast.LENGTH_SHORT).show();
				}

				// Every parsed response, success or not, ends here with result 14126, the code on
				// which Activity_Family_circle_AddressList finishes too.
				Intent data = new Intent();
				setResult(14126, data);
				finish();
			} catch (JSONException e) {
				// A response that fails to parse is only logged, and this handler does not close
				// the dialog.
				e.printStackTrace();
			}
		}
	};
}
