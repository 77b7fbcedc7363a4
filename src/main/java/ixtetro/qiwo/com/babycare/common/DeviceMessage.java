/*
 * Persists account, baby-profile and setting values in Android SharedPreferences through one
 * shared instance obtained from getInstance. Most getter/setter pairs map to one fixed key and
 * delegate to the typed helpers at the bottom. Those helpers open the file named by
 * SharedPreferenceskey and commit each write at once. The per-uid auto-vaccine flag and the
 * per-user default baby go to the file named by Share_Name instead, so Delete leaves them in
 * place. Each key must be read with the type it was written with, and every getter returns its
 * hard-coded default while the key is absent.
 */
package ixtetro.qiwo.com.babycare.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以SharedPreferences为基础封装好各种存储读取方法，用于存储常用的[基础数据类型](包括String类型)
 * 
 * @explain：借助缓存存储一些常用的信息
 * 
 */
public class DeviceMessage {
	/**
	 * File name used by every typed put/get helper and by Delete; it is public and mutable, so
	 * reassigning it on the shared instance sends all later helper calls to another file.
	 */
	public String SharedPreferenceskey = "BabyCare";
	/**
	 * Second file name, used only by the auto-vaccine and default-baby methods, which call
	 * SharedPreferences directly rather than through the helpers.
	 */
	public String Share_Name = "guide";
	/** 静态对象，外部雷锋方便的调用各个方法 */
	private static DeviceMessage instance;

	/** 暴漏单例化对象 */
	public static DeviceMessage getInstance() {
		// Creates the object on the first call and returns the same one afterwards, so a change to
		// either file-name field is seen by every caller.
		if (instance == null) {
			instance = new DeviceMessage();
		}
		return instance;
	}

	/**
	 * Stored as an int; an unset count reads as 0.
	 */
	public int getMessageNum(Context pContext) {
		return getInt(pContext, "Message_Num", 0);
	}

	public void setMessageNum(Context pContext, int Value) {
		putInt(pContext, "Message_Num", Value);
	}

	/**
	 * The key puts the uid before a suffix, e.g. uid 7 gives "7_AutoVaccine", so each uid keeps
	 * its own flag in the Share_Name file; an absent key reads as true.
	 */
	public boolean getAuto_Vaccine(Context pContext, int uid) {
		String key = uid + "_AutoVaccine";
		SharedPreferences aPreferences = getAppContext(pContext).getSharedPreferences(Share_Name, pContext.MODE_PRIVATE);
		return aPreferences.getBoolean(key, true);
	}

	public void setAuto_Vaccine(Context pContext, boolean Value, int uid) {
		String key = uid + "_AutoVaccine";
		SharedPreferences aPreferences = getAppContext(pContext).getSharedPreferences(Share_Name, pContext.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aPreferences.edit();
		aEditor.putBoolean(key, Value);
		// commit writes synchronously on the calling thread before returning; its success flag is
		// not passed back to the caller.
		aEditor.commit();
	}

	public String getPlatform(Context pContext) {
		return getString(pContext, "platform", null);
	}

	public void setPlatform(Context pContext, String Value) {
		putString(pContext, "platform", Value);
	}

	public String getOpenid(Context pContext) {
		return getString(pContext, "openid", null);
	}

	public void setOpenid(Context pContext, String Value) {
		putString(pContext, "openid", Value);
	}

	public boolean getAuto_Login(Context pContext) {
		return getBoolean(pContext, "Auto_Login", false);
	}

	public void setAuto_Login(Context pContext, boolean Value) {
		putBoolean(pContext, "Auto_Login", Value);
	}

	/**
	 * Stored as an int that defaults to 1; no meaning is given to the values here.
	 */
	public int getCreat_Baby_Gender(Context pContext) {
		return getInt(pContext, "Baby_Gender", 1);
	}

	public void setCreat_Baby_Gender(Context pContext, int Value) {
		putInt(pContext, "Baby_Gender", Value);
	}

	public String getCreat_Baby_Birthday(Context pContext) {
		return getString(pContext, "Creat_Baby_Birthday", "2014-09-09");
	}

	public void setCreat_Baby_Birthday(Context pContext, String birthday) {
		putString(pContext, "Creat_Baby_Birthday", birthday);
	}

	/**
	 * The key appends the uid with no separator, e.g. uid 7 gives "VaccintDay7". It lives in the
	 * SharedPreferenceskey file, so unlike the auto-vaccine flag it is erased by Delete; absent
	 * reads as "0".
	 */
	public String getVaccintDay(Context pContext, int uid) {
		return getString(pContext, "VaccintDay" + uid, "0");
	}

	public void setVaccintDay(Context pContext, String birthday, int uid) {
		putString(pContext, "VaccintDay" + uid, birthday);
	}

	public String getCreat_Baby_Name(Context pContext) {
		return getString(pContext, "Creat_Baby_Name", " ");
	}

	public void setCreat_Baby_Name(Context pContext, String name) {
		putString(pContext, "Creat_Baby_Name", name);
	}

	public String getCreat_Baby_Relation(Context pContext) {
		return getString(pContext, "Creat_Baby_Relation", " ");
	}

	public void setCreat_Baby_Relation(Context pContext, String relation) {
		putString(pContext, "Creat_Baby_Relation", relation);
	}

	public String getBaby_Relation(Context pContext) {
		return getString(pContext, "Baby_Relation", " ");
	}

	public void setBaby_Relation(Context pContext, String relation) {
		putString(pContext, "Baby_Relation", relation);
	}

	public String getUserImage(Context pContext) {
		return getString(pContext, "UserImage", null);
	}

	public void setUserImage(Context pContext, String Value) {
		putString(pContext, "UserImage", Value);
	}

	public void setBirth_Time(Context pContext, String birthday) {

		putString(pContext, "Birth_Time", birthday);
	}

	public String getBirth_Time(Context pContext) {
		return getString(pContext, "Birth_Time", "0:00");
	}

	public void setBlood_Type(Context pContext, String birthday) {
		putString(pContext, "Blood_Type", birthday);
	}

	public String getBlood_Type(Context pContext) {
		return getString(pContext, "Blood_Type", "o");
	}

	public String getBirthday(Context pContext) {
		return getString(pContext, "Birthday", "2014-09-09");
	}

	public void setBirthday(Context pContext, String birthday) {
		putString(pContext, "Birthday", birthday);
	}

	public String getBaby_Age(Context pContext) {
		return getString(pContext, "Baby_Age", "1");
	}

	public void setBaby_Age(Context pContext, String baby_Age) {
		putString(pContext, "Baby_Age", baby_Age);
	}

	public String getUserNickName(Context pContext) {
		return getString(pContext, "UserNickName", null);
	}

	public void setUserNickName(Context pContext, String UserNickName) {
		putString(pContext, "UserNickName", UserNickName);
	}

	public String getUserProvince(Context pContext) {
		return getString(pContext, "UserProvince", "0");
	}

	public void setUserProvince(Context pContext, String UserProvince) {
		putString(pContext, "UserProvince", UserProvince);
	}

	public String getUserArea(Context pContext) {
		return getString(pContext, "UserArea", "0");
	}

	public void setUserArea(Context pContext, String UserArea) {
		putString(pContext, "UserArea", UserArea);
	}

	public String getUserAge(Context pContext) {
		return getString(pContext, "UserAge", "0");
	}

	public void setUserAge(Context pContext, String UserAge) {
		putString(pContext, "UserAge", UserAge);
	}

	/**
	 * Stored as a long; an unset value reads as 0.
	 */
	public long getUserRegTime(Context pContext) {
		return getLong(pContext, "regTime", 0);
	}

	/**
	 * The primitive is boxed to Long to match putLong's parameter.
	 */
	public void setUserRegTime(Context pContext, long regTime) {
		putLong(pContext, "regTime", regTime);
	}

	/**
	 * The key depends on the uid currently saved under "UID", so setUid must run first. Otherwise
	 * getUid's fixed default is used and the baby id is filed under that default. Example: a saved
	 * uid of 42 gives key "42_baby".
	 */
	public void setDefaultBabyForUser(Context pContext, String babyid) {
		long userid = getUid(pContext);
		String key = userid + "_baby";
		SharedPreferences aPreferences = getAppContext(pContext).getSharedPreferences(Share_Name, pContext.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aPreferences.edit();
		aEditor.putString(key, babyid);
		aEditor.commit();
	}

	/**
	 * Finds the entry only while "UID" holds the same value it had when the setter ran; otherwise
	 * the key differs and null is returned.
	 */
	public String getDefaultBabyForUser(Context pContext) {
		long userid = getUid(pContext);
		String key = userid + "_baby";
		SharedPreferences aPreferences = getAppContext(pContext).getSharedPreferences(Share_Name, pContext.MODE_PRIVATE);
		return aPreferences.getString(key, null);
	}

	public String getUserName(Context pContext) {
		return getString(pContext, "UserName", null);
	}

	public void setUserName(Context pContext, String userName) {
		putString(pContext, "UserName", userName);
	}

	public String getPassword(Context pContext) {
		return getString(pContext, "Password", null);
	}

	public void setPassword(Context pContext, String password) {
		putString(pContext, "Password", password);
	}

	public String getToken(Context pContext) {
		return getString(pContext, "TOKEN", "");
	}

	public void setToken(Context pContext, String token) {
		putString(pContext, "TOKEN", token);
	}

	public int getBabyUid(Context pContext) {
		return getInt(pContext, "BabyUid", 1);
	}

	public void setBabyUid(Context pContext, int uid) {
		putInt(pContext, "BabyUid", uid);
	}

	/**
	 * Returns a fixed nonzero default while no uid has been saved, and that default also shapes
	 * the default-baby key.
	 */
	public int getUid(Context pContext) {
		return getInt(pContext, "UID", 300000620);
	}

	public void setUid(Context pContext, int uid) {
		putInt(pContext, "UID", uid);
	}

	public void setBabyFlag(Context pContext, int flag) {
		putInt(pContext, "Baby_Flag", flag);
	}

	public int getBabyFlag(Context pContext) {
		return getInt(pContext, "Baby_Flag", 2);
	}

	public String getBaby_Name(Context pContext) {
		return getString(pContext, "Baby_Name", " ");
	}

	public void setBaby_Name(Context pContext, String name) {
		putString(pContext, "Baby_Name", name);
	}

	public String getHistoryData(Context pContext) {
		return getString(pContext, "History_Data", null);
	}

	public void setHistoryData(Context pContext, String historydata) {
		putString(pContext, "History_Data", historydata);
	}

	/**
	 * Reads the same key with the same default twice, once for the console line and once for the
	 * result.
	 */
	public String getEntity_Id(Context pContext) {
		System.out.println("***********返回宝宝ID：" + getString(pContext, "ENTITY_ID", "123509"));
		return getString(pContext, "ENTITY_ID", "123509");
	}

	public void setEntity_Id(Context pContext, String entity_id) {
		System.out.println("***********设置宝宝ID：" + entity_id);
		putString(pContext, "ENTITY_ID", entity_id);
	}

	public String getBaby_ImageUrl(Context pContext) {
		return getString(pContext, "avatar", null);
	}

	public void setBaby_ImageUrl(Context pContext, String imageUrl) {
		putString(pContext, "avatar", imageUrl);
	}

	/**
	 * getBoolean's primitive result is boxed to Boolean; an absent key reads as true.
	 */
	public Boolean getAdministrator(Context pContext) {
		return getBoolean(pContext, "Administrator", true);
	}

	/**
	 * Flag is unboxed inside putBoolean, so passing null throws NullPointerException.
	 */
	public void setAdministrator(Context pContext, Boolean Flag) {
		putBoolean(pContext, "Administrator", Flag);
	}

	public Boolean getUpdata_Version(Context pContext) {
		return getBoolean(pContext, "Updata_Version", true);
	}

	public void setUpdata_Version(Context pContext, Boolean Flag) {
		putBoolean(pContext, "Updata_Version", Flag);
	}

	public Boolean getMessageSwitch(Context pContext) {
		return getBoolean(pContext, "MessageSwitch", true);
	}

	public void setMessageSwitch(Context pContext, Boolean Flag) {
		putBoolean(pContext, "MessageSwitch", Flag);
	}

	/**
	 * The caller's key is used as a prefix, e.g. "abc" reads "abcHeightSwitch"; an absent key
	 * reads as false.
	 */
	public Boolean getHeightSwitch(String key, Context pContext) {
		return getBoolean(pContext, key + "HeightSwitch", false);
	}

	public void setHeightSwitch(String key, Context pContext, Boolean Flag) {
		System.out.println("--setHeightSwitch:" + Flag);
		putBoolean(pContext, key + "HeightSwitch", Flag);
	}

	/**
	 * Returns its argument unchanged, so every lookup goes through whatever context the caller
	 * passed.
	 */
	private Context getAppContext(Context aContext) {
		return aContext;
	}

	/**
	 * 缓存基础方法 存String型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param value
	 */
	public void putString(Context aContext, String key, String value) {
		// A SharedPreferences editor treats a null string as removal of the key, so later
		// getString calls return their default.
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aPreferences.edit();
		aEditor.putString(key, value);
		aEditor.commit();
	}

	/**
	 * 缓存基础方法 存Int型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param value
	 */
	public void putInt(Context aContext, String key, int value) {
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aPreferences.edit();
		aEditor.putInt(key, value);
		aEditor.commit();
	}

	/**
	 * 缓存基础方法 存Long型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param value
	 */
	public void putLong(Context aContext, String key, Long value) {
		// value is unboxed for the editor, so a null Long throws NullPointerException; the same
		// holds for putFloat and putBoolean.
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aPreferences.edit();
		aEditor.putLong(key, value);
		aEditor.commit();
	}

	/**
	 * 缓存基础方法 存Float型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param value
	 */
	public void putFloat(Context aContext, String key, Float value) {
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aPreferences.edit();
		aEditor.putFloat(key, value);
		aEditor.commit();
	}

	/**
	 * 缓存基础方法 存Boolean型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param value
	 */
	public void putBoolean(Context aContext, String key, Boolean value) {

		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aPreferences.edit();
		aEditor.putBoolean(key, value);
		aEditor.commit();
	}

	/**
	 * 用于清除所有基础数据
	 * 
	 * @param aContext
	 */
	public void Delete(Context aContext) {
		// Clears only the SharedPreferenceskey file; entries in the Share_Name file, the
		// auto-vaccine flags and default babies, survive.
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		aPreferences.edit().clear().commit();
	}

	/**
	 * 缓存基础方法 获取String型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param defaultValue
	 */
	public String getString(Context aContext, String key, String defaultValue) {
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		// Returns defaultValue only when the key is absent. A key written with another type, such
		// as the int "Message_Num", makes SharedPreferences throw ClassCastException.
		return aPreferences.getString(key, defaultValue);
	}

	/**
	 * 缓存基础方法 获取Int型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param defaultValue
	 */
	public int getInt(Context aContext, String key, int defaultValue) {
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		// The same type rule applies: "UID", "BabyUid", "Baby_Flag", "Baby_Gender" and
		// "Message_Num" are written through putInt and must be read here.
		return aPreferences.getInt(key, defaultValue);
	}

	/**
	 * 缓存基础方法 获取Long型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param defaultValue
	 */
	public long getLong(Context aContext, String key, long defaultValue) {
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		return aPreferences.getLong(key, defaultValue);
	}

	/**
	 * 缓存基础方法 获取Float型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param defaultValue
	 */
	public float getFloat(Context aContext, String key, float defaultValue) {
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		return aPreferences.getFloat(key, defaultValue);
	}

	/**
	 * 缓存基础方法 获取Boolean型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param defaultValue
	 */
	public boolean getBoolean(Context aContext, String key, boolean defaultValue) {
		SharedPreferences aPreferences = getAppContext(aContext).getSharedPreferences(SharedPreferenceskey, aContext.MODE_PRIVATE);
		return aPreferences.getBoolean(key, defaultValue);
	}
}
