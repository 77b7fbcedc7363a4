package ixtetro.qiwo.com.babycare.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Helpers of the push receiver: the API key from the manifest, the bound flag, and the log of
 * received push events kept for the session.
 */
public class Utils {
	/** Log of push events of this session, one timestamped line per event. */
	public static String logStringCache = "";

	/**
	 * Reads &lt;meta-data android:name=metaKey&gt; of the application from the manifest.
	 * 
	 * @return the value, or null when the key is missing
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				Object value = metaData.get(metaKey);
				// Meta-data can hold numbers or booleans as well as text, so any value type is
				// turned into a string.
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Also null when the package is not found or the application has no meta-data at all.
		return null;
	}

	/** Stores whether the push service is bound (set on bind, cleared on unbind). */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the flag is stored before this method returns.
		sp.edit().putBoolean("bind_flag", flag).commit();
	}
}
