/*
 * Lets the user pick one of two thermometer notification intervals, ONE or TWO, shown as two
 * selectable frames. On create it calls CommonQuota.refresh(), sizes the frame to the display, and
 * asks the server for the current interval through Thread_TemperatureModel's get request, marking
 * the matching frame in GetHandler. Tapping a frame marks it at once and sends a set request;
 * SetHandler reports the result in a toast and closes the activity. Both handlers run on the main
 * thread, since they are created with the activity.
 */
package com.example.testsss;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Temperature_BDialog extends Activity implements View.OnClickListener {
	private ImageView frame_a_image;
	private ImageView frame_b_image;
	private FrameLayout frame_a;
	private FrameLayout frame_b;
	/**
	 * ONE is 3600 and TWO is 7200; GetHandler recognises ONE by finding the text 3600 in the
	 * reply.
	 */
	private int ONE = 60*60;
	private int TWO = 120*60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperature_dialog_b);
		CommonQuota.refresh();
		addWidget();
	}

	private void addWidget() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		FrameLayout quota_dialog_frame = (FrameLayout) this
				.findViewById(R.id.quota_dialog_frame);
		FrameLayout.LayoutParams layouts = new FrameLayout.LayoutParams(
				screenWidth, screenHeight);
		quota_dialog_frame.setLayoutParams(layouts);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pop_layout);
		// 点击弹窗内容时提示关闭方式
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			};
		});
		frame_a = (FrameLayout) findViewById(R.id.frame_a);
		frame_b = (FrameLayout) findViewById(R.id.frame_b);
		frame_a_image = (ImageView) findViewById(R.id.frame_a_image);
		frame_b_image = (ImageView) findViewById(R.id.frame_b_image);
		frame_a.setOnClickListener(this);
		frame_b.setOnClickListener(this);
		// The get request starts only after the frames and images are looked up, because
		// GetHandler sets their backgrounds.
		Gettime();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_a:
			// The checkmarks change before the server replies, so they show the new choice even if
			// the set request later fails.
			Settime(ONE);
			frame_a_image.setBackgroundResource(R.drawable.trues);
			frame_b_image.setBackgroundResource(R.drawable.falses);
			break;
		case R.id.frame_b:
			Settime(TWO);
			frame_a_image.setBackgroundResource(R.drawable.falses);
			frame_b_image.setBackgroundResource(R.drawable.trues);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置体温计通知间隔时间
	 */
	public void Settime(int time) {
		// The two-argument constructor builds a set request with alarm_time equal to time.
		new Thread(new Thread_TemperatureModel(SetHandler,time)).start();
	}

	private Handler SetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String strjson = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(strjson);
					if (json.getJSONObject("status")
							.getInt("code") == 200) {
						Toast.makeText(Temperature_BDialog.this, "设置成功！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(Temperature_BDialog.this, "设置失败！", Toast.LENGTH_SHORT)
								.show();
					}
					// Closes after either toast; a reply that is not valid JSON skips this and
					// leaves the popup open.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 获取通知间隔时间
	 */
	public void Gettime() {
		new Thread(new Thread_TemperatureModel(GetHandler)).start();
	}

	private Handler GetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String strjson = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(strjson);
					if (json.getJSONObject("status")
							.getInt("code") == 200) {
						// Searches the raw reply text rather than a parsed field, so 3600 anywhere
						// in the reply selects frame a; any other reply with code 200 selects
						// frame b.
						if(strjson.contains("3600")){
							frame_a_image.setBackgroundResource(R.drawable.trues);
							frame_b_image.setBackgroundResource(R.drawable.falses);
						}else{
							frame_a_image.setBackgroundResource(R.drawable.falses);
							frame_b_image.setBackgroundResource(R.drawable.trues);
						}
					} else {
						Toast.makeText(Temperature_BDialog.this, "获取设备通知时间间隔失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
