/*
 * Builds a title, a radio group of four lead-time options, and Cancel and OK buttons in code. Each
 * radio button's view id is its code, so the checked id read on OK is the value returned. The
 * first option is checked from the start, so OK has a choice even if the user taps nothing.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

/**
 * Dialog-style activity choosing how early a reminder is sent (remind_time1..4: 1, 2, 3 days or a
 * week before). OK returns the code "1".."4" as extra "Date" with result code 3, beside
 * RemindTimeDialog (2) and ReminderDialog (1); Cancel closes it without a result.
 */
public class TiQianTimeDialog extends Activity implements View.OnClickListener {

	/**
	 * Labels in display order. The label at index i gets view id and code i + 1.
	 */
	private static final int[] LABELS = { R.string.remind_time1, R.string.remind_time2,
			R.string.remind_time3, R.string.remind_time4 };

	private RadioGroup group;
	private Button but_cancel, but_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);

		TextView title = new TextView(this);
		title.setText(R.string.input_tiqian);
		title.setGravity(Gravity.CENTER);
		title.setPadding(pad, pad, pad, pad);
		title.setTextSize(16);
		root.addView(title);

		group = new RadioGroup(this);
		group.setPadding(pad, 0, pad, 0);
		for (int i = 0; i < LABELS.length; i++) {
			RadioButton button = new RadioButton(this);
			// Codes start at 1, as with the choice + 1 in ReminderTiqianDialogFragment.
			button.setId(i + 1); // the id is the code returned
			button.setText(LABELS[i]);
			group.addView(button);
		}
		// Preselects id 1, the one-day option, so its code "1" is returned unless another option
		// is picked.
		group.check(1);
		root.addView(group);

		LinearLayout buttons = new LinearLayout(this);
		but_cancel = new Button(this);
		but_cancel.setText(android.R.string.cancel);
		but_ok = new Button(this);
		but_ok.setText(android.R.string.ok);
		buttons.addView(but_cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(but_ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		setContentView(root);
		but_cancel.setOnClickListener(this);
		but_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The buttons are compared by reference with the stored fields, because they are given no
		// ids.
		if (v == but_ok) {
			Intent data = new Intent();
			data.putExtra("Date", String.valueOf(group.getCheckedRadioButtonId()));
			setResult(3, data);
		}
		// Cancel finishes without setResult, so the caller receives RESULT_CANCELED and no data.
		finish();
	}
}
