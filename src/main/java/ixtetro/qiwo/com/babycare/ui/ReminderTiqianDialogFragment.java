package ixtetro.qiwo.com.babycare.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ixtetro.qiwo.com.babycare.ixtetro.R;

/**
 * Chooses how early a reminder is sent: 1 day, 2 days, 3 days or a week before (the labels
 * remind_time1..4). OK hands the code "1".."4" to OnOptsClickListener.onOKClick, the value the
 * server takes as prompt_date; Cancel calls onCancelClick. Either way the dialog closes.
 */
public class ReminderTiqianDialogFragment extends DialogFragment {

	public interface OnOptsClickListener {
		void onCancelClick(ReminderTiqianDialogFragment dialogFragment);

		void onOKClick(String date);
	}

	private OnOptsClickListener onOptsClickListener;
	/**
	 * Index of the checked row, 0 to 3. It starts at 0, so the first label is preselected.
	 */
	private int choice;

	public void setOnOptsClickListener(OnOptsClickListener onOptsClickListener) {
		this.onOptsClickListener = onOptsClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] labels = { getString(R.string.remind_time1), getString(R.string.remind_time2),
				getString(R.string.remind_time3), getString(R.string.remind_time4) };
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.input_tiqian)
				.setSingleChoiceItems(labels, choice, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only records the tap, because a single-choice list does not close the
						// dialog. OK reads the value.
						choice = which;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onOptsClickListener != null) {
							// The code is the row index plus one: row 0 gives "1", row 3 (a week)
							// gives "4".
							onOptsClickListener.onOKClick(String.valueOf(choice + 1));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onOptsClickListener != null) {
							onOptsClickListener.onCancelClick(ReminderTiqianDialogFragment.this);
						}
					}
				})
				.create();
	}
}
