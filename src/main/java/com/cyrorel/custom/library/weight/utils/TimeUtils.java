/*
 * Builds a time-of-day label: getTime reads the current hour, picks one of five string resources
 * for that hour band, and appends the current time formatted through the per-thread HH:mm
 * formatter.
 */
package com.cyrorel.custom.library.weight.utils;

import android.content.Context;

import com.cyrorel.custom.library.weight.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_YMD_FORMAT = "yyyy-MM-dd";
    public static final String DATE_MD_FORMAT = "MM-dd";

    // SimpleDateFormat is not thread-safe, so each thread gets its own instance
    private static final ThreadLocal<SimpleDateFormat> dateFormaterHM = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            // HH is the 24-hour field, so a quarter past two in the afternoon formats as "14:15".
            return new SimpleDateFormat("HH:mm");
        }
    };

    // Returns a prefix chosen by the current hour, followed by the current time as HH:mm
    public static String getTime(Context mCntext) {
        String time = "";
        Date date = new Date();
        // The hour is 0 to 23 in the device's default time zone, which drives the branches below.
        int nowtime = date.getHours();
        // Bands are 0–6, 7–11, 12–13, 14–17 and 18–23; at 13:30 the third band matches, giving the
        // get_time_3 text followed by "13:30".
        if (nowtime <= 6) {
            time = mCntext.getString(R.string.get_time_1)
                    + dateFormaterHM.get().format(new Date());
        } else if (nowtime <= 11) {
            time = mCntext.getString(R.string.get_time_2)
                    + dateFormaterHM.get().format(new Date());
        } else if (nowtime <= 13) {
            time = mCntext.getString(R.string.get_time_3)
                    + dateFormaterHM.get().format(new Date());
        } else if (nowtime <= 17) {
            time = mCntext.getString(R.string.get_time_4)
                    + dateFormaterHM.get().format(new Date());
        } else {
            time = mCntext.getString(R.string.get_time_5)
                    + dateFormaterHM.get().format(new Date());
        }
        return time;
    }


}
