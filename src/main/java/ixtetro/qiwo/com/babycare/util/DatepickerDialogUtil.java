/*
 * Opens a DatePickerDialog preset from a "yyyy-MM-dd" string and writes the picked day back into
 * the given EditText in that format. The start date comes from initDate when it is non-empty, else
 * from the field's text, and stays today when that is empty or does not parse.
 */
package ixtetro.qiwo.com.babycare.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the platform date picker and writes the picked date into an EditText as "yyyy-MM-dd".
 */
public class DatepickerDialogUtil {
    /**
     * Used for both parsing and formatting so the field round-trips; a new SimpleDateFormat is
     * built for each use.
     */
    private static final String FORMAT = "yyyy-MM-dd";

    private final Activity activity;
    private final String initDate;

    /**
     * @param initDate the date to start from ("yyyy-MM-dd"); when empty, the EditText's own date,
     *                 else today
     */
    public DatepickerDialogUtil(Activity activity, String initDate) {
        this.activity = activity;
        this.initDate = initDate;
    }

    public DatePickerDialog dateTimePicKDialog(final EditText inputDate) {
        Calendar start = Calendar.getInstance();
        String shown = TextUtils.isEmpty(initDate) ? inputDate.getText().toString() : initDate;
        if (!TextUtils.isEmpty(shown)) {
            try {
                // The parser is lenient by default, so a month of 13 rolls into the next year
                // instead of failing.
                start.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(shown.trim()));
            } catch (ParseException e) {
                // Resets start to today after a failed parse.
                start = Calendar.getInstance();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time fields so only the picked date goes into the formatted
                // text.
                picked.clear();
                picked.set(year, monthOfYear, dayOfMonth);
                inputDate.setText(new SimpleDateFormat(FORMAT, Locale.US).format(picked.getTime()));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        return dialog;
    }
}
