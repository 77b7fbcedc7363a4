/*
 * Shows the detail of one message, identified by the "message_id" extra. If that id is non-empty,
 * a Message_Get_Detail_Data thread is started and reports back to the handler with
 * GET_MESSAGE_SUCCEED and a map of title, content and time. The handler then fills the matching
 * text views. Pressing back closes the screen; when the "state" extra is "no", it also opens
 * Activity_Main in a new task with the extra "Notification" set to 200.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Message_Get_Detail_Data;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.util.HashMap;

public class Activity_Notification_Message_Content extends Activity {
	private ImageView back;
	private static final int MESSAGE_BINDING = 1;
	private static final int MESSAGE_DATA = 2;
	private static final int MESSAGE_ALARM = 3;
	private static final int MESSAGE_REMIND = 4;
	private static final int MESSAGE_VISIT = 5;
	private TextView title;
	private TextView textView_title, textView_date, textView_time, textView_content;
	/**
	 * The fetch thread is handed GET_MESSAGE_SUCCEED as the code to post back; only that code is
	 * handled.
	 */
	private final int GET_MESSAGE_SUCCEED = 101, GET_MESSAGE_NO_SUCCEED = 102;
	LoadingDialog dialog;
	String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_details);
		init();
	}

	private void init() {

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Only the exact value "no" triggers the relaunch; a missing "state" extra does
				// not.
				if("no".equals(state)){
					Intent intent=new Intent();
					intent.setClass(Activity_Notification_Message_Content.this, Activity_Main.class);
					// Marks the launch as starting a new task, with "Notification" 200 passed to
					// Activity_Main.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Notification", 200);
					startActivity(intent);
				}
			}
		});

		title = (TextView) findViewById(R.id.title);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_date = (TextView) findViewById(R.id.textView_date);
		textView_time = (TextView) findViewById(R.id.textView_time);
		textView_content = (TextView) findViewById(R.id.textView_content);

		// Requires the launching intent to carry extras, since getExtras() returns null otherwise.
		String message_id = getIntent().getExtras().getString("message_id");
		 state = getIntent().getExtras().getString("state");

		// With a null or empty id nothing is fetched, dialog stays null and the views keep their
		// layout text.
		if (!TextUtils.isEmpty(message_id)) {
			dialog = new LoadingDialog(this);

			new Thread(new Message_Get_Detail_Data(message_id,
					getApplicationContext(), handler, GET_MESSAGE_SUCCEED))
					.start();
		}
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_MESSAGE_SUCCEED:
				dialog.dismiss();
				// Reads the keys "title", "content" and "time"; textView_date is not set from this
				// map.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				if (map != null) {
					textView_title.setText(map.get("title"));
					textView_content.setText(map.get("content"));
					textView_time.setText(map.get("time"));
				}
				break;
			}
		}
	};


	/**
	 * Starts through the application context, which needs FLAG_ACTIVITY_NEW_TASK. Only
	 * MESSAGE_DATA sets a target, Activity_Message_List; any other value leaves the intent without
	 * a class.
	 */
	private void startActivity(int state) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (state) {

		case MESSAGE_DATA:
			intent.setClass(getApplicationContext(),
					Activity_Message_List.class);
			break;
		}
		getApplicationContext().startActivity(intent);
	}

}
