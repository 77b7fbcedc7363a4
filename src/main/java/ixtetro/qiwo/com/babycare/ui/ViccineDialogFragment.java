package ixtetro.qiwo.com.babycare.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Chooses a new date for a vaccination or check-up on three spinning pickers, year, month and day
 * (a value may also be typed into a picker). Argument "time" = the current date (yyyy-MM-dd), which
 * the pickers start at (today if missing or unreadable). OK hands the chosen date as yyyy-MM-dd (a
 * day past the month's end becomes its last day) to OnOptsClickListener.onOKClick; Cancel calls
 * onCancelClick. Either way the dialog closes.
 */
public class ViccineDialogFragment extends DialogFragment {

	public interface OnOptsClickListener {
		void onCancelClick(ViccineDialogFragment dialogFragment);

		void onOKClick(String selectedTime);
	}

	private OnOptsClickListener onOptsClickListener;

	public void setOnOptsClickListener(OnOptsClickListener onOptsClickListener) {
		this.onOptsClickListener = onOptsClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// One pattern is used both to read "time" and to write the result, so both are yyyy-MM-dd.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar start = Calendar.getInstance();
		String time = getArguments() == null ? null : getArguments().getString("time");
		if (time != null) {
			try {
				// Parsing is lenient, so an out-of-range day rolls over: "2020-02-30" starts at 1
				// March. Text that does not start with a date leaves today.
				start.setTime(format.parse(time));
			} catch (ParseException e) {
				// keep today
			}
		}
		int year = start.get(Calendar.YEAR);
		// Eleven years: five either side of the start year.
		final NumberPicker yearPicker = picker(year - 5, year + 5, year);
		final NumberPicker monthPicker = picker(1, 12, start.get(Calendar.MONTH) + 1);
		// The day picker always offers 1 to 31 whatever the month; OK clamps the day.
		final NumberPicker dayPicker = picker(1, 31, start.get(Calendar.DAY_OF_MONTH));
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER);
		layout.addView(yearPicker);
		layout.addView(monthPicker);
		layout.addView(dayPicker);

		return new AlertDialog.Builder(getActivity())
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// a value still being typed counts once its picker loses the focus
						yearPicker.clearFocus();
						monthPicker.clearFocus();
						dayPicker.clearFocus();
						Calendar chosen = Calendar.getInstance();
						// clear drops the time of day. Setting day 1 first makes getActualMaximum
						// apply to the chosen month: day 31 in February 2021 gives 2021-02-28, and
						// in February 2020 gives 2020-02-29.
						chosen.clear();
						chosen.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
						chosen.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(),
								chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
						if (onOptsClickListener != null) {
							onOptsClickListener.onOKClick(format.format(chosen.getTime()));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onOptsClickListener != null) {
							onOptsClickListener.onCancelClick(ViccineDialogFragment.this);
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
		return picker;
	}
}
