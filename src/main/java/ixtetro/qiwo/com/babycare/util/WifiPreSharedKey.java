/*
 * Stores and reads a key string per SSID in the app's default SharedPreferences, with the SSID as
 * the preference key. The literal "NULL" stands for no key in both directions: a null key is saved
 * as "NULL", and a null or unknown SSID reads back as "NULL".
 */
package ixtetro.qiwo.com.babycare.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;

public class WifiPreSharedKey {
	public static void saveWifiKeyBySSID(String ssid, String key) {
		if (key == null)
			key = "NULL";
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(BHALDApplication.context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(ssid, key);
		editor.commit();
	}

	public static String getWifiKeyBySSID(String ssid) {
		if (ssid == null)
			return "NULL";
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(BHALDApplication.context);
		return sp.getString(ssid, "NULL");
	}
}
