/*
 * Caches per-user string payloads in a SharedPreferences file separate from DeviceMessage's. Each
 * key is the user string followed by a fixed suffix for one kind of data. Every setter takes
 * (context, payload, user), and every getter returns "0" while its key is absent. The typed
 * helpers below mirror DeviceMessage's but target "BabyCareMessageCache", so DeviceMessage.Delete
 * does not clear this cache.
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
public class UserMessage {

	private static UserMessage instance;
	/**
	 * File name for every helper here; it is public and mutable, so changing it on the shared
	 * instance moves all later reads and writes.
	 */
	public String SharedPreferenceskey = "BabyCareMessageCache";

	/** 单例对象 */
	public static UserMessage getInstance() {
		// Created on the first call, then the same object is returned to every caller.
		if (instance == null) {
			instance = new UserMessage();
		}
		return instance;
	}

	/**
	 * The key is user plus "MessageCenter", e.g. user "u1" reads "u1MessageCenter"; absent gives
	 * "0".
	 */
	public String getMessageCenter(Context pContext ,String user) {
		return getString(pContext, user+"MessageCenter", "0");
	}

	/**
	 * The payload comes before the user, and swapping them stores the data under the wrong key
	 * without any error.
	 */
	public void setMessageCenter(Context pContext , String userData,String user) {
		putString(pContext, user+"MessageCenter", userData);
	}

	public String getBabyRelationData(Context pContext ,String user) {
		return getString(pContext, user+"BabyRelation", "0");
	}

	public void setBabyRelationData(Context pContext , String userData,String user) {
		putString(pContext, user+"BabyRelation", userData);
	}

	public String getEventRemindData(Context pContext ,String user) {
		return getString(pContext,user+"EventRemind", "0");
	}

	public void setEventRemindData(Context pContext , String userData,String user) {
		putString(pContext, user+"EventRemind", userData);
	}

	/**
	 * The suffix differs from the one in getVaccineData, so "u1VaccinePhysical" and "u1Vaccine"
	 * are separate entries that never overwrite each other.
	 */
	public String getVaccinePhysicalData(Context pContext ,String user) {
		return getString(pContext, user+"VaccinePhysical", "0");
	}

	public void setVaccinePhysicalData(Context pContext , String userData,String user) {
		putString(pContext, user+"VaccinePhysical", userData);
	}

	
	public String getVaccineData(Context pContext ,String user) {
		return getString(pContext, user+"Vaccine", "0");
	}

	public void setVaccineData(Context pContext , String userData,String user) {
		putString(pContext, user+"Vaccine", userData);
	}


	public String getDiaryData(Context pContext ,String user) {
		return getString(pContext, user+"Diary", "0");
	}

	public void setDiaryData(Context pContext , String userData,String user) {
		putString(pContext, user+"Diary", userData);
	}

	public String getHeartData(Context pContext ,String user) {
		return getString(pContext, user+"Heart", "0");
	}

	public void setHeartData(Context pContext , String userData,String user) {
		putString(pContext, user+"Heart", userData);
	}
	
	/**
	 * The key suffix is spelt "Boby"; changing the spelling would leave values stored under the
	 * old key unreadable.
	 */
	public String getBobyData(Context pContext ,String user) {
		return getString(pContext, user+"Boby", "0");
	}

	public void setBobyData(Context pContext , String userJson,String user) {
		putString(pContext, user+"Boby", userJson);
	}
	
	public String getHeightData(Context pContext ,String user) {
		return getString(pContext, user+"Height", "0");
	}

	public void setHeightData(Context pContext , String userJson,String user) {
		putString(pContext, user+"Height", userJson);
	}
	
	public String getWeightData(Context pContext ,String user) {
		return getString(pContext, user+"Weight", "0");
	}

	public void setWeightData(Context pContext , String userJson,String user) {
		putString(pContext, user+"Weight", userJson);
	}

	
	/**
	 * With no separator, user "u1" gives "u1Air"; the room and humidity keys follow the same
	 * pattern.
	 */
	public String getAirData(Context pContext ,String user) {
		return getString(pContext, user+"Air", "0");
	}
	
	public void setAirData(Context pContext , String userJson,String user) {
		putString(pContext, user+"Air", userJson);
	}

	public String getRoomData(Context pContext ,String user) {
		return getString(pContext, user+"Room", "0");
	}
	
	public void setRoomData(Context pContext , String userJson,String user) {
		putString(pContext, user+"Room", userJson);
	}

	public String getHumidityData(Context pContext ,String user) {
		return getString(pContext, user+"Humidity", "0");
	}
	
	public void setHumidityData(Context pContext , String userJson,String user) {
		putString(pContext, user+"Humidity", userJson);
	}

	
	/**
	 * A null payload removes the key, so the matching getter falls back to "0".
	 */
	public void putString(Context aContext, String key, String value) {
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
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
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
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
		// value is unboxed for the editor, so a null Long throws NullPointerException; putFloat
		// and putBoolean behave the same way.
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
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
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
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

		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aPreferences.edit();
		aEditor.putBoolean(key, value);
		aEditor.commit();
	}

	/**
	 * 缓存基础方法 获取String型数据
	 * 
	 * @param aContext
	 * @param key
	 * @param defaultValue
	 */
	public String getString(Context aContext, String key, String defaultValue) {
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
		// Returns defaultValue only when the key is absent; a key stored with another type makes
		// SharedPreferences throw ClassCastException.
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
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
		// Keys must be read with the type they were written with; every accessor above writes
		// through putString.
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
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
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
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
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
		SharedPreferences aPreferences = aContext.getSharedPreferences(
				SharedPreferenceskey, aContext.MODE_PRIVATE);
		return aPreferences.getBoolean(key, defaultValue);
	}

}
