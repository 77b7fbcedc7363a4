/*
 * Activity dialog for picking a reminder day from a wheel. prepareData fills mTime with display
 * labels and mLongTime with matching millisecond stamps. The wheel listener records the chosen
 * index, and OK returns that day as yyyy-MM-dd with result code 2.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RemindTimeDialog extends Activity implements View.OnClickListener {

	Button but_cancel, but_ok;
	WheelView yearView;
	String time;
	int time_item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_remind_time);
		initView();

	}

	private void initView() {
		but_cancel = (Button) findViewById(R.id.but_cancel);
		but_ok = (Button) findViewById(R.id.but_ok);
		but_cancel.setOnClickListener(this);
		but_ok.setOnClickListener(this);

		prepareData();
		yearView = (WheelView) findViewById(R.id.wheel_year);
		yearView.setOffset(1);
		yearView.setItems(mTime);
		yearView.setSeletion(0);
		yearView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				time = item;
				// The wheel index minus one is used directly as an index into mLongTime; if no
				// selection event arrives, time_item stays 0, which is today. Example:
				// selectedIndex 3 gives time_item 2, the day after tomorrow.
				time_item = selectedIndex-1;
				System.out.println("time_item:"+time_item);
			}
		});
	}

	private void prepareData() {
		mTime.add(getString(R.string.text_remind0));
		DateFormatSymbols dateformatsymbols = dateFormat.getDateFormatSymbols();
		// Short weekday arrays are indexed by Calendar constants starting at SUNDAY = 1, so entry
		// 0 is never used and index 1 is Sunday.
		dateformatsymbols.setShortWeekdays(new String[] { "周六 ", "周日 ", "周一 ",
				"周二 ", "周三 ", "周四 ", "周五 ", "周六 " });
		dateFormat.setDateFormatSymbols(dateformatsymbols);
		Calendar c = Calendar.getInstance();
		String[] times = new String[30];
		// Thirty days from now are stamped. Label 0 is the text_remind0 string instead of today's
		// date, so mTime and mLongTime both hold 30 entries at matching indexes.
		for (int i = 0; i < 30; i++) {
			mLongTime.add(c.getTimeInMillis());
			String time = dateFormat.format(new Date(c.getTimeInMillis()));
			c.add(Calendar.DATE, 1);
			times[i] = time;
			if (i != 0)
				mTime.add(times[i]);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_cancel:
			finish();
			break;
		case R.id.but_ok:
			SimpleDateFormat format2 = new SimpleDateFormat(
					"yyyy-MM-dd");
			Intent in2 = new Intent();
			in2.putExtra("Date", format2.format(new Date(mLongTime
					.get(time_item))));
			setResult(2, in2);
			finish();
			break;
		}
	}

	private final int SET_DAY = 0x01;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}

		}
	};

	/**
	 * Field initialisers run before onCreate, so this format exists by the time prepareData
	 * changes its weekday symbols.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM月 dd日 EE");
	ArrayList<String> mTime = new ArrayList<String>();
	ArrayList<Long> mLongTime = new ArrayList<Long>();

}
