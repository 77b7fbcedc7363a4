/*
 * Creates a new event reminder from a form with recipients, date, text and an advance-notice code.
 * The recipient, date and advance pickers are dialog fragments whose OK callbacks write straight
 * into the form and into endNamelist and remind_date; onActivityResult accepts the same answers
 * from pickers started for a result. The family list comes from the "list" extra or, when that is
 * missing or empty, from a background thread posting to mHandler. The done button validates the
 * fields in a fixed order, then queues an add on a single-thread executor. Any message reaching
 * handler afterwards either opens the reminder list or closes this screen, depending on home.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Event_Remind_Add_Data;
import ixtetro.qiwo.com.babycare.Thread.Family_Get_Name_List_Data;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.CustomTitleLayout;
import ixtetro.qiwo.com.babycare.ui.ReminderDialogFragment;
import ixtetro.qiwo.com.babycare.ui.ReminderTimeDialogFragment;
import ixtetro.qiwo.com.babycare.ui.ReminderTiqianDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 宝宝事件提醒
 */
public class Activity_Event_Remind__Add extends FragmentActivity implements
		OnClickListener {
	/**
	 * Each dialog fragment is built once in init, with its callbacks attached, and then reused
	 * every time its row is tapped.
	 */
	ReminderDialogFragment reminderDialogFragment = null;
	ReminderTimeDialogFragment reminderTimeDialogFragment = null;
	ReminderTiqianDialogFragment tiqianDialogFragment = null;

	public static final int REMINDER = 1;
	public static final int TIME = 2;
	public static final int REMIND_TIME = 3;

	/**
	 * Family members offered by the recipients picker; taken from the intent extra or filled later
	 * by mHandler.
	 */
	ArrayList<HashMap<String, String>> listName;

	TextView actionBarTitle;
	Button btnDone;
	ImageButton btnBack;

	private RelativeLayout btn_reminder, btn_time, btn_remind_time;
	private TextView textView_date;
	private TextView textView_tiqian;
	private TextView textView_name;
	private TextView mAutoEdit;
	private CustomTitleLayout titleLayout;
	private ImageView imageView_me;
	/**
	 * Set only when mHandler receives a non-null list, which means the list was fetched here
	 * rather than passed in. It decides where handler goes after a save.
	 */
	boolean home = false;

	/**
	 * 家庭成员姓名List;
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Takes the obj of any message as the list, whatever its what code.
			listName = (ArrayList<HashMap<String, String>>) msg.obj;
			if (listName != null) {
				home = true;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reacts to any message the add task posts. With a fetched family list it opens the
			// reminder list and this screen stays in the back stack; otherwise this screen just
			// finishes.
			if (home) {
				Intent intent = new Intent();
				intent.setClass(Activity_Event_Remind__Add.this,
						Activity_Event_Remind__List.class);
				startActivity(intent);
			} else {
				finish();
			}
		}
	};

	private ExecutorService transThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_add_remind);
		// Created before init, so the executor is ready before the done button can be pressed.
		transThread = Executors.newSingleThreadExecutor();
		init();
	}

	private void init() {
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		btnDone = (Button) findViewById(R.id.done);
		btnBack = (ImageButton) findViewById(R.id.back);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("****btnDone****");
				// Checks run in order and stop at the first failure, each showing its own toast:
				// recipients (skipped when remind_me is true), date, content text, and then the
				// advance label. Only when all pass is an add queued.
				if (TextUtils.isEmpty(textView_name.getText().toString()) && !(remind_me)) {
					Toast.makeText(
							Activity_Event_Remind__Add.this,
							getResources().getString(R.string.input_name),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(textView_date.getText()
						.toString())) {
					Toast.makeText(
							Activity_Event_Remind__Add.this,
							getResources().getString(R.string.input_date),
							Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(mAutoEdit.getText().toString())){
					Toast.makeText(
							Activity_Event_Remind__Add.this,
							getResources().getString(R.string.input_content),
							Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(textView_tiqian.getText().toString())){
					Toast.makeText(
							Activity_Event_Remind__Add.this,
							getResources().getString(R.string.input_tiqian),
							Toast.LENGTH_SHORT).show();
				} else {
					// Sends the trimmed date, the text, the raw advance code, the comma-joined
					// phones and a fixed flag "0"; the reply goes to handler.
					transThread.execute(new Event_Remind_Add_Data(textView_date.getText().toString()
							.trim(), mAutoEdit.getText().toString(), remind_date,
							initPrompt_phones(endNamelist), "0",getApplicationContext(),
							handler));

				}
			}
		});

		tiqianDialogFragment = new ReminderTiqianDialogFragment();
		tiqianDialogFragment
				.setOnOptsClickListener(new ReminderTiqianDialogFragment.OnOptsClickListener() {

					@Override
					public void onCancelClick(
							ReminderTiqianDialogFragment dialogFragment) {
						dialogFragment.dismiss();
					}

					@Override
					public void onOKClick(String date) {//提醒时间
						// The label is shown but remind_date keeps the raw code, and that code is
						// what a save sends.
						textView_tiqian.setText(initRemind_String(date));
						remind_date = date;//提醒时间
						tiqianDialogFragment.dismiss();
					}
				});

		reminderDialogFragment = new ReminderDialogFragment();
		reminderDialogFragment
				.setOnOptsClickListener(new ReminderDialogFragment.OnOptsClickListener() {

					@Override
					public void onCancelClick(
							ReminderDialogFragment dialogFragment) {
						dialogFragment.dismiss();
					}

					@Override
					public void onOKClick(ArrayList<HashMap<String, String>> dateList) {//提醒人
						// Label rules: an entry with a relation whose "num_phone" contains the
						// user name from DeviceMessage shows the text_remind14 string; any other
						// entry with a relation shows that relation; entries without one show the
						// phone. For example, the user's own entry with a relation, then a phone
						// "139" with no relation, gives text_remind14 followed by ",139".
						String name = null;
						if (dateList != null) {
							// endNamelist changes only when a list arrives, so a null list leaves
							// the earlier choice in place, although the dialog still closes.
							endNamelist = dateList;
							for (int i = 0; i < dateList.size(); i++) {
								if (i == 0) {
									if (dateList.get(i).get("entity_relation") != null && !dateList.get(i).get("entity_relation").equals("")) {
										if (dateList.get(i).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
											name = getString(R.string.text_remind14);
										} else {
											name = dateList.get(i).get("entity_relation");
										}
									} else {
										name = dateList.get(i).get("num_phone");
									}
								} else {
									if (dateList.get(i).get("entity_relation") != null && !dateList.get(i).get("entity_relation").equals("")) {
										if (dateList.get(i).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
											name = name + "," + getString(R.string.text_remind14);
										} else {
											name = name + "," + dateList.get(i).get("entity_relation");
										}
									} else {
										name = name + "," + dateList.get(i).get("num_phone");
									}
								}
							}
							textView_name.setText(name);
						}
						reminderDialogFragment.dismiss();
					}
				});

		reminderTimeDialogFragment = new ReminderTimeDialogFragment();
		reminderTimeDialogFragment
				.setOnOptsClickListener(new ReminderTimeDialogFragment.OnOptsClickListener() {

					@Override
					public void onOKClick(String date) {
						textView_date.setText(date);
						reminderTimeDialogFragment.dismiss();
					}

					@Override
					public void onCancelClick(
							ReminderTimeDialogFragment dialogFragment) {
						dialogFragment.dismiss();
					}
				});

		btn_reminder = (RelativeLayout) findViewById(R.id.btn_reminder);
		btn_time = (RelativeLayout) findViewById(R.id.btn_time);
		btn_remind_time = (RelativeLayout) findViewById(R.id.btn_remind_time);
		btn_reminder.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_remind_time.setOnClickListener(this);

		mAutoEdit = (TextView) findViewById(R.id.auto_edit);
		textView_tiqian = (TextView) findViewById(R.id.textView_tiqian);
		textView_name = (TextView) findViewById(R.id.textView_name);
		// Starts empty, so the first done check fails until recipients are picked or remind_me is
		// set.
		textView_name.setText("");
		textView_date = (TextView) findViewById(R.id.textView_date);
		// The date defaults to today, formatted as a zero-padded year-month-day string in the
		// device's time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		textView_date.setText(formatter.format(curDate));

		// A non-empty "list" extra is used as is and home stays false. Otherwise a plain new
		// Thread, not the executor, fetches the list and posts it to mHandler.
		listName = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("list");
		if (listName == null || listName.size() == 0) {
			new Thread(new Family_Get_Name_List_Data(this, mHandler)).start();
		}
	}

	/**
	 * Same code-to-label mapping as the detail screen: "1" to "4" give their string resources, and
	 * anything else gives "", which the done check rejects.
	 */
	private String initRemind_String(String day) {
		String str = "";
		if (day != null && !day.equals("")) {
			if (day.equals("4")) {
				str = getResources().getString(R.string.remind_time4);
			} else if (day.equals("1")) {
				str = getResources().getString(R.string.remind_time1);
			} else if (day.equals("2")) {
				str = getResources().getString(R.string.remind_time2);
			} else if (day.equals("3")) {
				str = getResources().getString(R.string.remind_time3);
			}
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode: 2 carries a date, 3 an advance code (both in the "Date" extra),
		// and 1 carries recipients in the "endNamelist" extra.
		if (resultCode == 2) {//日期
			textView_date.setText(data.getStringExtra("Date"));
		} else if (resultCode == 3) {//提前时间
			System.out.println("***result" + data.getStringExtra("Date"));
			remind_date = data.getStringExtra("Date"); //提前多少天提醒
			textView_tiqian.setText(initRemind_String(remind_date));
		} else if (resultCode == 1) {//提醒人
			// Builds the recipients label with the same rules as the reminder dialog callback, so
			// both picker paths show the same text for the same list.
			endNamelist = (ArrayList<HashMap<String, String>>) data
					.getSerializableExtra("endNamelist");
			if (endNamelist != null) {
				String name = null;
				for (int i = 0; i < endNamelist.size(); i++) {
					if (i == 0) {
						if (endNamelist.get(i).get("entity_relation") != null && !endNamelist.get(i).get("entity_relation").equals("")) {
							if (endNamelist.get(i).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
								name = getString(R.string.text_remind14);
							} else {
								name = endNamelist.get(i).get("entity_relation");
							}
						} else {
							name = endNamelist.get(i).get("num_phone");
						}
					} else {
						if (endNamelist.get(i).get("entity_relation") != null && !endNamelist.get(i).get("entity_relation").equals("")) {
							if (endNamelist.get(i).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
								name = name + "," + getString(R.string.text_remind14);
							} else {
								name = name + "," + endNamelist.get(i).get("entity_relation");
							}
						} else {
							name = name + "," + endNamelist.get(i).get("num_phone");
						}
					}
				}
				textView_name.setText(name);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Raw advance code "1" to "4", set by either advance picker path and sent as-is when the
	 * reminder is added.
	 */
	String remind_date = null;//提前多少天提醒
	/**
	 * Recipients chosen through either picker path; initPrompt_phones joins their "num_phone"
	 * values when the reminder is saved.
	 */
	ArrayList<HashMap<String, String>> endNamelist = null;//提醒人
	private boolean remind_me = false;

	/**
	 * Joins each "num_phone" with commas: entries "111" and "222" give "111,222". An empty list
	 * gives "" rather than null. Each phone and the result are also printed to standard output.
	 */
	private String initPrompt_phones(ArrayList<HashMap<String, String>> names) {
		String s = null;
		for (int i = 0; i < names.size(); i++) {
			System.out.println("---提醒电话:" + names.get(i).get("num_phone"));
		}
		if(names == null || names.size() == 0){
			s = "";
		}else{
			for (int i = 0; i < names.size(); i++) {
				if (i == 0) {
					s = names.get(i).get("num_phone");
				} else {
					s = s + "," + names.get(i).get("num_phone");
				}
			}
		}
		System.out.println("---name:" + s);
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reminder:
			// The recipients dialog opens only once listName is non-null, and it receives the list
			// as its "list" argument.
			if (listName != null) {
				Bundle bundle = new Bundle(1);
				bundle.putSerializable("list", listName);
				reminderDialogFragment.setArguments(bundle);
				// All three dialogs are shown with the same tag, this class's simple name.
				reminderDialogFragment.show(getSupportFragmentManager(),
						Activity_Event_Remind__Add.class.getSimpleName());
			}
			break;
		case R.id.btn_time:
			reminderTimeDialogFragment.show(getSupportFragmentManager(),
					Activity_Event_Remind__Add.class.getSimpleName());
			break;
		case R.id.btn_remind_time:
			tiqianDialogFragment.show(getSupportFragmentManager(),
					Activity_Event_Remind__Add.class.getSimpleName());
			break;

		}
	}
}
