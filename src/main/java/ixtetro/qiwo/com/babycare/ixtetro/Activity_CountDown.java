/*
 * Shows a 60-second countdown and, when it runs out, swaps to a message with retry and later
 * buttons. A Timer lowers the counter on its own thread once a second and posts a message; the
 * handler renders the value on the main thread and, at zero, cancels the timer and calls setSHOW.
 * Retry resets the counter and restarts the cycle through setGONE and Show, while later closes the
 * activity.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_CountDown extends Activity implements View.OnClickListener {
	private Button countdown_again;
	private Button countdown_later;
	private TextView count_down_txt;
	private TextView count_down_top;
	private Timer timer;
	/**
	 * Seconds left; written by the timer thread and read by the handler.
	 */
	private int recLen = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_countdown_equipment);
		
		count_down_top = (TextView) findViewById(R.id.count_down_top);
		count_down_txt = (TextView) findViewById(R.id.count_down_txt);
		countdown_again = (Button) findViewById(R.id.countdown_again);
		countdown_later = (Button) findViewById(R.id.countdown_later);
		countdown_again.setOnClickListener(this);
		countdown_later.setOnClickListener(this);
		setGONE();
	}

	public void setGONE() {
		count_down_top.setTextSize(20);
		countdown_again.setVisibility(View.GONE);
		countdown_later.setVisibility(View.GONE);
		count_down_txt.setVisibility(View.VISIBLE);
		count_down_top.setText(getResources().getString(R.string.T_scan_g));
		Show();
	}

	public void setSHOW() {
		count_down_top.setTextSize(16);
		countdown_again.setVisibility(View.VISIBLE);
		countdown_later.setVisibility(View.VISIBLE);
		count_down_txt.setVisibility(View.GONE);
		count_down_top.setText(getResources().getString(R.string.T_scan_h));
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				count_down_txt.setText(recLen + "s");
				// The first tick arrives after one second showing 59, so the text reaches 0s on
				// the sixtieth tick and then the buttons appear.
				if (recLen < 1) {
					timer.cancel();
					count_down_txt.setVisibility(View.GONE);
					setSHOW();
				}
				break;
			}
		}
	};

	public void Show() {
		// A fresh Timer on each call; its first task runs after 1000 ms, then every 1000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				recLen--;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.countdown_again:
			// Reset before setGONE restarts the timer, so the next countdown again runs from 59
			// down to 0.
			recLen = 60;
			setGONE();
			break;
		case R.id.countdown_later:
			finish();
			break;
		}
	}

}
