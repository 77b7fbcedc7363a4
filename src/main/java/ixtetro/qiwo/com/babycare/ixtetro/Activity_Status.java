/*
 * Drives a monitoring screen with seven measurement tabs, each shown as a list page and a chart
 * page in two ViewPagers that are moved to the same index. At creation it builds the views and
 * fragments, fills the static per-type lists from IndexJson on a background thread, and queues
 * server fetches and threshold reads on one single-thread executor. Workers and fragments report
 * back through the handler, which refreshes fragments, resets the seek bars or shows errors. The
 * status field holds the selected tab and decides how the two seek bars map progress to alarm
 * bounds, which are sent out when a drag ends. The handler drops messages between onPause and
 * onResume, and a broadcast receiver registered in onResume queues a fresh fetch when the
 * data-update action arrives.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.FragmentAdapter;
import ixtetro.qiwo.com.babycare.Thread.Status_Get_Baby_list_Data;
import ixtetro.qiwo.com.babycare.Thread.Status_Get_Seek_Data;
import ixtetro.qiwo.com.babycare.Thread.Status_Get_list_Data;
import ixtetro.qiwo.com.babycare.Thread.Status_Height_Data;
import ixtetro.qiwo.com.babycare.Thread.Status_Height_Set_Switch_Data;
import ixtetro.qiwo.com.babycare.Thread.Status_Height_isAuto_Data;
import ixtetro.qiwo.com.babycare.Thread.Status_Set_Seek_Data;
import ixtetro.qiwo.com.babycare.Thread.Status_Update_Data;
import ixtetro.qiwo.com.babycare.common.DefaultValueManage;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.LinearLayoutView;
import ixtetro.qiwo.com.babycare.ui.LinearLayoutView.StatusLayout;
import ixtetro.qiwo.com.babycare.ui.SlipButton;
import ixtetro.qiwo.com.babycare.ui.SlipButton.OnChangedListener;
import ixtetro.qiwo.com.babycare.util.IndexJson;
import ixtetro.qiwo.com.babycare.view.AirChartFragment;
import ixtetro.qiwo.com.babycare.view.AirFragment;
import ixtetro.qiwo.com.babycare.view.BodyChartFragment;
import ixtetro.qiwo.com.babycare.view.BodyFragment;
import ixtetro.qiwo.com.babycare.view.HeartChartFragment;
import ixtetro.qiwo.com.babycare.view.HeartbeatFragment;
import ixtetro.qiwo.com.babycare.view.HeightChartFragment;
import ixtetro.qiwo.com.babycare.view.HeightFragment;
import ixtetro.qiwo.com.babycare.view.HelpDialog;
import ixtetro.qiwo.com.babycare.view.HumidityChartFragment;
import ixtetro.qiwo.com.babycare.view.HumidityFragment;
import ixtetro.qiwo.com.babycare.view.RoomTempChartFragment;
import ixtetro.qiwo.com.babycare.view.RoomTempFragment;
import ixtetro.qiwo.com.babycare.view.TypeLayout;
import ixtetro.qiwo.com.babycare.view.WeightChartFragment;
import ixtetro.qiwo.com.babycare.view.WeightFragment;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("HandlerLeak")
public class Activity_Status extends FragmentActivity { // 状态回访

	/**
	 * Entity id read in onCreate before init runs, kept as a string because it is the key for
	 * every DefaultValueManage and height-switch lookup in this class.
	 */
	String myUid = null;
	ImageButton back;
	AirFragment airFragment;
	private HeartbeatFragment heartbeatFragment;
	BodyFragment bodyFragment;
	HeightFragment heightFragment;
	WeightFragment weightFragment;
	RoomTempFragment roomTempFragment;
	HumidityFragment humidityFragment;
	private HeartChartFragment heartChartFragment;
	BodyChartFragment bodyChartFragment;
	HeightChartFragment heightChartFragment;
	WeightChartFragment weightChartFragment;
	AirChartFragment airChartFragment;
	RoomTempChartFragment roomTempChartFragment;
	HumidityChartFragment humidityChartFragment;
	TextView textView2;
	/**
	 * Decided in onCreate; when false, layout() hides the threshold controls whichever tab is
	 * chosen.
	 */
	Boolean isAdministrator = true;
	/**
	 * Keeps the tab bar in step when the list pager is swiped: page n checks button n+1. Only
	 * pages 0 and 1 also refresh their list fragment, and only page 0 touches the action bar
	 * title, clearing it.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			System.out.println("------------------page:" + arg0);
			if (arg0 == 0) {
				action_bar_title.setText("");
				typeLayou.but_1.setChecked(true);
				heartbeatFragment.refresh();
			} else if (arg0 == 1) {
				typeLayou.but_2.setChecked(true);
				bodyFragment.refresh();
			} else if (arg0 == 2) {
				typeLayou.but_3.setChecked(true);
			} else if (arg0 == 3) {
				typeLayou.but_4.setChecked(true);
			} else if (arg0 == 4) {
				typeLayou.but_5.setChecked(true);
			} else if (arg0 == 5) {
				typeLayou.but_6.setChecked(true);
			} else if (arg0 == 6) {
				typeLayou.but_7.setChecked(true);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	TextView action_bar_title;
	private TypeLayout typeLayou;
	private LinearLayout linearLayout1;
	private LinearLayoutView layout_height;
	private FrameLayout layout_all;
	private FrameLayout layout_air;
	private EditText editText1;
	private TextView textView_opp;
	private Button but_height_ok;
	/**
	 * The left bar sets the lower alarm bound and the right bar the upper one; progress is an
	 * offset from a per-type base, as shown in setSeekBarText.
	 */
	private SeekBar seekBar_left, seekBar_right;
	FrameLayout bg_wait;
	FrameLayout page_frameLayout;
	private ImageView imageView_title;
	private TextView text_title;
	/**
	 * Last progress of each bar, updated in onProgressChanged and read when a drag ends, so both
	 * bounds are sent even when only one bar moved.
	 */
	int current_left, current_right;
	private RelativeLayout height_text;
	TextView textheight;
	private Button button_help;
	private TextView text_up = null;
	private TextView text_down = null;
	/**
	 * Tab ids kept in status: HEARTBEAT 1 through HUMIDITY 7 follow the tab bar order, and each
	 * equals its pager index plus one (HEIGHT 3 is page 2, AIR 5 is page 4).
	 */
	public static final int AIR = 5;
	public static final int HEIGHT = 3;
	public static final int WEIGHT = 4;
	public static final int ROOMTEMPERATURE = 6;
	public static final int HUMIDITY = 7;
	public static final int BODYTEMPERATURE = 2;
	private TextView button1;
	private ViewPager page_list;
	SlipButton slipButton;
	/**
	 * Screen density, used to turn the per-step dp spacing of the value labels into pixels.
	 */
	float fDensity;

	private RelativeLayout relativeLayout1;

	private TextView teLeft;
	private TextView teRight;
	public static final int HEARTBEAT = 1;
	/**
	 * Message codes handled in handleMessage; 1111 is also used there for the height auto-switch
	 * read.
	 */
	public static final int REFRESH_UI = 10;
	public static final int REFRESH = 8;
	public static final int STOP_SEEKBAR = 9;
	public static final int WEIGHT_CLICK = 14;
	public static final int AIR_CLICK = 15;
	public static final int ROOMTEMPERATURE_CLICK = 16;
	public static final int HEIGHT_CLICK = 13;
	public static final int BODYTEMPERATURE_CLICK = 12;
	public static final int HEARTBEAT_CLICK = 11;
	public static final int HUMIDITY_CLICK = 17;
	public static final int REFRESH_CLICK = 18;
	/**
	 * GONE and VISIBLE are message codes that hide or show the loading dialog, not view visibility
	 * values.
	 */
	public static final int GONE = 50;
	public static final int VISIBLE = 51;
	public static final int SET_SUCCESS = 52;
	public static final int SET_NO_SUCCESS = 53;
	public static final int GET_SUCCESS = 54;
	public static final int GET_NO_SUCCESS = 55;
	public static final int DELETE_NO_SUCCESS = 56;
	public static final int DELETE_SUCCESS = 57;
	public static final int BG_HEIGHT_UP = 58;
	public static final int BG_HEIGHT_DOWN = 59;
	private int uid;
	private String token;
	private int entity_id;
	/**
	 * Data-type code passed to the fetch tasks; its numbering differs from status: heart 7, body
	 * 6, height 5, weight 4, air 3, room temperature 1, humidity 2.
	 */
	private int data_type;
	/**
	 * Records per data type, replaced by refreshList from IndexJson. Being static they outlive
	 * this activity instance, and each tab callback starts a fetch only while its list is still
	 * null.
	 */
	public static ArrayList<HashMap<String, String>> list_heart = null;
	public static ArrayList<HashMap<String, String>> list_body = null;
	public static ArrayList<HashMap<String, String>> list_height = null;
	public static ArrayList<HashMap<String, String>> list_weight = null;
	public static ArrayList<HashMap<String, String>> list_air = null;
	public static ArrayList<HashMap<String, String>> list_temp = null;
	public static ArrayList<HashMap<String, String>> list_humidity = null;
	IndexJson indexJson;
	public static final int UPDATA_DATA = 60;
	public static final int UPDATA_NO_DATA = 61;
	public static final int UPDATA_HEIGHT_DATA = 62;
	public static final int REFRESH_DATA = 63;

	private FragmentTransaction ft;
	private ViewPager page_chart;
	/**
	 * Both adapters use the same support fragment manager; one feeds the list pager, the other the
	 * chart pager, with the same seven-item order.
	 */
	private FragmentAdapter fragmentAdapter = null;
	private FragmentAdapter fragmentChartAdapter = null;
	private List<Fragment> fragmentList = null;
	private List<Fragment> fragmentListChart = null;
	/**
	 * Created in init; queued tasks start one at a time in submission order, so the fetches queued
	 * by strat and getGetSeekBar run in turn. Shut down in onDestroy.
	 */
	ExecutorService transThread = null;
	private HelpDialog helpDialog = null;
	private LoadingDialog loadDialog = null;
	/**
	 * Last bounds held under the keys max_value and min_value; initSeekBer does nothing while the
	 * map is empty, and setSeekThread writes both keys after each drag.
	 */
	public static HashMap<String, String> seekMax_Min = new HashMap<String, String>();

	/**
	 * 
	 * @设置监听
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// An empty field only shows a toast. Otherwise the height goes to a worker together
			// with the code UPDATA_HEIGHT_DATA, which the handler answers by queueing a reload of
			// the height list.
			case R.id.but_height_ok:
				button_help.setFocusable(true);
				if (TextUtils.isEmpty(editText1.getText())) {
					Toast.makeText(Activity_Status.this, "请输入身高", Toast.LENGTH_LONG).show();
				} else {
					transThread.execute(new Status_Height_Data(editText1.getText().toString(), handler, UPDATA_HEIGHT_DATA, Activity_Status.this));
					// The text has already been copied into the task above, so clearing the field
					// here does not affect what is sent.
					editText1.setText("");
					// Code 1111 makes the handler reload the slip button from the stored switch
					// and reapply the input visibility through isInput.
					transThread.execute(new Status_Height_isAuto_Data(Activity_Status.this, 1111, handler));
				}

				break;

			// listOrChart true means the list pager is visible; the label always names the view
			// the next tap will switch to.
			case R.id.button1:
				if (listOrChart) {
					button1.setText(getResources().getString(R.string.btn_list));
					listOrChart = false;
					page_list.setVisibility(View.INVISIBLE);
					page_chart.setVisibility(View.VISIBLE);
				} else {
					button1.setText(getResources().getString(R.string.btn_chart));
					listOrChart = true;
					page_list.setVisibility(View.VISIBLE);
					page_chart.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.button_help:
				// The dialog is built only once per open and released on its own button; it is
				// shown each time the button is tapped.
				if (helpDialog == null) {
					helpDialog = new HelpDialog(Activity_Status.this);
					// The help text is picked by the current tab id, so opening it on the body tab
					// passes 2.
					helpDialog.setText(status);

					helpDialog.setButton(new OnClickListener() {

						@Override
						public void onClick(View v) {
							helpDialog.dismiss();
							helpDialog = null;

						}
					});
				}
				helpDialog.show();
				break;
			default:
				break;
			}

		}
	};
	ScheduledExecutorService scheduExec = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_status);
		// Set before init, which uses it to read the stored heart bounds and height switch.
		myUid = String.valueOf(DeviceMessage.getInstance().getEntity_Id(getApplicationContext()));
		init();
		if (DeviceMessage.getInstance().getAdministrator(getApplicationContext())) {
			isAdministrator = true;
		} else {
			isAdministrator = false;
			linearLayout1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			layout_height.setVisibility(View.GONE);
			layout_air.setVisibility(View.GONE);
			textView_opp.setVisibility(View.GONE);
			teLeft.setVisibility(View.GONE);
			teRight.setVisibility(View.GONE);
		}
	}

	boolean listOrChart = true;
	private int status = 0;

	/**
	 * Wires every view, sets the heart seek bar defaults, builds both pagers, then starts the
	 * local load, the server fetches and the threshold reads, and checks the first tab last.
	 */
	private void init() {
		indexJson = new IndexJson(getApplicationContext());
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity_Status.this.finish();
			}
		});
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(getApplicationContext().getString(R.string.status_text12));
		typeLayou = (TypeLayout) findViewById(R.id.type);
		// Tab taps and the refresh button arrive in butOnCheckedCallback.
		typeLayou.setOnClickListener(butOnCheckedCallback);
		layout_air = (FrameLayout) findViewById(R.id.layout_air);
		layout_air.setVisibility(View.GONE);
		bg_wait = (FrameLayout) findViewById(R.id.bg_wait);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		text_linearlayout = (LinearLayout) findViewById(R.id.text_linearlayout);
		layout_height = (LinearLayoutView) findViewById(R.id.layout_height);
		// The height panel reports state 1 to show the tab bar and 0 to hide it; other values are
		// ignored.
		layout_height.setStatusLayout(new StatusLayout() {

			@Override
			public void stateChange(int state) {
				switch (state) {

				case 1:
					System.out.println("typeLayou.setVisibility(View.VISIBLE)-----------------");
					System.out.println("typeLayou.setVisibility(View.VISIBLE)-----------------");
					typeLayou.setVisibility(View.VISIBLE);
					break;

				case 0:
					System.out.println("typeLayou.setVisibility(View.GONE)-----------------");
					System.out.println("typeLayou.setVisibility(View.GONE)-----------------");
					typeLayou.setVisibility(View.GONE);
					break;

				default:
					break;
				}

			}
		});

		layout_all = (FrameLayout) findViewById(R.id.layout_all);
		but_height_ok = (Button) findViewById(R.id.but_height_ok);
		but_height_ok.setOnClickListener(clickListener);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText1.clearFocus();
		// Returning false leaves the touch unconsumed, so the field still gets focus and the
		// keyboard normally.
		editText1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		textView_opp = (TextView) findViewById(R.id.textView_opp);
		textView2 = (TextView) findViewById(R.id.textView2);
		imageView_title = (ImageView) findViewById(R.id.imageView_title);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getSring(R.string.heart_control));
		text_title.setTextColor(getColor_2(R.color.gray_999));
		button_help = (Button) findViewById(R.id.button_help);
		button_help.setOnClickListener(clickListener);
		// Giving the help button focus keeps the height field from holding focus when the screen
		// opens.
		button_help.setFocusable(true);
		button_help.requestFocus();
		button_help.setFocusableInTouchMode(true);
		button1 = (TextView) findViewById(R.id.button1);
		button1.setOnClickListener(clickListener);
		teLeft = (TextView) findViewById(R.id.teLeft);
		teRight = (TextView) findViewById(R.id.teRight);
		seekBar_left = (SeekBar) findViewById(R.id.seekBar_left);
		seekBar_right = (SeekBar) findViewById(R.id.seekBar_right);
		// Initial heart ranges: left spans 80 to 140 (max 60) and right 130 to 170 (max 40).
		// Progress is the stored bound minus the base, so a stored lower bound of 100 gives 20.
		seekBar_left.setMax(60);
		seekBar_right.setMax(40);
		seekBar_left.setProgress(DefaultValueManage.getHeartDownValue(getApplication(), myUid) - 80);
		seekBar_right.setProgress(DefaultValueManage.getHeartUpValue(getApplication(), myUid) - 130);
		fDensity = getApplicationContext().getResources().getDisplayMetrics().density;
		int iStrength = seekBar_left.getProgress() + 1;
		LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Places the lower label 3.5 dp per step; with progress 20 and density 2.0 the margin is
		// (int)(3.5 * 20 * 2.0) = 140 px.
		paramsStrength.leftMargin = (int) (3.5 * ((iStrength - 1)) * fDensity);
		teLeft.setLayoutParams(paramsStrength);
		int iStrength2 = seekBar_right.getProgress() + 1;
		LinearLayout.LayoutParams paramsStrength2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The upper label moves 4 dp per step: progress 10 at density 3.0 gives 120 px.
		paramsStrength2.leftMargin = (int) (4 * ((iStrength2 - 1)) * fDensity);
		teRight.setLayoutParams(paramsStrength2);
		// Seeds the current values so that a drag end before any movement still sends the loaded
		// bounds.
		current_left = seekBar_left.getProgress();
		current_right = seekBar_right.getProgress();
		seekBar_left.setOnSeekBarChangeListener(seekBarChangeListener);
		seekBar_right.setOnSeekBarChangeListener(seekBarChangeListener);
		// The executor must exist before strat and getGetSeekBar at the end of init, and before
		// any click that queues a task.
		transThread = Executors.newSingleThreadExecutor();
		height_text = (RelativeLayout) findViewById(R.id.height_text);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);

		// The hint shown while automatic height is on is built in code and right-aligned,
		// vertically centred, with a 10 px right margin.
		textheight = new TextView(this);
		textheight.setText(getResources().getString(R.string.height_text));
		textheight.setTextColor(getResources().getColor(R.color.balck));
		textheight.setTextSize(14.0f);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		param2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		param2.setMargins(0, 0, 10, 0);// 4个参数按顺序分别是左上右下
		height_text.addView(textheight, param2);

		slipButton = (SlipButton) findViewById(R.id.slipButton);
		// The switch starts from the stored height setting for this uid.
		slipButton.setCheck(DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext()));
		System.out.println("---------------------------------HeightSwitch:" + DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext()));
		System.out.println("slipButton.isChecked():" + slipButton.isChecked());
		// Off hides manual entry and sends 1; on shows the entry and sends 0, so the value sent is
		// the opposite of the check state. Either way the auto state is then read back with code
		// 1111, so the views follow what ends up stored.
		slipButton.setOnChangedListener("", new OnChangedListener() {

			@Override
			public void onChanged(String strName, boolean CheckState) {
				if (!CheckState) {
					but_height_ok.setVisibility(View.GONE);
					editText1.setVisibility(View.GONE);
					textheight.setVisibility(View.VISIBLE);
					transThread.execute(new Status_Height_Set_Switch_Data(1, Activity_Status.this, handler));
					System.out.println("**isChecked:" + CheckState);
					System.out.println("----------------CheckState-----------------HeightSwitch:" + DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext()));
					System.out.println("slipButton.isChecked():" + slipButton.isChecked());
				} else {
					but_height_ok.setVisibility(View.VISIBLE);
					editText1.setVisibility(View.VISIBLE);
					textheight.setVisibility(View.GONE);
					transThread.execute(new Status_Height_Set_Switch_Data(0, Activity_Status.this, handler));
					System.out.println("**isChecked:" + CheckState);
					System.out.println("-----------------CheckState----------------HeightSwitch:" + DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext()));
					System.out.println("slipButton.isChecked():" + slipButton.isChecked());
				}
				transThread.execute(new Status_Height_isAuto_Data(Activity_Status.this, 1111, handler));
			}
		});

		// Same visibility rule as isInput, applied once before any server reply.
		if (!DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext())) {
			textheight.setVisibility(View.VISIBLE);
			but_height_ok.setVisibility(View.GONE);
			editText1.setVisibility(View.GONE);
		} else {
			but_height_ok.setVisibility(View.VISIBLE);
			editText1.setVisibility(View.VISIBLE);
			textheight.setVisibility(View.GONE);
		}
		token = "sadasd";
		uid = 300000668;
		entity_id = 123535;
		// Starts on the heart tab; data_type 7 and status HEARTBEAT match what
		// OnCheckedChangedBut1 sets.
		data_type = 7;
		status = HEARTBEAT;

		page_list = (ViewPager) findViewById(R.id.page_list);
		// The order of this list fixes the mapping from pager index to tab: heart, body, height,
		// weight, air, room temperature, humidity.
		fragmentList = new ArrayList<Fragment>();
		heartbeatFragment = new HeartbeatFragment();
		bodyFragment = new BodyFragment();
		heightFragment = new HeightFragment();
		weightFragment = new WeightFragment();
		airFragment = new AirFragment();
		roomTempFragment = new RoomTempFragment();
		humidityFragment = new HumidityFragment();
		fragmentList.add(heartbeatFragment);
		fragmentList.add(bodyFragment);
		fragmentList.add(heightFragment);
		fragmentList.add(weightFragment);
		fragmentList.add(airFragment);
		fragmentList.add(roomTempFragment);
		fragmentList.add(humidityFragment);

		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
		page_list.setAdapter(fragmentAdapter);
		page_list.setCurrentItem(0);
		page_list.setOnPageChangeListener(pageChangeListener);

		page_chart = (ViewPager) findViewById(R.id.page_chart);
		fragmentListChart = new ArrayList<Fragment>();
		// Chart fragments receive the handler so they can post to this activity; the chart list
		// uses the same order as the list pager.
		heartChartFragment = new HeartChartFragment(handler);
		bodyChartFragment = new BodyChartFragment(handler);
		heightChartFragment = new HeightChartFragment(handler);
		weightChartFragment = new WeightChartFragment(handler);
		airChartFragment = new AirChartFragment(handler);
		roomTempChartFragment = new RoomTempChartFragment(handler);
		humidityChartFragment = new HumidityChartFragment(handler);
		fragmentListChart.add(heartChartFragment);
		fragmentListChart.add(bodyChartFragment);
		fragmentListChart.add(heightChartFragment);
		fragmentListChart.add(weightChartFragment);
		fragmentListChart.add(airChartFragment);
		fragmentListChart.add(roomTempChartFragment);
		fragmentListChart.add(humidityChartFragment);
		fragmentChartAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentListChart);
		page_chart.setAdapter(fragmentChartAdapter);
		// The chart pager updates both the tab bar and the action bar title; only page 1 also
		// refreshes its chart fragment.
		page_chart.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					typeLayou.but_1.setChecked(true);
					action_bar_title.setText(getApplicationContext().getString(R.string.status_text12));
				} else if (arg0 == 1) {
					typeLayou.but_2.setChecked(true);
					action_bar_title.setText(getApplicationContext().getString(R.string.status_text13));
					bodyChartFragment.refresh();
				} else if (arg0 == 2) {
					typeLayou.but_3.setChecked(true);
					action_bar_title.setText(getApplicationContext().getString(R.string.status_text14));
				} else if (arg0 == 3) {
					typeLayou.but_4.setChecked(true);
					action_bar_title.setText(getApplicationContext().getString(R.string.status_text15));
				} else if (arg0 == 4) {
					typeLayou.but_5.setChecked(true);
					action_bar_title.setText(getApplicationContext().getString(R.string.status_text16));
				} else if (arg0 == 5) {
					typeLayou.but_6.setChecked(true);
					action_bar_title.setText(getApplicationContext().getString(R.string.status_text17));
				} else if (arg0 == 6) {
					typeLayou.but_7.setChecked(true);
					action_bar_title.setText(getApplicationContext().getString(R.string.status_text18));
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Loads all seven lists off the main thread; each refreshList call posts REFRESH_DATA,
		// which refreshes that type's fragments and tab text on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				refreshList(7);
				refreshList(6);
				refreshList(5);
				refreshList(4);
				refreshList(3);
				refreshList(2);
				refreshList(1);
			}
		}).start();
		// Queued behind nothing yet, so the eight fetch tasks from strat run first and the four
		// threshold reads after them.
		strat();
		getGetSeekBar();
		// Checked last, so the tab callback it may trigger finds both pagers, the bars and the
		// executor in place.
		typeLayou.but_1.setChecked(true);
	}

	/**
	 * Called on the background thread from init and on the main thread from REFRESH_UI; it
	 * replaces one static list and posts REFRESH_DATA with the same type, and an unknown type
	 * still posts a refresh without touching any list.
	 */
	private void refreshList(int type) {
		switch (type) {
		case 7:
			list_heart = indexJson.getDataList(7);
			break;
		case 6:
			list_body = indexJson.getDataList(6);
			break;
		case 5:
			list_height = indexJson.getDataList(5);
			break;
		case 4:
			list_weight = indexJson.getDataList(4);
			break;
		case 3:
			list_air = indexJson.getDataList(3);
			break;
		case 1:
			list_temp = indexJson.getDataList(1);
			break;
		case 2:
			list_humidity = indexJson.getDataList(2);
			break;
		default:
			break;
		}
		Message message = new Message();
		message.what = REFRESH_DATA;
		message.arg1 = type;
		handler.sendMessage(message);

	}

	/**
	 * 联网请求数据
	 */
	public void strat() {

		// Queues a server fetch for every data type plus the height auto-switch read; the body
		// type 6 uses the baby-specific task. Called from init, after UPDATA_DATA and on the
		// data-update broadcast.
		transThread.execute(new Status_Get_list_Data(7, handler, getApplicationContext()));
		transThread.execute(new Status_Get_Baby_list_Data(6, handler, getApplicationContext()));
		transThread.execute(new Status_Get_list_Data(5, handler, getApplicationContext()));
		transThread.execute(new Status_Get_list_Data(1, handler, getApplicationContext()));
		transThread.execute(new Status_Get_list_Data(2, handler, getApplicationContext()));
		transThread.execute(new Status_Get_list_Data(3, handler, getApplicationContext()));
		transThread.execute(new Status_Get_list_Data(4, handler, getApplicationContext()));
		transThread.execute(new Status_Height_isAuto_Data(Activity_Status.this, 1111, handler));
	}

	/**
	 * 获取各阀值
	 */
	public void getGetSeekBar() {
		// Reads thresholds only for the four adjustable types: heart 7, body 6, room temperature 1
		// and humidity 2; the handler's GET_SUCCESS case resets the bars through initSeekBer.
		transThread.execute(new Status_Get_Seek_Data(7, handler, getApplicationContext()));
		transThread.execute(new Status_Get_Seek_Data(6, handler, getApplicationContext()));
		transThread.execute(new Status_Get_Seek_Data(1, handler, getApplicationContext()));
		transThread.execute(new Status_Get_Seek_Data(2, handler, getApplicationContext()));
	}

	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Bounds go out only when a drag ends, through STOP_SEEKBAR, and use both current
			// values.
			handler.sendEmptyMessage(STOP_SEEKBAR);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.seekBar_left:
				// Every progress step rewrites both labels and moves the lower label; the
				// BG_HEIGHT_DOWN message sent here has an empty case in the handler.
				current_left = progress;
				handler.sendEmptyMessage(BG_HEIGHT_DOWN);
				System.out.println("current_left" + current_left);
				setSeekBarText(current_left, current_right);
				LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Per-type label spacing in dp per step: heart 4, body 7, room 4, humidity 4.
				// Other tabs keep a zero margin, so heart progress 10 at density 3.0 gives 120 px
				// while weight gives 0.
				switch (status) {
				case HEARTBEAT:
					paramsStrength.leftMargin = (int) (4 * (progress) * fDensity);
					break;
				case BODYTEMPERATURE:
					paramsStrength.leftMargin = (int) (7 * (progress) * fDensity);
					break;
				case ROOMTEMPERATURE:
					paramsStrength.leftMargin = (int) (4 * (progress) * fDensity);
					break;
				case HUMIDITY:
					paramsStrength.leftMargin = (int) (4 * (progress) * fDensity);
					break;

				default:
					break;
				}
				teLeft.setLayoutParams(paramsStrength);
				break;
			case R.id.seekBar_right:
				current_right = progress;
				System.out.println("current_right" + current_right);
				setSeekBarText(current_left, current_right);
				handler.sendEmptyMessage(BG_HEIGHT_UP);

				LinearLayout.LayoutParams paramsStrength2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Upper label spacing per step: heart 7, body 3.8, room 9, humidity 8 dp; other
				// tabs keep a zero margin.
				switch (status) {
				case HEARTBEAT:
					paramsStrength2.leftMargin = (int) (7 * (progress) * fDensity);
					break;
				case BODYTEMPERATURE:
					paramsStrength2.leftMargin = (int) (3.8 * (progress) * fDensity);
					break;
				case ROOMTEMPERATURE:
					paramsStrength2.leftMargin = (int) (9 * (progress) * fDensity);
					break;
				case HUMIDITY:
					paramsStrength2.leftMargin = (int) (8 * (progress) * fDensity);
					break;

				default:
					break;
				}
				teRight.setLayoutParams(paramsStrength2);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 展示LIST
	 * 
	 * @param status
	 */
	public void checkeButton(int status) {
		// The argument is a data-type code, not a tab id: 1 refreshes room temperature and 7
		// heart. Both the list and the chart fragment of that type are refreshed; unknown codes do
		// nothing.
		switch (status) {
		case 7:
			heartbeatFragment.refresh();
			heartChartFragment.refresh();
			break;
		case 6:
			bodyFragment.refresh();
			bodyChartFragment.refresh();
			break;
		case 5:
			heightFragment.refresh();
			heightChartFragment.refresh();
			break;
		case 4:
			weightFragment.refresh();
			weightChartFragment.refresh();
			break;
		case 3:
			airFragment.refresh();
			airChartFragment.refresh();
			break;
		case 1:
			roomTempFragment.refresh();
			roomTempChartFragment.refresh();
			break;
		case 2:
			humidityFragment.refresh();
			humidityChartFragment.refresh();
			break;
		default:
			break;
		}
	}

	private String formatString(String text) {
		// Cuts at the first dot only when it is past position 0: "36.5" becomes "36", while "5"
		// (no dot, -1) and ".5" (dot at 0) come back unchanged.
		if (text.indexOf(".") > 0) {
			text = text.substring(0, text.indexOf("."));
		}
		return text;
	}

	boolean first = true;

	/**
	 * 根据宝宝生日计算月龄
	 * 
	 * @return
	 */
	private int initAge() {
		// Months of age counted from 1: whole days since the birthday divided by 30, plus 1. For
		// 45 days, 45 / 30 = 1, giving 2, so a result of 1 means under 30 days old. A parse
		// failure returns 0, which every caller treats like the older-baby case.
		int m = 0;
		String date = DeviceMessage.getInstance().getBirthday(getApplicationContext());
		Date date2 = Calendar.getInstance().getTime();
		long now = date2.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dat = sdf.parse(date);
			long birthday = dat.getTime();
			// 1000 * 60 * 60 * 24 = 86,400,000 fits in an int, and the division of the long
			// difference truncates partial days.
			long asd = (now - birthday) / (1000 * 60 * 60 * 24);
			System.out.println("*******************");
			System.out.println("宝宝出生：" + asd + "天");
			System.out.println("*******************");
			m = (int) (asd / 30) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return m;
	}

	/**
	 * Runs on GET_SUCCESS with the current tab; it resets ranges and progress only once
	 * seekMax_Min has entries. Heart goes through getDefaultValueManage, and height, weight and
	 * air are left as they are.
	 */
	private void initSeekBer(int status) {
		System.out.println("Get seekber+Max:" + seekMax_Min.get("max_value"));
		System.out.println("Get seekber+Min:" + seekMax_Min.get("min_value"));
		if (seekMax_Min.size() > 0) {
			switch (status) {
			case HEARTBEAT:
				getDefaultValueManage();
				break;
			case BODYTEMPERATURE:
				if (initAge() == 1) {
					seekBar_left.setMax(14);
					seekBar_right.setMax(47);
					// Body bounds use 0.1 °C steps: progress is (stored minus 35) times 10, so a
					// lower bound of 35.5 gives 5. Under a month the left range is 35.0 to 36.4
					// and the right 37.3 to 42.0.
					seekBar_left.setProgress((int) ((Float.valueOf(DefaultValueManage.getBodyDownFloatValue(getApplication(), myUid)) - 35) * 10));
					seekBar_right.setProgress((int) ((Float.valueOf(DefaultValueManage.getBodyUpFloatValue(getApplication(), myUid)) - 37.3) * 10));

				} else {
					// From the second month the left range is 35.0 to 36.0 and the right 37.5 to
					// 42.0 (max 10 and 45 steps).
					seekBar_left.setMax(10);
					seekBar_right.setMax(45);
					seekBar_left.setProgress((int) ((Float.valueOf(DefaultValueManage.getBodyDownFloatValue(getApplication(), myUid)) - 35) * 10));
					seekBar_right.setProgress((int) ((Float.valueOf(DefaultValueManage.getBodyUpFloatValue(getApplication(), myUid)) - 37.5) * 10));

				}

				break;
			case ROOMTEMPERATURE:
				// Room temperature: lower 4 to 22, upper 26 to 32. Humidity below: lower 20 to 45,
				// upper 70 to 90.
				seekBar_left.setMax(18);
				seekBar_right.setMax(6);
				seekBar_left.setProgress(DefaultValueManage.getTempDownValue(getApplication(), myUid) - 4);
				seekBar_right.setProgress(DefaultValueManage.getTempUpValue(getApplication(), myUid) - 26);
				break;
			case HUMIDITY:
				seekBar_left.setMax(25);
				seekBar_right.setMax(20);
				seekBar_left.setProgress(DefaultValueManage.getHumidityDownValue(getApplication(), myUid) - 20);
				seekBar_right.setProgress(DefaultValueManage.getHumidityUpValue(getApplication(), myUid) - 70);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 处理seekBar阀值的数据
	 */
	private void getDefaultValueManage() {
		System.out.println("每次点击按钮 重置SeekBar的范围");
		System.out.println("每次点击按钮 MIN_VALUE:" + seekMax_Min.get("min_value"));
		System.out.println("每次点击按钮 MAX_VALUE:" + seekMax_Min.get("max_value"));
		switch (status) {
		case HEARTBEAT:
			if (initAge() == 1) {
				// Heart under a month: lower 80 to 120 and upper 140 to 150; from the second month
				// lower 80 to 110 and upper 130 to 150.
				seekBar_left.setMax(40);
				seekBar_right.setMax(10);
				seekBar_left.setProgress(DefaultValueManage.getHeartDownValue(getApplication(), myUid) - 80);
				seekBar_right.setProgress(DefaultValueManage.getHeartUpValue(getApplication(), myUid) - 140);
			} else {
				seekBar_left.setMax(30);
				seekBar_right.setMax(20);
				seekBar_left.setProgress(DefaultValueManage.getHeartDownValue(getApplication(), myUid) - 80);
				seekBar_right.setProgress(DefaultValueManage.getHeartUpValue(getApplication(), myUid) - 130);
			}
			break;
		case BODYTEMPERATURE:
			if (initAge() == 1) {

				seekBar_left.setMax(14);
				seekBar_right.setMax(47);
				seekBar_left.setProgress((int) ((DefaultValueManage.getBodyDownFloatValue(getApplicationContext(), myUid) - 35) * 10));
				seekBar_right.setProgress((int) ((DefaultValueManage.getBodyUpFloatValue(getApplicationContext(), myUid) - 37.3) * 10));
			} else {
				seekBar_left.setMax(10);
				seekBar_right.setMax(45);
				seekBar_left.setProgress((int) ((DefaultValueManage.getBodyDownFloatValue(getApplicationContext(), myUid) - 35) * 10));
				seekBar_right.setProgress((int) ((DefaultValueManage.getBodyUpFloatValue(getApplicationContext(), myUid) - 37.5) * 10));
			}
			System.out.println("每次点击按钮 MIN_VALUE:" + (DefaultValueManage.getBodyDownFloatValue(getApplicationContext(), myUid) - 35));
			System.out.println("每次点击按钮 MAX_VALUE:" + (DefaultValueManage.getBodyUpFloatValue(getApplicationContext(), myUid) - 37.5));
			break;
		case ROOMTEMPERATURE:
			seekBar_left.setMax(18);
			seekBar_right.setMax(6);
			seekBar_left.setProgress(DefaultValueManage.getTempDownValue(getApplication(), myUid) - 4);
			seekBar_right.setProgress(DefaultValueManage.getTempUpValue(getApplication(), myUid) - 26);
			break;
		case HUMIDITY:
			seekBar_left.setMax(25);
			seekBar_right.setMax(20);
			seekBar_left.setProgress(DefaultValueManage.getHumidityDownValue(getApplication(), myUid) - 20);
			seekBar_right.setProgress(DefaultValueManage.getHumidityUpValue(getApplication(), myUid) - 70);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理seekBar数据并展示
	 * 
	 * @param left
	 * @param right
	 */
	private void setSeekBarText(int left, int right) {
		System.out.println("status:" + status);
		switch (status) {
		case HEARTBEAT:
			if (initAge() == 1) {
				teLeft.setText("" + (left + 80));
				teRight.setText("" + (right + 140));
			} else {
				teLeft.setText("" + (left + 80));
				teRight.setText("" + (right + 130));
			}

			break;
		case BODYTEMPERATURE:
			System.out.println("left:" + (float) (left * (0.1)));
			System.out.println("right:" + (float) (right * (0.1)));
			// "#0.0" always prints one decimal and at least one integer digit, so 35 shows as
			// "35.0".
			DecimalFormat fnum2 = new DecimalFormat("#0.0");
			if (initAge() == 1) {
				teLeft.setText("" + fnum2.format(35 + (float) (left * (0.1))));
				teRight.setText("" + fnum2.format(37.3 + (float) (right * (0.1))));
			} else {
				teLeft.setText("" + fnum2.format(35 + (float) (left * (0.1))));
				teRight.setText("" + fnum2.format(37.5 + (float) (right * (0.1))));
			}
			break;
		case ROOMTEMPERATURE:
			teLeft.setText("" + (left + 4));
			teRight.setText("" + (right + 26));
			break;
		case HUMIDITY:
			teLeft.setText("" + (left + 20));
			teRight.setText("" + (right + 70));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置下发区域
	 * 
	 * @param left
	 * @param right
	 */
	private void setSeekThread(int left, int right) {
		System.out.println("开始set" + status);
		String max_data = null;
		String min_data = null;
		// "#0" prints whole numbers only, so heart progress 5 on the older-baby base gives "135".
		DecimalFormat fnum = new DecimalFormat("#0");
		DecimalFormat fnum2 = new DecimalFormat("#0.0");
		switch (status) {
		case HEARTBEAT:
			if (initAge() == 1) {
				max_data = fnum.format((right + 140));
				min_data = fnum.format((left + 80));
			} else {
				max_data = fnum.format((right + 130));
				min_data = fnum.format((left + 80));
			}
			transThread.execute(new Status_Set_Seek_Data(7, max_data, min_data, handler, getApplicationContext()));
			break;
		case BODYTEMPERATURE:
			if (initAge() == 1) {
				max_data = fnum2.format(37.3 + (float) (right * (0.1)));
				min_data = fnum2.format(35 + (float) (left * (0.1)));
			} else {
				max_data = fnum2.format(37.5 + (float) (right * (0.1)));
				min_data = fnum2.format(35 + (float) (left * (0.1)));
			}
			System.out.println("max_data:" + max_data);
			System.out.println("min_data:" + min_data);

			transThread.execute(new Status_Set_Seek_Data(6, max_data, min_data, handler, getApplicationContext()));
			break;
		case ROOMTEMPERATURE:
			max_data = fnum.format((right + 26));
			min_data = fnum.format((left + 4));
			transThread.execute(new Status_Set_Seek_Data(1, max_data, min_data, handler, getApplicationContext()));
			break;
		case HUMIDITY:
			max_data = fnum.format((right + 70));
			min_data = fnum.format((left + 20));
			transThread.execute(new Status_Set_Seek_Data(2, max_data, min_data, handler, getApplicationContext()));
			break;
		case AIR:
			break;
		default:
			break;
		}
		seekMax_Min.put("max_value", max_data);
		seekMax_Min.put("min_value", min_data);
	}

	/**
	 * @消息处理
	 */
	Handler handler = new Handler() {

		// Created during field setup on the main thread, so every message, including those posted
		// from worker threads, is handled on the main thread.
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared in onPause and set again in onResume, so messages arriving
			// while paused, including loading-dialog and refresh messages, are dropped.
			if (!acty_finish) {
				return;
			}
			switch (msg.what) {
			// The first VISIBLE only constructs the dialog without calling show; later ones show
			// the same instance.
			case VISIBLE:
				System.out.println("VISIBLE");
				if (loadDialog == null) {
					loadDialog = new LoadingDialog(Activity_Status.this);

				} else {
					loadDialog.show();
				}
				break;
			// The dialog is only dismissed, not discarded, so a later VISIBLE shows it again.
			case GONE:
				System.out.println("GONE");
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				break;
			// The thresholds are applied to whichever tab is selected when the reply arrives.
			case GET_SUCCESS:
				System.out.println("GET_SUCCESS");
				initSeekBer(status);
				break;
			case GET_NO_SUCCESS:
				System.out.println("GET_NO_SUCCESS");

				break;
			case SET_SUCCESS:
				System.out.println("SET_SUCCESS");
				// arg1 carries the type that was set and is passed on to the tab bar marker.
				int type_data2 = msg.arg1;
				typeLayou.setRed(type_data2);
				break;
			case SET_NO_SUCCESS:
				System.out.println("SET_NO_SUCCESS");

				// arg1 is matched against the tab ids; a value of 0 or below skips the reset but
				// still shows the failure toast.
				int type_data = msg.arg1;
				if (type_data > 0) {
					switch (type_data) {
					case HEARTBEAT:
						// The heart bounds use the same ranges and offsets as when the tab is
						// selected (the heart tab is the one whose set failed).
						getDefaultValueManage();
						break;
					case BODYTEMPERATURE:
						// Puts the body bars back on the stored bounds using the same age-based
						// ranges as initSeekBer.
						if (initAge() == 1) {
							seekBar_left.setMax((14));
							seekBar_right.setMax((47));
							seekBar_left.setProgress((int) ((Float.valueOf(DefaultValueManage.getBodyDownFloatValue(getApplication(), myUid)) - 35) * 10));
							seekBar_right.setProgress((int) ((Float.valueOf(DefaultValueManage.getBodyUpFloatValue(getApplication(), myUid)) - 37.3) * 10));

						} else {
							seekBar_left.setMax((10));
							seekBar_right.setMax((45));
							seekBar_left.setProgress((int) ((Float.valueOf(DefaultValueManage.getBodyDownFloatValue(getApplication(), myUid)) - 35) * 10));
							seekBar_right.setProgress((int) ((Float.valueOf(DefaultValueManage.getBodyUpFloatValue(getApplication(), myUid)) - 37.5) * 10));

						}
						break;
					case ROOMTEMPERATURE:
						seekBar_left.setMax((18));
						seekBar_right.setMax((6));
						seekBar_left.setProgress(DefaultValueManage.getTempDownValue(getApplication(), myUid) - 4);
						seekBar_right.setProgress(DefaultValueManage.getTempUpValue(getApplication(), myUid) - 26);
						break;
					case HUMIDITY:

						seekBar_left.setMax((25));
						seekBar_right.setMax((20));
						seekBar_left.setProgress(DefaultValueManage.getHumidityDownValue(getApplication(), myUid) - 20);
						seekBar_right.setProgress(DefaultValueManage.getHumidityUpValue(getApplication(), myUid) - 70);
						break;
					case WEIGHT:
						break;
					case AIR:
						break;
					default:
						break;
					}
				}
				Toast.makeText(Activity_Status.this, "设置失败", 3000).show();
				break;
			case HEIGHT_CLICK:
				// Converts a tapped position into an index counted from the end of the list: with
				// 10 records and arg1 2, pointIndex is 7. The other click cases do the same with
				// their own list.
				pointIndex = list_height.size() - 1 - msg.arg1;
				listItem = true;
				listOrChart = true;
				System.out.println("点击跳转更新UIHEARTBEAT_CLICK" + pointIndex);
				break;
			case HEARTBEAT_CLICK:
				pointIndex = list_heart.size() - 1 - msg.arg1;
				listItem = true;
				listOrChart = true;
				System.out.println("点击跳转更新UIHEARTBEAT_CLICK");
				break;
			case BODYTEMPERATURE_CLICK:
				pointIndex = list_body.size() - 1 - msg.arg1;
				listItem = true;
				listOrChart = true;
				System.out.println("点击跳转更新UIHEARTBEAT_CLICK" + pointIndex);
				break;
			case WEIGHT_CLICK:
				pointIndex = list_weight.size() - 1 - msg.arg1;
				listItem = true;
				listOrChart = true;
				System.out.println("点击跳转更新UIHEARTBEAT_CLICK" + pointIndex);
				break;
			case AIR_CLICK:
				pointIndex = list_air.size() - 1 - msg.arg1;
				listItem = true;
				listOrChart = true;
				System.out.println("点击跳转更新UIHEARTBEAT_CLICK" + pointIndex);
				break;
			case ROOMTEMPERATURE_CLICK:
				pointIndex = list_temp.size() - 1 - msg.arg1;
				listItem = true;
				listOrChart = true;
				System.out.println("点击跳转更新UIHEARTBEAT_CLICK" + pointIndex);
				break;
			case HUMIDITY_CLICK:
				pointIndex = list_humidity.size() - 1 - msg.arg1;
				listItem = true;
				listOrChart = true;
				System.out.println("点击跳转更新UIHEARTBEAT_CLICK" + pointIndex);
				break;
			case REFRESH_CLICK:
				break;
			case UPDATA_DATA:
				// obj holds the list from the update task started by the refresh button; a null
				// list is ignored, otherwise the tab texts change and a full fetch is queued.
				ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
				if (list != null) {
					updata_boolean = false;
					typeLayou.UpdataText(list);
					strat();
				}
				break;
			case UPDATA_NO_DATA:
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(Activity_Status.this, "刷新数据失败。", 0).show();
				break;
			case UPDATA_HEIGHT_DATA:

				// After a height is entered, only the height list (type 5) is fetched again.
				transThread.execute(new Status_Get_list_Data(5, handler, getApplicationContext()));

				break;
			case REFRESH_DATA:
				System.out.println("刷新数据*******************:" + msg.arg1);
				// arg1 is the data-type code from refreshList.
				checkeButton(msg.arg1);
				typeLayou.setButText(msg.arg1);
				break;
			case REFRESH_UI:
				// Reloads that type's list on the main thread, refreshes its fragments, marks its
				// tab and then posts GONE to close the loading dialog.
				int type = msg.arg1;
				System.out.println("-------updata_boolean:" + updata_boolean);
				refreshList(type);
				checkeButton(type);

				typeLayou.setButText(type);
				typeLayou.setRed(type);
				typeLayou.setButText(type);
				System.out.println("线程数据刷新更新UI");
				handler.sendEmptyMessage(GONE);
				break;
			case STOP_SEEKBAR:
				// Sends the bounds built from the last progress of both bars for the current tab.
				setSeekThread(current_left, current_right);
				break;
			case REFRESH:

				break;
			case 1111:
				// Reply code for the height auto-switch read: the slip button and the input fields
				// are rebuilt from the stored switch.
				System.out.println("******/////****" + DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext()));
				slipButton.setCheck(DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext()));
				System.out.println("---------------------------------HeightSwitch:" + DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext()));
				System.out.println("slipButton.isChecked():" + slipButton.isChecked());
				isInput();
				break;
			case BG_HEIGHT_DOWN:

				break;
			case BG_HEIGHT_UP:

				break;

			default:
				break;
			}
		}

	};

	boolean updata_boolean = true;
	/**
	 * True from creation and between onResume and onPause; the handler reads it first.
	 */
	boolean acty_finish = true;
	private LinearLayout text_linearlayout;

	boolean listItem = false;
	/**
	 * Set by the click cases; -1 means no record has been picked.
	 */
	int pointIndex = -1;

	@Override
	protected void onPause() {
		// Clearing this flag makes the handler ignore later messages until onResume sets it
		// again.
		acty_finish = false;
		super.onPause();
	}

	/**
	 * 根据身高开关显示或隐藏输入框
	 */
	void isInput() {
		// Stored switch true shows the manual height field and its button; false shows the
		// automatic-height hint instead.
		if (DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext())) {
			but_height_ok.setVisibility(View.VISIBLE);
			editText1.setVisibility(View.VISIBLE);
			textheight.setVisibility(View.GONE);

		} else {
			textheight.setVisibility(View.VISIBLE);
			but_height_ok.setVisibility(View.GONE);
			editText1.setVisibility(View.GONE);
		}

	}

	public void shua() {
		// Notifies the adapter of the list fragment for the current tab, found by tag, and only
		// while the list view is showing. Only heart, body, room temperature and humidity are
		// handled, and a missing fragment or adapter is skipped.
		if (status == HEARTBEAT) {
			if (listOrChart) {
				HeartbeatFragment heartbeatFragment = (HeartbeatFragment) getSupportFragmentManager().findFragmentByTag("heartbeatFragment");
				if (heartbeatFragment != null && heartbeatFragment.getmAdapter() != null) {
					heartbeatFragment.getmAdapter().notifyDataSetChanged();
				}
			}

		} else if (status == BODYTEMPERATURE) {
			if (listOrChart) {
				BodyFragment bodyFragment = (BodyFragment) getSupportFragmentManager().findFragmentByTag("bodyFragment");
				if (bodyFragment != null && bodyFragment.getmAdapter() != null) {
					bodyFragment.getmAdapter().notifyDataSetChanged();
				}
			}

		} else if (status == ROOMTEMPERATURE) {
			if (listOrChart) {

				RoomTempFragment roomTempFragment = (RoomTempFragment) getSupportFragmentManager().findFragmentByTag("roomTempFragment");
				if (roomTempFragment != null && roomTempFragment.getmAdapter() != null) {
					roomTempFragment.getmAdapter().notifyDataSetChanged();
				}
			}
		} else if (status == HUMIDITY) {
			if (listOrChart) {

				HumidityFragment humidityFragment = (HumidityFragment) getSupportFragmentManager().findFragmentByTag("humidityFragment");
				if (humidityFragment != null && humidityFragment.getmAdapter() != null) {
					humidityFragment.getmAdapter().notifyDataSetChanged();
				}
			}
		}
	}

	public void isText() {
		switch (status) {
		case BODYTEMPERATURE:

			break;
		case ROOMTEMPERATURE:

			break;
		case HEIGHT:

			break;
		case AIR:

			break;
		case HUMIDITY:

			break;
		case WEIGHT:

			break;

		default:
			break;
		}

	}

	protected void layout(int vi) {
		// Modes: 1 shows the threshold bars and labels, 3 the air panel, 4 the height panel, and 5
		// hides both panels and the bars. Non-administrators always get the hidden branch, which
		// leaves layout_all and text_linearlayout as they were.
		if (isAdministrator) {
			switch (vi) {
			case 1:
				layout_all.setVisibility(View.VISIBLE);
				layout_air.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.VISIBLE);
				teLeft.setVisibility(View.VISIBLE);
				teRight.setVisibility(View.VISIBLE);
				text_linearlayout.setVisibility(View.VISIBLE);
				textView2.setVisibility(View.VISIBLE);
				textView_opp.setVisibility(View.VISIBLE);
				break;
			case 2:
				layout_all.setVisibility(View.VISIBLE);
				linearLayout1.setVisibility(View.GONE);
				teLeft.setVisibility(View.GONE);
				teRight.setVisibility(View.GONE);
				text_linearlayout.setVisibility(View.GONE);
				textView2.setVisibility(View.GONE);
				textView_opp.setVisibility(View.GONE);
				layout_air.setVisibility(View.GONE);
				break;
			case 3:
				layout_all.setVisibility(View.VISIBLE);
				linearLayout1.setVisibility(View.GONE);
				teLeft.setVisibility(View.GONE);
				teRight.setVisibility(View.GONE);
				text_linearlayout.setVisibility(View.GONE);
				textView2.setVisibility(View.GONE);
				textView_opp.setVisibility(View.GONE);
				layout_air.setVisibility(View.VISIBLE);
				break;
			case 4:
				layout_all.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.GONE);
				teLeft.setVisibility(View.GONE);
				teRight.setVisibility(View.GONE);
				text_linearlayout.setVisibility(View.GONE);
				textView2.setVisibility(View.GONE);
				layout_height.setVisibility(View.VISIBLE);
				layout_air.setVisibility(View.GONE);
				textView_opp.setVisibility(View.GONE);
				break;
			case 5:
				layout_all.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.GONE);
				teLeft.setVisibility(View.GONE);
				teRight.setVisibility(View.GONE);
				textView2.setVisibility(View.GONE);
				layout_height.setVisibility(View.GONE);
				text_linearlayout.setVisibility(View.GONE);
				layout_air.setVisibility(View.GONE);
				textView_opp.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		} else {
			linearLayout1.setVisibility(View.GONE);
			teLeft.setVisibility(View.GONE);
			teRight.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			layout_height.setVisibility(View.GONE);
			layout_air.setVisibility(View.GONE);
			textView_opp.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 监听回调
	 */
	TypeLayout.ButOnCheckedCallback butOnCheckedCallback = new TypeLayout.ButOnCheckedCallback() {

		@Override
		public void OnCheckedChangedBut8() {
			// The refresh button: its update task replies with UPDATA_DATA, whose handler then
			// queues every fetch.
			System.out.println("OnCheckedChangedBut8");
			transThread.execute(new Status_Update_Data(handler, getApplicationContext()));
		}

		@Override
		public void OnCheckedChangedBut7() {
			System.out.println("OnCheckedChangedBut7");
			// status is assigned before getDefaultValueManage, which switches on the field; both
			// pagers go to index status minus one.
			status = 7;
			page_list.setCurrentItem(6);
			page_chart.setCurrentItem(6);
			setDataTitle(status);
			layout(1);
			data_type = 2;
			getDefaultValueManage();
			if (list_humidity == null) {
				// Runs on its own thread rather than the executor, so it does not wait behind
				// queued tasks; it is skipped once the list has been loaded.
				new Thread(new Status_Get_list_Data(data_type, handler, getApplicationContext())).start();
			}
		}

		@Override
		public void OnCheckedChangedBut6() {
			System.out.println("OnCheckedChangedBut6");
			status = 6;
			page_list.setCurrentItem(5);
			page_chart.setCurrentItem(5);
			layout(1);
			setDataTitle(status);
			data_type = 1;
			getDefaultValueManage();
			if (list_temp == null) {
				new Thread(new Status_Get_list_Data(data_type, handler, getApplicationContext())).start();
			}
		}

		@Override
		public void OnCheckedChangedBut5() {
			System.out.println("OnCheckedChangedBut5");
			// Air has no adjustable bounds, so the bars are not reset here.
			status = 5;
			page_list.setCurrentItem(4);
			page_chart.setCurrentItem(4);
			layout(3);
			setDataTitle(status);
			data_type = 3;
			if (list_air == null) {
				new Thread(new Status_Get_list_Data(data_type, handler, getApplicationContext())).start();
			}
		}

		@Override
		public void OnCheckedChangedBut4() {
			System.out.println("OnCheckedChangedBut4");
			// Weight uses mode 5, which hides the bars and both panels, and it has no bound reset.
			status = 4;
			page_list.setCurrentItem(3);
			page_chart.setCurrentItem(3);
			layout(5);
			setDataTitle(status);
			data_type = 4;
			if (list_weight == null) {
				new Thread(new Status_Get_list_Data(data_type, handler, getApplicationContext())).start();
			}
		}

		@Override
		public void OnCheckedChangedBut3() {
			System.out.println("OnCheckedChangedBut3");
			status = 3;
			page_list.setCurrentItem(2);
			page_chart.setCurrentItem(2);
			// The height tab also resyncs the slip button and the input fields from the stored
			// switch.
			layout(4);
			setDataTitle(status);
			data_type = 5;
			if (list_height == null) {
				new Thread(new Status_Get_list_Data(data_type, handler, getApplicationContext())).start();
			}
			slipButton.setCheck(DeviceMessage.getInstance().getHeightSwitch(myUid, getApplicationContext()));
			isInput();
		}

		@Override
		public void OnCheckedChangedBut2() {
			System.out.println("OnCheckedChangedBut2");
			status = 2;
			page_list.setCurrentItem(1);
			page_chart.setCurrentItem(1);
			layout(1);
			setDataTitle(status);
			getDefaultValueManage();
			data_type = 6;
			// Body data comes from the baby-specific task, as in strat.
			if (list_body == null) {
				new Thread(new Status_Get_Baby_list_Data(6, handler, getApplicationContext())).start();
			}
		}

		@Override
		public void OnCheckedChangedBut1() {
			System.out.println("OnCheckedChangedBut1");
			status = 1;
			page_list.setCurrentItem(0);
			page_chart.setCurrentItem(0);
			layout(1);
			setDataTitle(status);
			getDefaultValueManage();
			// data_type 7 here is the heart code, while status 1 is the heart tab id.
			data_type = 7;
			if (list_heart == null) {
				new Thread(new Status_Get_list_Data(data_type, handler, getApplicationContext())).start();
			} else {
				System.out.println("list_heart!=null");
			}
		}
	};

	private String getSring(int id) {

		return getResources().getString(id);
	}

	private int getColor_2(int id) {

		return getResources().getColor(id);
	}

	/**
	 * Sets the title text, colour and icon per tab id: heart, body, height and room temperature
	 * use orange; weight, air and humidity use blue. Unknown ids leave the title unchanged.
	 */
	private void setDataTitle(int status) {
		switch (status) {
		case HEARTBEAT:
			text_title.setText(getSring(R.string.heart_control));
			text_title.setTextColor(getColor_2(R.color.text_orange));
			imageView_title.setBackgroundResource(R.drawable.icon_heart);
			break;
		case BODYTEMPERATURE:
			text_title.setText(getSring(R.string.body_control));
			text_title.setTextColor(getColor_2(R.color.text_orange));
			imageView_title.setBackgroundResource(R.drawable.icon_boby);
			break;
		case HEIGHT:
			text_title.setText(getSring(R.string.height_control));
			text_title.setTextColor(getColor_2(R.color.text_orange));
			imageView_title.setBackgroundResource(R.drawable.icon_height);
			break;
		case WEIGHT:
			text_title.setText(getSring(R.string.weight_control));
			text_title.setTextColor(getColor_2(R.color.text_blue));
			imageView_title.setBackgroundResource(R.drawable.icon_weight);
			break;
		case AIR:
			text_title.setText(getSring(R.string.air_control));
			text_title.setTextColor(getColor_2(R.color.text_blue));
			imageView_title.setBackgroundResource(R.drawable.icon_air);
			break;
		case ROOMTEMPERATURE:
			text_title.setText(getSring(R.string.temp_control));
			text_title.setTextColor(getColor_2(R.color.text_orange));
			imageView_title.setBackgroundResource(R.drawable.icon_room);
			break;
		case HUMIDITY:
			text_title.setText(getSring(R.string.humidity_control));
			text_title.setTextColor(getColor_2(R.color.text_blue));
			imageView_title.setBackgroundResource(R.drawable.icon_hum);
			break;
		default:
			break;
		}

	}

	/**
	 * Created lazily in onResume and reused across resumes.
	 */
	Receiver receiver = null;

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// onReceive runs on the main thread here, so strat only queues tasks on the executor
			// and returns.
			if (intent.getAction().equals("ixtetro.qiwo.com.babycare.action.data.update")) {
				System.out.println("已经收到数据更新广播。-----开始更新");
				strat();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// shutdown lets already queued tasks finish but rejects any new execute call; the receiver
		// is unregistered before the activity goes away.
		transThread.shutdown();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set again here, so messages posted after the screen returns are handled.
		acty_finish = true;
		if (receiver == null) {
			receiver = new Receiver();
		}
		// The filter matches only the data-update action that Receiver checks for.
		IntentFilter intentFilter = new IntentFilter("ixtetro.qiwo.com.babycare.action.data.update");
		registerReceiver(receiver, intentFilter);
	}

}
