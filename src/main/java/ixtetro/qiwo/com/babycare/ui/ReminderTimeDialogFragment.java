package ixtetro.qiwo.com.babycare.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Chooses when a reminder is due: a day from today to a year ahead, an hour and a minute, on three
 * spinning pickers that start at now (a value may also be typed into a picker). OK hands the choice
 * as "yyyy-MM-dd HH:mm" (the form the reminder screens show) to OnOptsClickListener.onOKClick;
 * Cancel calls onCancelClick. Either way the dialog closes.
 */
public class ReminderTimeDialogFragment extends DialogFragment {

	public interface OnOptsClickListener {
		void onOKClick(String date);

		void onCancelClick(ReminderTimeDialogFragment dialogFragment);
	}

	private static final int DAYS = 365;

	private OnOptsClickListener onOptsClickListener;

	public void setOnOptsClickListener(OnOptsClickListener onOptsClickListener) {
		this.onOptsClickListener = onOptsClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Taken once when the dialog is built; OK adds days to this moment, so the seconds and
		// milliseconds come from it, not from the OK tap.
		final Calendar today = Calendar.getInstance();
		// Only for the day labels. Locale.CHINA gives the weekday names whatever the device
		// language is.
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日 EE", Locale.CHINA);
		String[] days = new String[DAYS];
		// Copy, so that today keeps its value for the OK handler.
		Calendar c = (Calendar) today.clone();
		for (int i = 0; i < DAYS; i++) {
			// Entry 0 shows the text_remind0 label instead of a date; entry i shows today plus i
			// days.
			days[i] = i == 0 ? getString(R.string.text_remind0) : dayFormat.format(c.getTime());
			c.add(Calendar.DATE, 1);
		}
		// The value is a day offset from today, 0 to 364, shown through the labels above.
		final NumberPicker day = picker(0, DAYS - 1, 0);
		day.setDisplayedValues(days);
		final NumberPicker hour = picker(0, 23, today.get(Calendar.HOUR_OF_DAY));
		final NumberPicker minute = picker(0, 59, today.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER);
		layout.addView(day);
		layout.addView(hour);
		layout.addView(minute);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.input_date)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// a value still being typed counts once its picker loses the focus
						day.clearFocus();
						hour.clearFocus();
						minute.clearFocus();
						Calendar chosen = (Calendar) today.clone();
						// Adding whole days before setting the hour and minute rolls over the
						// month and year, e.g. 31 Dec plus 1 gives 1 Jan.
						chosen.add(Calendar.DATE, day.getValue());
						chosen.set(Calendar.HOUR_OF_DAY, hour.getValue());
						chosen.set(Calendar.MINUTE, minute.getValue());
						if (onOptsClickListener != null) {
							onOptsClickListener.onOKClick(new SimpleDateFormat("yyyy-MM-dd HH:mm",
									Locale.CHINA).format(chosen.getTime()));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onOptsClickListener != null) {
							onOptsClickListener.onCancelClick(ReminderTimeDialogFragment.this);
						}
					}
				})
				.create();
	}

	private NumberPicker picker(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(getActivity());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int v) {
				// Pads to two digits, e.g. 7 becomes "07". Locale.US keeps ASCII digits. The day
				// picker shows its labels instead.
				return String.format(Locale.US, "%02d", v);
			}
		});
		return picker;
	}
}
