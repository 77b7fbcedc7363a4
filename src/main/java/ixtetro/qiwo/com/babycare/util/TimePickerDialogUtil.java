/*
 * Opens a 24-hour TimePickerDialog preset from an "HH:mm" string and writes the picked time back
 * into the given EditText in that format. The start time comes from initTime when it is non-empty,
 * else from the field's text, and stays the current time when that is empty, malformed or out of
 * range.
 */
package ixtetro.qiwo.com.babycare.util;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the platform 24-hour time picker and writes the picked time into an EditText as "HH:mm".
 */
public class TimePickerDialogUtil {
    private final Activity activity;
    private final String initTime;

    /**
     * @param initTime the time to start from ("HH:mm"); when empty, the EditText's own time, else now
     */
    public TimePickerDialogUtil(Activity activity, String initTime) {
        this.activity = activity;
        this.initTime = initTime;
    }

    public TimePickerDialog dateTimePicKDialog(final EditText inputTime) {
        // The current hour and minute are the defaults and are replaced only by a parsed value
        // that passes the range check.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        String shown = TextUtils.isEmpty(initTime) ? inputTime.getText().toString() : initTime;
        if (!TextUtils.isEmpty(shown)) {
            // "9:5" gives 09:05, "25:00" fails the range check and keeps now, "ab:cd" throws and
            // keeps now, and a third part as in "08:30:15" is ignored.
            String[] parts = shown.trim().split(":");
            try {
                if (parts.length >= 2) {
                    int h = Integer.parseInt(parts[0].trim());
                    int m = Integer.parseInt(parts[1].trim());
                    if (h >= 0 && h < 24 && m >= 0 && m < 60) {
                        hour = h;
                        minute = m;
                    }
                }
            } catch (NumberFormatException e) {
                // keep the current time
            }
        }
        // The last constructor argument true selects the 24-hour view, matching the HH output.
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // Zero padding keeps the "HH:mm" shape, so 7 and 5 become "07:05"; Locale.US keeps
                // the digits ASCII.
                inputTime.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour));
            }
        }, hour, minute, true);
        dialog.show();
        return dialog;
    }
}
