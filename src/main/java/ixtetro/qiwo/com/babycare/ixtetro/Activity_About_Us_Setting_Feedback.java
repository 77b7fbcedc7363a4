/*
 * Sends the trimmed feedback text, with the stored uid and token, to the feedback endpoint through
 * BaseActivity's request helper, then handles the reply that carries the same tag. The send button
 * is disabled as soon as a request goes out and is enabled again in getHttpResultForTag or
 * httpError, so a second tap cannot post the same text twice while one is pending. A reply whose
 * status map has code 200 opens the success page and closes this one; anything else shows a
 * failure toast and keeps the text for another try.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;

import java.util.HashMap;

/**
 * 意见反馈: 提交成功后打开反馈成功页。
 */
public class Activity_About_Us_Setting_Feedback extends BaseActivity implements View.OnClickListener {
	/** the same endpoint as CommonM.Add_Feedback_Data */
	private static final String URL_FEEDBACK = "http://assist.example/v1/feedback/add_feedback";
	/**
	 * Ties the reply in getHttpResultForTag back to this request, so it must match the tag passed
	 * to httpResquest.
	 */
	private static final String TAG_FEEDBACK = "add_feedback";

	@InjectView(R.id.feedback_back)
	ImageView feedback_back;
	@InjectView(R.id.feedback_edit)
	EditText feedback_edit;
	@InjectView(R.id.feedback_send)
	Button feedback_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_feedback);
	}

	@Override
	protected void initView() {
		feedback_back.setOnClickListener(this);
		feedback_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.feedback_send:
			String content = feedback_edit.getText().toString().trim();
			// The content is trimmed first, so text made only of spaces counts as empty and
			// nothing is sent.
			if (TextUtils.isEmpty(content)) {
				GToast.show(this, R.string.feedback_content_null);
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", DeviceMessage.getInstance().getUid(this));
			params.put("token", DeviceMessage.getInstance().getToken(this));
			params.put("content", content);
			feedback_send.setEnabled(false);
			httpResquest(TAG_FEEDBACK, URL_FEEDBACK, params);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		super.getHttpResultForTag(tag, result);
		if (TAG_FEEDBACK.equals(tag)) {
			feedback_send.setEnabled(true);
			// A null result or a missing status counts as failure; the code is compared through
			// String.valueOf, so an Integer 200 and the string "200" both pass.
			Object status = result == null ? null : result.get("status");
			if (status instanceof HashMap && "200".equals(String.valueOf(((HashMap<String, Object>) status).get("code")))) {
				startActivity(new Intent(this, Activity_About_Us_Setting_Feedback_Succeed.class));
				finish();
			} else {
				GToast.show(this, R.string.send_no_success);
			}
		}
	}

	@Override
	protected void httpError(String tag) {
		super.httpError(tag);
		feedback_send.setEnabled(true);
	}
}
