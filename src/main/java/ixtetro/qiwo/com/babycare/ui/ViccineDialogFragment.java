package ixtetro.qiwo.com.babycare.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Chooses a new date for a vaccination or check-up. Argument "time" = the current date
 * (yyyy-MM-dd), which the picker starts at (today if missing or unreadable). OK hands the chosen
 * date as yyyy-MM-dd to OnOptsClickListener.onOKClick; Cancel calls onCancelClick. Either way the
 * dialog closes.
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
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar start = Calendar.getInstance();
		String time = getArguments() == null ? null : getArguments().getString("time");
		if (time != null) {
			try {
				start.setTime(format.parse(time));
			} catch (ParseException e) {
				// keep today
			}
		}
		final DatePicker picker = new DatePicker(getActivity());
		picker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH), null);

		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						chosen.clear();
						chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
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
}
