/*
 * Shows one baby indicator as a line chart in a full-screen popup activity. onCreate sizes the
 * frame to the display, reads the indicator type from the INTENTEXTRA extra, starts a
 * Thread_Get_baby_index request on a worker thread, and fills the ten Y-axis labels for that type.
 * The worker's reply comes back through Handler_get_baby_chart, which parses the rows, picks the Y
 * range from msg.arg1 (the same type) and calls drawLine. Any touch that reaches the activity
 * itself closes it.
 */
package com.example.testsss;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import com.ui.Line;
import com.ui.LineGraph;
import com.ui.LinePoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotaLineDialog extends Activity{
	public final static String INTENTEXTRA = "data_type";
	private int data_type = 0;// 请求类型 ，判断返回的数据 对应的是哪个 指标
	/**
	 * Y-axis label sets, one per indicator type as chosen in setYData, lined up with the range the
	 * handler sets for the same type; for example, YF runs from -30 to 60, and type 1 sets the
	 * graph range from -30 to 60.
	 */
	private String[] YA = { "50", "60", "70", "80", "90",
			"100", "110", "120", "130", "140", "150" };
	private String[] YB = { "34", "35", "36", "37", "38", "39",
			"40", "41", "42", "43" };
	private String[] YC = { "2", "4", "6", "8", "10", "12",
			"14", "16", "18", "20" };
	private String[] YD = { "0", "10", "20", "30", "40", "50",
			"60", "70", "80", "90" };
	/**
	 * Only four of the ten slots carry text, so the blank entries leave those axis labels empty.
	 */
	private String[] YE = { "四级", "", "", "三级", "","", "二级", "", "","一级" };
	private String[] YF = {"-30","-20","-10","0","10","20","30","40","50","60"};
	private String[] YG = { "0", "10", "20", "30", "40", "50",
			"60", "70", "80", "90" };
	/**
	 * The ten axis labels, filled in index order by Y_Data: Y_a takes entry 0 and Y_j takes entry
	 * 9.
	 */
	private TextView Y_j;
	private TextView Y_i;
	private TextView Y_h;
	private TextView Y_g;
	private TextView Y_f;
	private TextView Y_e;
	private TextView Y_d;
	private TextView Y_c;
	private TextView Y_b;
	private TextView Y_a;
	private LineGraph li;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quota_line_dialog);
		addWidget();
	}

	private void addWidget() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The frame takes the display's full width and height in pixels, so the popup covers the
		// screen.
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		FrameLayout quota_dialog_frame = (FrameLayout) this
				.findViewById(R.id.quota_dialog_frame);
		FrameLayout.LayoutParams layouts = new FrameLayout.LayoutParams(
				screenWidth, screenHeight);
		quota_dialog_frame.setLayoutParams(layouts);

		Y_a = (TextView) findViewById(R.id.Y_a);
		Y_b = (TextView) findViewById(R.id.Y_b);
		Y_c = (TextView) findViewById(R.id.Y_c);
		Y_d = (TextView) findViewById(R.id.Y_d);
		Y_e = (TextView) findViewById(R.id.Y_e);
		Y_f = (TextView) findViewById(R.id.Y_f);
		Y_g = (TextView) findViewById(R.id.Y_g);
		Y_h = (TextView) findViewById(R.id.Y_h);
		Y_i = (TextView) findViewById(R.id.Y_i);
		Y_j = (TextView) findViewById(R.id.Y_j);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pop_layout);
		// 点击弹窗内容时提示关闭方式
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			};
		});
		li = (LineGraph) findViewById(R.id.linegraph);
		li.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
			@Override
			public void onClick(int lineIndex, int pointIndex) {

			}
		});
		// A missing extra gives 0, which get_baby_chart rejects with a toast and setYData leaves
		// the labels untouched.
		data_type = this.getIntent().getIntExtra(INTENTEXTRA, 0);
		// The request starts first, but the labels set just after are already on screen before the
		// reply, because the reply is handled later on this same main thread.
		get_baby_chart(CommonQuota.entity_id, data_type);
		setYData();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		finish();
		return true;
	}
	/**
	 * 请求获取数据
	 * 
	 * @param entity_id
	 * @param data_type
	 */
	public void get_baby_chart(int entity_id, int data_type) {
		// Type 0 means no indicator was passed, so no request is made.
		if (data_type == 0) {
			Toast.makeText(this, "数据中断，请刷新再次尝试。", Toast.LENGTH_SHORT).show();
		} else {
			// The three-argument constructor keeps send_command at -1024, which routes the request
			// to the chart endpoint; the reply arrives here with msg.arg1 set to data_type.
			new Thread(new Thread_Get_baby_index(entity_id, data_type,
					Handler_get_baby_chart)).start();
		}

	}
	// 返回Handler
	private Handler Handler_get_baby_chart = new Handler() {

		// The handler is created on the main thread along with the activity, so this runs on the
		// UI thread and may touch views.
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String str = msg.obj.toString();
				try {
						// Rows are read before the status code is checked, so a reply without
						// data_list.rows ends in the JSONException catch and nothing is drawn.
						JSONObject json = new JSONObject(str);
						int code = json
								.getJSONObject("status").getInt("code");
						JSONArray StrArray = json
								.getJSONObject("data_list").getJSONArray("rows");
						String[] StrData = new String[StrArray.length()];
						for (int i = 0; i < StrArray.length(); i++) {
								JSONObject valueJson = StrArray.getJSONObject(i)
										.getJSONObject("value");
								// The test looks at the whole object's JSON text, so any key or
								// value containing "value" selects the value key; otherwise max is
								// read, e.g. {"max":"38.5"} yields "38.5".
								if(valueJson.toString().contains("value")){
									StrData[i] = valueJson.getString("value");
								}else{
									StrData[i] = valueJson.getString("max");
								}
						}
						int hyzreo = 0 ,hyhigh = 0;
						 if(code == 200){
							 // Y range per type, matching setYData's labels; an unknown type
							 // leaves the range at 0 to 0. For example, type 6 gives 34 to 43,
							 // beside labels 34 through 43.
							 switch (msg.arg1) {
							case 1:
								hyzreo = -30;
								hyhigh = 60;
								break;
							case 2:
								hyzreo = 0;
								hyhigh = 100;
								break;
							case 3:
								hyzreo = 1;
								hyhigh = 4;
								break;
							case 4:
								hyzreo = 2;
								hyhigh = 20;
								break;
							case 5:
								hyzreo = 0;
								hyhigh = 100;
								break;
							case 6:
								hyzreo = 34;
								hyhigh = 43;
								break;
							case 7:
								//五个范围 50~150
								hyzreo = 50;
								hyhigh = 150;
								break;
							default:
								break;
							}
							 // R.color.quota_c is a resource id, which drawLine resolves to a
							 // colour.
							 drawLine(StrData, hyhigh, R.color.quota_c, hyzreo);
						 }
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}
	};

	// 画出图像
	public void drawLine(String[] StrData, int hight, int linecolor,
			int initial) {
		// Logs the range and every row, including rows past the seventh that are not plotted.
		for (int i = 0; i < StrData.length; i++) {
			Log.e("", "最大值：" + hight + "最小值：" + initial + "数据值" + i + ":"
					+ StrData[i]);
		}
		// initial is the bottom of the Y range and hight is the top.
		li.setRangeY(initial, hight);
		Resources resources = getResources();
		Line l = new Line();
		// getColor turns the resource id into an ARGB colour value.
		l.setColor(resources.getColor(linecolor));
		// At most seven points are plotted, with X from 1 to 7; a row with non-numeric text throws
		// NumberFormatException, which the handler catches and logs.
		for (int i = 0; i < (StrData.length >7? 7:StrData.length); i++) {
			LinePoint p = new LinePoint();
			p.setX(i+1);
			p.setY(Float.parseFloat(StrData[i]));
			l.addPoint(p);
		}
		li.addLine(l);
		li.setLineToFill(0);
	}
	// 根据请求的数据类型判断多label 多纵坐标数据
	public void setYData() {
		// Types outside 1 to 7, including the default 0, match no case and leave the layout's
		// labels as they are.
		switch (data_type) {
		case 1:
			Y_Data(YF);
			break;
		case 2:
			Y_Data(YG);
			break;
		case 3:
			Y_Data(YE);
			break;
		case 4:
			Y_Data(YC);
			break;
		case 5:
			Y_Data(YD);
			break;
		case 6:
			Y_Data(YB);
			break;
		case 7:// 五个指标的范围 50-150
			Y_Data(YA);
			break;
		}
	}

	// 按顺序把纵坐标数据填入各个标签，最多十个
	public void Y_Data(String[] Ydata) {
		// Only indices 0 to 9 have a label, so with YA's 11 entries the last one, 150, falls
		// through the switch and is not shown.
		for (int i = 0; i < Ydata.length; i++) {
			switch (i) {
			case 0:
				Y_a.setText(Ydata[i]);
				break;
			case 1:
				Y_b.setText(Ydata[i]);
				break;
			case 2:
				Y_c.setText(Ydata[i]);
				break;
			case 3:
				Y_d.setText(Ydata[i]);
				break;
			case 4:
				Y_e.setText(Ydata[i]);
				break;
			case 5:
				Y_f.setText(Ydata[i]);
				break;
			case 6:
				Y_g.setText(Ydata[i]);
				break;
			case 7:
				Y_h.setText(Ydata[i]);
				break;
			case 8:
				Y_i.setText(Ydata[i]);
				break;
			case 9:
				Y_j.setText(Ydata[i]);
				break;
			}

		}
	}
}
