/*
 * Settings screen with two switches: one for baby messages, kept on the server and mirrored
 * locally, and one for automatic vaccine reminders, kept only locally. On start, a User_Get_Data
 * thread posts GET_USER with a map to the handler, which fills app_id, is_invited and
 * accept_baby_msg and sets the message switch. Toggling that switch shows the loading dialog and
 * starts User_Update_Data with those fields. When UPDATE_USER comes back, the handler saves the
 * chosen state through DeviceMessage.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import ixtetro.qiwo.com.babycare.Thread.User_Get_Data;
import ixtetro.qiwo.com.babycare.Thread.User_Update_Data;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.MessageSlipButton;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.util.HashMap;

public class Activity_Message_Update extends Activity {
	private ImageView back;
	private MessageSlipButton btn_switch,btn_switch_vaccine;
	/**
	 * Holds the state the user last picked until UPDATE_USER arrives, so the handler can store it.
	 */
	boolean my_switch=false;
	private static final int GET_USER = 101;

	private static final int UPDATE_USER = 102;

	/**
	 * These stay null until the GET_USER reply fills them; every update sends app_id and
	 * is_invited back unchanged.
	 */
	String accept_baby_msg = null;
	String app_id = null;
	String is_invited = null;
	private int myUid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_message_setting);

		init();
	}

	private void init() {
		myUid=DeviceMessage.getInstance().getUid(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_switch = (MessageSlipButton) findViewById(R.id.slipButton);
		// Starts from the locally stored value; the GET_USER reply later overrides it with the
		// server's value.
		btn_switch.setCheck(DeviceMessage.getInstance()
				.getMessageSwitch(getApplicationContext()));
		btn_switch.setOnChangedListener("switch",
				new MessageSlipButton.OnChangedListener() {
					@Override
					public void onChanged(String name, boolean CheckState) {
						my_switch = CheckState;
						dialog.show();
						// Example: switching on sends accept_baby_msg "1", switching off sends
						// "0".
						if (CheckState) {
							accept_baby_msg = "1";
							new Thread(new User_Update_Data(is_invited, app_id,
									accept_baby_msg, getApplicationContext(),
									handler, UPDATE_USER)).start();
							System.out.println("true--");
						} else {
							accept_baby_msg = "0";
							new Thread(new User_Update_Data(is_invited, app_id,
									accept_baby_msg, getApplicationContext(),
									handler, UPDATE_USER)).start();
							System.out.println("false--");
						}
					}
				});
		btn_switch_vaccine = (MessageSlipButton) findViewById(R.id.btn_switch_vaccine);
		// The vaccine setting is stored per myUid, so each user keeps a separate value.
		btn_switch_vaccine.setCheck(DeviceMessage.getInstance()
				.getAuto_Vaccine(this,myUid));
		btn_switch_vaccine.setOnChangedListener("btn_switch_vaccine",
				new MessageSlipButton.OnChangedListener() {
					@Override
					public void onChanged(String name, boolean CheckState) {
						setVaccine(CheckState);
					}
				});

		new Thread(new User_Get_Data(getApplicationContext(), handler,
				GET_USER)).start();
		dialog = new LoadingDialog(this);

	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USER:
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				// A null map leaves the fields and switch as they were.
				if (map != null) {
					dialog.dismiss();
					app_id = map.get("app_id");
					is_invited = map.get("is_invited");
					accept_baby_msg = map.get("accept_baby_msg");
					// Any value other than "1" unchecks the switch.
					if (accept_baby_msg.equals("1")) {
						btn_switch.setCheck(true);
					} else {
						btn_switch.setCheck(false);
					}
				}
				break;
			case UPDATE_USER:
				// msg.obj is not read here, so whenever this code arrives the stored switch
				// follows my_switch.
				dialog.dismiss();
				DeviceMessage.getInstance().setMessageSwitch(
						getApplicationContext(), my_switch);
				break;
			}
		}
	};

	LoadingDialog dialog;

	/**
	 * Writes straight to local storage; no server call is made for the vaccine switch.
	 */
	void setVaccine(boolean b) {
		DeviceMessage.getInstance().setAuto_Vaccine(this, b,myUid);
	}
}
