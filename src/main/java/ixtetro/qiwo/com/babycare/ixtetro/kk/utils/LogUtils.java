package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import android.util.Log;

/**
 * Log wrapper; calls without a tag log under TAG. Set DEBUG to false to silence all of it.
 */
public class LogUtils {
	public static final String TAG = "BabyCare";
	/**
	 * Not final, so it can be switched at run time; every e, d and i call checks it when logging.
	 */
	public static boolean DEBUG = true;

	public static void e(String msg) {
		e(TAG, msg);
	}

	/**
	 * A null msg is logged as "null", because Log throws on a null message.
	 */
	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, String.valueOf(msg));
	}
}
