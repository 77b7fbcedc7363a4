package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns a JSON reply into plain Java values: objects become HashMap&lt;String,Object&gt;, arrays
 * ArrayList&lt;Object&gt;, strings stay String, whole numbers become Integer (Long when too big for
 * an int), other numbers Double, booleans Boolean and JSON null becomes null. Values keep the type
 * the server sent, so "200" stays a String and 200 an Integer.
 */
public class JSONUtil {

	/**
	 * @return a HashMap for a JSON object, an ArrayList for a JSON array
	 * @throws JSONException when the text is null, empty or not a JSON object or array
	 */
	public static Object parseJsonResponse(String json) throws JSONException {
		if (json == null) {
			throw new JSONException("null response");
		}
		// An empty or blank reply makes nextValue throw. A bare value such as "ok" or 5 is
		// rejected below.
		Object value = new JSONTokener(json.trim()).nextValue();
		if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
			throw new JSONException("not a JSON object or array: " + json);
		}
		return toJava(value);
	}

	private static Object toJava(Object value) throws JSONException {
		// JSONObject.NULL is a sentinel, not Java null. Both become null, so map.get cannot tell a
		// JSON null from a missing key.
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Keys land in a HashMap, so the order the reply used is lost.
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			// A number written with a fraction stays Double, so 1.0 is not turned into the Integer
			// 1.
			if (number instanceof Double || number instanceof Float) {
				double d = number.doubleValue();
				return d;
			}
			long l = number.longValue();
			// Example: 3000000000 is above 2147483647, so it stays a Long. Do not cast every whole
			// number to Integer.
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
				return (int) l;
			}
			return l;
		}
		return value;
	}
}
