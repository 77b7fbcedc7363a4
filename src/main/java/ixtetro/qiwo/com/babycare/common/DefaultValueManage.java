/*
 * Stores per-user threshold values and general key/value settings in one private SharedPreferences
 * file, named by SharedPreferenceskey. Each threshold getter and setter joins the uid to a fixed
 * suffix to form its key, so several users on one device keep separate values. These pairs
 * delegate to the typed getX and putX helpers, which reopen the preference file on every call.
 * Getters return a hard-coded default until a setter has written the key. Setters persist
 * synchronously through commit, so a value is on disk when the setter returns.
 */
package ixtetro.qiwo.com.babycare.common;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultValueManage {

	/**
	 * Every helper opens the file named here. Because this field is not final, reassigning it at
	 * run time sends later calls to a different file, and values written under the old name stop
	 * being visible.
	 */
	public static String SharedPreferenceskey = "BBC";

	/**
	 * These request codes have distinct values, 100 and 200, so a handler comparing request codes
	 * can tell the two requests apart.
	 */
	public static int REQUEST_ENABLE_BT = 100;
	public static int REQUEST_RESET_BTDEVICE = 200;
	



	/**
	 * The key is the uid joined directly to the suffix with no separator. For example, uid "42"
	 * reads "42Humidity_UP_VALUE" and gets 50 if that key was never set. A null uid becomes the
	 * literal prefix "null" through string concatenation.
	 */
	public static int getHumidityUpValue(Context context, String uid) {
		return getInt(context, uid+"Humidity_UP_VALUE", 50);
	}
	public static void setHumidityUpValue(Context context, int Value, String uid) {
		 putInt(context, uid+"Humidity_UP_VALUE", Value);
	
	}
	/**
	 * The humidity defaults are a lower bound of 30 and an upper bound of 50, so the unset lower
	 * value stays below the unset upper value.
	 */
	public static int getHumidityDownValue(Context context, String uid) {
		return getInt(context, uid+"Humidity_DOWN_VALUE", 30);
	}
	public static void setHumidityDownValue(Context context, int Value, String uid) {
		 putInt(context, uid+"Humidity_DOWN_VALUE", Value);
	
	}
	/**
	 * The temperature defaults are an upper bound of 20 and a lower bound of 0.
	 */
	public static int getTempUpValue(Context context, String uid) {
		return getInt(context, uid+"Temp_UP_VALUE", 20);
	}
	public static void setTempUpValue(Context context, int Value, String uid) {
		 putInt(context, uid+"Temp_UP_VALUE", Value);
		
	}
	public static int getTempDownValue(Context context, String uid) {
		return getInt(context, uid+"Temp_DOWN_VALUE", 0);
	}
	public static void setTempDownValue(Context context, int Value, String uid) {
		 putInt(context, uid+"Temp_DOWN_VALUE", Value);
		
	}
	/**
	 * The heart defaults are an upper bound of 130 and a lower bound of 110.
	 */
	public static int getHeartUpValue(Context context, String uid) {
		return getInt(context, uid+"HEART_UP_VALUE", 130);
	}
	public static void setHeartUpValue(Context context, int Value, String uid) {
		 putInt(context, uid+"HEART_UP_VALUE", Value);
	
	}
	public static int getHeartDownValue(Context context, String uid) {
		return getInt(context, uid+"HEART_DOWN_VALUE", 110);
	}
	public static void setHeartDownValue(Context context, int Value, String uid) {
		 putInt(context, uid+"HEART_DOWN_VALUE", Value);
	
	}
	/**
	 * The height defaults are an upper bound of 55 and a lower bound of 30.
	 */
	public static int getHeightUpValue(Context context, String uid) {
		return getInt(context, uid+"Height_UP_VALUE", 55);
	}
	public static void setHeightUpValue(Context context, int Value, String uid) {
		 putInt(context, uid+"Height_UP_VALUE", Value);
	
	}
	public static int getHeightDownValue(Context context, String uid) {
		return getInt(context, uid+"Height_DOWN_VALUE", 30);
	}
	public static void setHeightDownValue(Context context, int Value, String uid) {
		 putInt(context, uid+"Height_DOWN_VALUE", Value);
	
	}
	/**
	 * Body and weight values are written with putFloat and must be read with getFloat.
	 * SharedPreferences throws ClassCastException when a key holds a value of another type. The
	 * body defaults are 37.5 upper and 36.0 lower.
	 */
	public static float getBodyUpFloatValue (Context context, String uid) {
		return getFloat(context, uid+"BODY_UP_VALUE", (float) 37.5);
	}
	public static void setBodyUpFloatValue (Context context, float Value,  String uid) {
		 putFloat(context, uid+"BODY_UP_VALUE", Value);
	
	}
	public static float getBodyDownFloatValue (Context context, String uid) {
		return getFloat(context, uid+"BODY_DOWN_VALUE", (float) 36.0);
	}
	public static void setBodyDownFloatValue (Context context, float Value, String uid) {
		 putFloat(context, uid+"BODY_DOWN_VALUE", Value);
	
	}
	/**
	 * The weight defaults are an upper bound of 12.0 and a lower bound of 4.0.
	 */
	public static float getWeightUpFloatValue (Context context, String uid) {
		return getFloat(context, uid+"Weight_UP_VALUE", (float) 12.0);
	}
	public static void setWeightUpFloatValue (Context context, float Value, String uid) {
		 putFloat(context, uid+"Weight_UP_VALUE", Value);
	
	}
	public static float getWeightDownFloatValue (Context context, String uid) {
		return getFloat(context, uid+"Weight_DOWN_VALUE", (float) 4.0);
	}
	public static void setWeightDownFloatValue (Context context, float Value, String uid) {
		 putFloat(context, uid+"Weight_DOWN_VALUE", Value);
	
	}
	
	

	/**
	 * Unlike the threshold methods, this uses the caller's key unchanged, so the stored value is
	 * shared by all users unless the caller puts a uid into the key.
	 */
	public static float getDefaultFloatValue(Context context, String Key,
			float defalutValue) {
		return getFloat(context, Key, defalutValue);
	}

	public static void setDefaultFloatValue(Context context, String Key,
			float Value) {
		putFloat(context, Key, Value);

	}

	/**
	 * commit writes synchronously and returns a success flag, which this method ignores; nothing
	 * tells the caller if the write failed.
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * putLong, putFloat and putBoolean take boxed values, so passing null triggers auto-unboxing
	 * and throws NullPointerException.
	 */
	public static void putLong(Context context, String key, Long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putFloat(Context context, String key, Float value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void putBoolean(Context context, String key, Boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Returns defaultValue when the key is absent, which means a caller passing null as the
	 * default can receive null.
	 */
	public static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}

	/**
	 * Throws ClassCastException if the key was stored with a non-int type, for example through
	 * putFloat.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defaultValue);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defaultValue);
	}

	public static float getFloat(Context context, String key,
			float defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		return sharedPreferences.getFloat(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferenceskey, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defaultValue);
	}

}
