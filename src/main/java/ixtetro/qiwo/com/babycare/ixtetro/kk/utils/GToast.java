package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short-hand for toasts, shown on the application context so they outlive a closing screen.
 */
public class GToast {

	public static void show(Context context, int resId) {
		if (context == null)
			return;
		// Checked here too, because getString would fail on a null context before the other
		// overload could check.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
	 */
	public static void show(Context context, String text, int duration) {
		if (context == null)
			return;
		Toast.makeText(context.getApplicationContext(), text, duration).show();
	}
}
