/*
 * Shows the message passed in the SUCCESS extra, then, after a two-second timer, calls
 * BHALDApplication.destructionActivity, opens the login screen and closes itself.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;

/***
 * 成功页面
 * 显示提示后跳转到登录页面
 */
public class Activity_Success extends Activity {
	public static final String SUCCESS = "success";
	private TextView successTxT;
	private TimeCount time;
	private static final String Tag = "Activity_Success";
	/**
	 * 2000 ms in total with a 1000 ms interval. onTick does nothing, so only onFinish, at about
	 * two seconds, has an effect.
	 */
	private static final int Jump_time = 2000;
	private static final int COUNT_INTERVAL = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag", "Activity_Success");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.success);
		String successMsg = getIntent().getStringExtra(SUCCESS);
		successTxT = (TextView) findViewById(R.id.successTxT);
		successTxT.setText(successMsg);
		SendSMS_CoundDown();
	}

	public void SendSMS_CoundDown() {
		time = new TimeCount(Jump_time, COUNT_INTERVAL);
		time.start();
	}

	public class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Runs before the login screen is started, so that screen is launched after the
			// application-level activity cleanup.
			BHALDApplication.destructionActivity();
			startActivity(new Intent(Activity_Success.this,
					Activity_Login.class));
			finish();
		}

	}
}
