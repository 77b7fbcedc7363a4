/*
 * Runs an air purifier control screen. On creation it binds the buttons and starts a thread that
 * looks up the gateway id. The handler takes each JSON reply and picks a branch from msg.arg1: 422
 * for the gateway lookup, 423 for device status and 1058 for a control command. A gateway reply
 * starts the status request only the first time. A status reply redraws the countdown, the
 * progress ring and the mode, power, fan-speed and timer buttons. Clicks change the icons at once
 * and send a command string on a separate thread; the reply to that command only shows a toast.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Control_Thread;
import ixtetro.qiwo.com.babycare.Thread.Get_gw_by_uid_Thread;
import ixtetro.qiwo.com.babycare.Thread.Get_status_Thread;
import ixtetro.qiwo.com.babycare.ui.MagicScrollView;
import ixtetro.qiwo.com.babycare.ui.MagicTextView;
import ixtetro.qiwo.com.babycare.ui.RoundProgressBar;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Activity_AirPurifier extends Activity implements
		View.OnClickListener {
	private static final String Tag = "Activity_AirPurifier";
	private MagicTextView time;
	private MagicScrollView scroll_ble;
	private RoundProgressBar time_round;

	private Button model_A, model_B;
	private Button switch_A, switch_B;
	private Button speed_A, speed_B, speed_C, speed_D;
	private Button timing_A, timing_B, timing_C, timing_D;

	private ImageView back;
	/**
	 * Set to true once the status request starts. Later gateway replies, such as those caused by
	 * shoumode, then start no second status thread for this activity instance.
	 */
	private boolean whilestate = false;
	/**
	 * Last used_time drawn. It starts at -1, so the first status with any non-negative used_time
	 * redraws the countdown and the ring.
	 */
	private int altime = -1;
	/**
	 * These codes are compared with msg.arg1 in the handler to tell which request a reply answers.
	 */
	public static final int GETGIDCODE = 422;
	public static final int GETSTATE = 423;
	public static final int SENDCONTORL = 1058;

	public static int mWinheight;

	/**
	 * Static, so every instance of this screen shares it. addWidget sets it to true and onDestroy
	 * sets it to false.
	 */
	public static boolean whileState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", Tag);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airpurifier);

		addWidget();

	}

	/**
	 * Must run after setContentView, because every findViewById here looks in the inflated layout.
	 */
	public void addWidget() {
		whileState = true;

		time = (MagicTextView) findViewById(R.id.time);

		scroll_ble = (MagicScrollView) findViewById(R.id.scroll_ble);
		time_round = (RoundProgressBar) findViewById(R.id.time_round);

		model_A = (Button) findViewById(R.id.model_A);
		model_B = (Button) findViewById(R.id.model_B);
		switch_A = (Button) findViewById(R.id.switch_A);
		switch_B = (Button) findViewById(R.id.switch_B);
		speed_A = (Button) findViewById(R.id.speed_A);
		speed_B = (Button) findViewById(R.id.speed_B);
		speed_C = (Button) findViewById(R.id.speed_C);
		speed_D = (Button) findViewById(R.id.speed_D);
		timing_A = (Button) findViewById(R.id.timing_A);
		timing_B = (Button) findViewById(R.id.timing_B);
		timing_C = (Button) findViewById(R.id.timing_C);
		timing_D = (Button) findViewById(R.id.timing_D);
		back = (ImageView) findViewById(R.id.back);

		model_A.setOnClickListener(this);
		model_B.setOnClickListener(this);
		switch_A.setOnClickListener(this);
		switch_B.setOnClickListener(this);
		speed_A.setOnClickListener(this);
		speed_B.setOnClickListener(this);
		speed_C.setOnClickListener(this);
		speed_D.setOnClickListener(this);
		timing_A.setOnClickListener(this);
		timing_B.setOnClickListener(this);
		timing_C.setOnClickListener(this);
		timing_D.setOnClickListener(this);
		back.setOnClickListener(this);

		// Starts the request chain: the gateway reply leads to the status request.
		getGid();

	}

	/**
	 * Called from the handler on the UI thread. The flag is set right after the thread starts, so
	 * any later gateway reply sees it.
	 */
	public void get_status(String Gid) {
		new Thread(new Get_status_Thread(handler, Gid, this)).start();
		whilestate = true;
	}

	public void getGid() {

		new Thread(new Get_gw_by_uid_Thread(handler, this)).start();
	}

	/**
	 * An empty command sends nothing. This is the case for the back button and for any view
	 * without a matching case.
	 */
	public void SendCommand(String command) {
		if (!command.equals("")) {
			new Thread(new Control_Thread(handler, command, this)).start();
		}

	}

	@Override
	public void onClick(View v) {
		// Stays empty for back and for the default case, so SendCommand makes no request for them.
		String command = "";
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.model_A: // 自动
			automode();
			// 改background
			model_A.setBackgroundResource(R.drawable.btn_switch_left_press);
			model_B.setBackgroundResource(R.drawable.btn_switch_rihgt_failure);
			command = "automod";
			break;
		case R.id.model_B: // 手动
			// shoumode also calls getGid, so choosing manual mode makes a gateway request as well
			// as sending the command.
			shoumode();
			// 改background
			model_A.setBackgroundResource(R.drawable.btn_switch_rihgt_failure);
			model_B.setBackgroundResource(R.drawable.btn_switch_left_press);
			command = "normalmod";
			break;

		case R.id.switch_A:
			// 改背景
			switch_A.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.open), null, null);
			switch_B.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.closes_s), null, null);
			command = "boot";
			break;
		case R.id.switch_B:
			// 改背景
			switch_A.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.open_s), null, null);
			switch_B.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.closes), null, null);
			command = "shutdown";
			break;

		case R.id.speed_A:
			// 改背景
			setSpeedBG();
			speed_A.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.height), null, null);
			command = "gearshight";
			break;
		case R.id.speed_B:
			// 改背景
			setSpeedBG();
			speed_B.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.medium), null, null);
			command = "gearsmiddle";
			break;
		case R.id.speed_C:
			// 改背景
			setSpeedBG();
			speed_C.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.low), null, null);
			command = "gearslow";
			break;
		case R.id.speed_D:
			// 改背景
			setSpeedBG();
			speed_D.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.sleep), null, null);
			command = "sleepmod";
			break;

		case R.id.timing_A:
			// 改背景
			setTimingBG();
			timing_A.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.no_h), null, null);
			command = "timeroff";
			break;
		case R.id.timing_B:
			// 改背景
			setTimingBG();
			timing_B.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.bhs), null, null);
			command = "timer2";
			break;
		case R.id.timing_C:
			// 改背景
			setTimingBG();
			timing_C.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.dh), null, null);
			command = "timer4";
			break;
		case R.id.timing_D:
			// 改背景
			setTimingBG();
			timing_D.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getDrawble(R.drawable.hh), null, null);
			command = "timer8";
			break;

		default:
			break;
		}

		SendCommand(command);
	}

	public void setSpeedBG() {
		speed_A.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.height_s), null, null);
		speed_B.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.medium_s), null, null);
		speed_C.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.low_s), null, null);
		speed_D.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.sleep_s), null, null);
	}

	public Drawable getDrawble(int id) {
		return getResources().getDrawable(id);
	}

	public void setTimingBG() {
		timing_A.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.no_hs), null, null);
		timing_B.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.bh_s), null, null);
		timing_C.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.dh_s), null, null);
		timing_D.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.hh_s), null, null);
	}

	/**
	 * Greys out power, speed and timer and disables those buttons. Only the mode buttons and back
	 * stay clickable.
	 */
	public void automode() {

		switch_A.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.open_s), null, null);
		switch_B.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				getDrawble(R.drawable.closes_s), null, null);

		setTimingBG();

		setSpeedBG();

		switch_A.setEnabled(false);
		switch_B.setEnabled(false);
		speed_A.setEnabled(false);
		speed_B.setEnabled(false);
		speed_C.setEnabled(false);
		speed_D.setEnabled(false);
		timing_A.setEnabled(false);
		timing_B.setEnabled(false);
		timing_C.setEnabled(false);
		timing_D.setEnabled(false);
	}

	/**
	 * Turns the controls back on and asks for the gateway again. whilestate is already true by
	 * then, so that reply starts no new status request.
	 */
	public void shoumode() {

		switch_A.setEnabled(true);
		switch_B.setEnabled(true);
		speed_A.setEnabled(true);
		speed_B.setEnabled(true);
		speed_C.setEnabled(true);
		speed_D.setEnabled(true);
		timing_A.setEnabled(true);
		timing_B.setEnabled(true);
		timing_C.setEnabled(true);
		timing_D.setEnabled(true);

		getGid();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		whileState = false;

	}

	/**
	 * Instance field that is never reset. A later setRound call goes on from the value the last
	 * one reached, and does nothing if progress is already above the new maximum.
	 */
	private int progress = 0;

	public void setRound(final int maxProgress, final RoundProgressBar round) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// progress is raised before it is drawn, so the last value set is maxProgress + 1.
				// For example, maxProgress 40 ends at 41.
				while (progress <= maxProgress) {

					progress++;
					round.setProgress(progress);
					try {
						// Integer division spreads the animation over about two seconds:
						// maxProgress 40 gives 2000 / 40 = 50 ms per step. Math.max stops a
						// division by zero when maxProgress is 0, which gives one 2000 ms pause.
						Thread.sleep((int) (2 * 1000 / Math.max(maxProgress, 1)));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();

	}

	/**
	 * Built when the activity is created on the main thread, so the no-argument Handler uses the
	 * main looper and handleMessage may change views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String jsonText = msg.obj.toString();
			if (jsonText != null && !jsonText.equals("")) {
				int code = msg.arg1;
				JSONObject json;
				try {
					json = new JSONObject(jsonText);
					int codes;
					switch (code) {
					case GETGIDCODE:
						codes = json.getJSONObject("status").getInt("code");
						if (codes == 200) {
							JSONArray Jsonarray = json.getJSONArray("data");

							// Only the first gateway in the data array is used. An empty array
							// throws JSONException, which the catch below logs.
							String Gid = Jsonarray.getJSONObject(0).getString(
									"gateway_id");

							if (!whilestate) {
								get_status(Gid);
							}

						} else {

							Toast.makeText(Activity_AirPurifier.this,
									json.getJSONObject("status").getString(
											"message"), Toast.LENGTH_SHORT)
									.show();
						}
						break;
					case GETSTATE:
						codes = json.getJSONObject("status").getInt("code");
						if (codes == 200) {
							JSONObject strJson = json.getJSONObject("data");
							int used_time = strJson.getInt("used_time");
							int timeroff = strJson.getInt("timeroff");
							int mode = strJson.getInt("mode");
							int wind = strJson.getInt("wind");
							String miscstring = strJson.getString("misc");
							// misc holds comma-separated values and only the last one is read. For
							// example, "3,1" gives misc 1.
							String[] miscs = miscstring.split(",");
							int misc = Integer.parseInt(miscs[miscs.length - 1]);

							// 设置时间
							if (altime != used_time) {
								// The countdown shows what remains of 1500. For example, used_time
								// 600 shows 900.
								time.setValue(1500 - used_time);
								scroll_ble.AddListener(time);
								scroll_ble.sendScroll(1, 0);

								DecimalFormat df2 = new DecimalFormat("###");

								double aaa = 100;
								// Converts used time to a percentage: 600 / 1500 * 100 = 40.0. The
								// "###" format turns that into "40", so setRound(40) is called.
								aaa = ((double) used_time / (double) 1500) * 100;
								// 设置进度条
								setRound(Integer.parseInt(df2.format(aaa)),
										time_round);

								// Remembering this value means a repeated used_time in later polls
								// does not restart the ring animation.
								altime = used_time;
							}

							// Only mode 1 counts as automatic. Every other value draws the manual
							// layout.
							switch (mode) {
							case 1: // 自动
								automode();
								model_A.setBackgroundResource(R.drawable.btn_switch_left_press);
								model_B.setBackgroundResource(R.drawable.btn_switch_rihgt_failure);
								break;
							default: // 手动
								// shoumode calls getGid, so each manual-mode status reply also
								// sends a gateway request.
								shoumode();
								model_A.setBackgroundResource(R.drawable.btn_switch_rihgt_failure);
								model_B.setBackgroundResource(R.drawable.btn_switch_left_press);

								// Resets every timer icon first. A timeroff value other than 0, 2,
								// 4 or 8 leaves none of them selected.
								setTimingBG();
								switch (timeroff) {
								case 0:
									timing_A.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.no_h),
											null, null);

									break;
								case 2:
									timing_B.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.bhs),
											null, null);

									break;
								case 4:
									timing_C.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.dh),
											null, null);

									break;
								case 8:
									timing_D.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.hh),
											null, null);

									break;
								}

								// 启动开关

								if (misc == 0) { // 打开状态
									// misc 0 draws power as on. Any other value draws it as off.
									switch_A.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.open),
											null, null);
									switch_B.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null,
											getDrawble(R.drawable.closes_s),
											null, null);
								} else {
									switch_A.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null,
											getDrawble(R.drawable.open_s),
											null, null);
									switch_B.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.closes),
											null, null);
								}

								// Resets the speed icons in the same way. A wind value outside 1
								// to 4 leaves none of them selected.
								setSpeedBG();
								// 风力模式 1:睡眠;2:低档;3:中档;4:高档
								switch (wind) {
								case 1: // 睡眠
									speed_D.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.sleep),
											null, null);
									break;
								case 2: // 低档
									speed_C.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.low),
											null, null);
									break;
								case 3: // 中档
									speed_B.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.medium),
											null, null);
									break;
								case 4: // 高档
									speed_A.setCompoundDrawablesRelativeWithIntrinsicBounds(
											null, getDrawble(R.drawable.height),
											null, null);
									break;
								}
								break;
							}
						} else {
							// A non-200 status reply shows this fixed text, not the server's
							// message.
							Toast.makeText(Activity_AirPurifier.this,
									"您的宝宝没有设备，快去绑定吧。", Toast.LENGTH_SHORT)
									.show();
						}
						break;
					case SENDCONTORL:

						// Only a toast depends on this reply. The icons changed by the click are
						// not reverted when the code is not 200.
						int codes1 = json.getJSONObject("status").getInt("code");
						if (codes1 == 200) {
							Toast.makeText(Activity_AirPurifier.this,
									"指令发送成功，状态稍后将更新！",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(Activity_AirPurifier.this,
									json.getJSONObject("status").getString(
											"message"), Toast.LENGTH_SHORT)
									.show();
						}
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON is logged and dropped, and the screen keeps its current
					// state.
					e.printStackTrace();
				}
			}

		}
	};

}
