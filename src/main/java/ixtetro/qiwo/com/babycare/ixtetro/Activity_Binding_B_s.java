/*
 * Binding instruction screen with a flashing indicator image. On creation it starts
 * CheckPhoneThread, whose reply can set way through the handler. The next button passes way and
 * babyid to Activity_Binding_C with request code 4000. When a later screen returns 4001, this one
 * relays REQUEST_CODE_CAMERA_ADD_OK and closes, so a success unwinds back through the chain. The
 * underlined tv_redlight text, set up in initView, opens a full-screen hint dialog.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.CheckPhoneThread;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Binding_B_s extends BaseActivity implements
		OnClickListener {
	private static final String Tag = "Activity_Binding_B";
	private ImageView binding_b_back;
	private Button binding_b_btn;
	private ImageView camera_light;
	/**
	 * Stays 0 until a status-200 reply arrives, so a tap on next before then sends 0.
	 */
	private int way = 0;
	public static final int REQUEST_CODE_CAMERA_ADD = 4000;
	public static final int REQUEST_CODE_CAMERA_ADD_OK = 4001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag", "Activity_Binding_B");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_b_s);
		addWidget();
	}

	public void addWidget() {
		camera_light = (ImageView) findViewById(R.id.camera_light);
		binding_b_back = (ImageView) findViewById(R.id.binding_b_back);
		binding_b_btn = (Button) findViewById(R.id.binding_b_btn);
		binding_b_back.setOnClickListener(this);
		binding_b_btn.setOnClickListener(this);
		setFlickerAnimation(camera_light);
		Getway();
	}

	private void setFlickerAnimation(ImageView iv_chat_head) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		// Alpha runs from 1 to 0 over 500 ms and then reverses, forever, so each full blink takes
		// one second.
		animation.setDuration(500); // duration - half a second
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		iv_chat_head.setAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_b_back:
			finish();
			break;
		case R.id.binding_b_btn:
			startActivityForResult(
					new Intent(Activity_Binding_B_s.this,
							Activity_Binding_C.class).putExtra("way", way)
							.putExtra("babyid",
									getIntent().getIntExtra("babyid", 0)),
					REQUEST_CODE_CAMERA_ADD);
			break;

		case R.id.tv_redlight:
			// A new dialog replaces dialog_red on every tap; the hint's exit button dismisses
			// whichever one is current.
			dialog_red = new Dialog(Activity_Binding_B_s.this,
					R.style.MyDialog_Fullscreen_NoAnimation);
			dialog_red.setContentView(redHintView());
			Window dialogWindow = dialog_red.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
			// The dialog window is sized to the full display height and width.
			lp.height = d.getHeight();
			lp.width = d.getWidth();
			dialogWindow.setAttributes(lp);
			dialog_red.show();
			break;
		default:
			break;
		}

	}

	Dialog dialog_red;

	@InjectView(R.id.tv_redlight)
	TextView tv_redlight;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("----------Activity_Binding_B_s----------" +resultCode);
		// Compared with the literal 4001, the same value as REQUEST_CODE_CAMERA_ADD_OK;
		// requestCode is not checked.
		if (resultCode == 4001) {
			setResult(REQUEST_CODE_CAMERA_ADD_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InflateParams")
	private View redHintView() {
		View productView = LayoutInflater.from(this).inflate(
				R.layout.dialog_view_redhint, null);
		Button btn_exit = (Button) productView.findViewById(R.id.btn_exit);

		btn_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_red.dismiss();
			}
		});
		return productView;
	}

	@Override
	protected void initView() {
		tv_redlight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_redlight.setText(Html.fromHtml(getString(R.string.quedingshebei_s)));
		tv_redlight.setOnClickListener(this);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			// Only a non-empty reply with status 200 updates way; other codes and JSON errors
			// leave it as it was.
			if (json != null && !json.equals("")) {
				try {
					JSONObject jsonStatus = new JSONObject(json);
					int code = jsonStatus.getJSONObject("status").getInt("code");
					if (code == 200) {
						// The "data" field is read as an integer.
						way = jsonStatus.getInt("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void Getway() {
		new Thread(new CheckPhoneThread(this, handler)).start();
	}
}
