/*
 * Reads a stored JSON string for the current user, chosen by a numeric type, and turns its rows
 * into a list of string maps for display. The constructor reads the uid and token once from
 * DeviceMessage, so later changes to either are not seen by an existing instance. getDataList
 * reads "data_list", walks its "rows", and formats each row's "time" in Unix seconds into clock
 * and date strings with the three helpers. Type 6 rows hold a nested value object and every row is
 * kept. Other types hold the value as a JSON string and are filtered by level.
 */
package ixtetro.qiwo.com.babycare.util;

import android.content.Context;
import android.text.TextUtils;

import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexJson {
	Context context;
	String myUid,token;

	public IndexJson(Context _context) {
		context = _context;
		myUid = String.valueOf(DeviceMessage.getInstance().getUid(context));
		token = DeviceMessage.getInstance().getToken(context);

	}

	/**
	 * Returns null when the uid is empty, when the stored string is empty or "0", or for a type
	 * outside 1 to 7, because data then stays null. A total_rows of 0 gives an empty list. A
	 * JSONException partway through returns the rows parsed before it.
	 */
	public ArrayList<HashMap<String, String>> getDataList(int type) {
		ArrayList<HashMap<String, String>> list = null;
		if(TextUtils.isEmpty(myUid)){
			return list;
		}
		String data = null;
		switch (type) {
		case 1:
			data = UserMessage.getInstance().getRoomData(context, myUid);
			break;
		case 2:
			data = UserMessage.getInstance().getHumidityData(context, myUid);
			break;
		case 3:
			data = UserMessage.getInstance().getAirData(context, myUid);

			break;
		case 4:
			data = UserMessage.getInstance().getWeightData(context, myUid);
			break;
		case 5:
			data = UserMessage.getInstance().getHeightData(context, myUid);
			break;
		case 6:
			data = UserMessage.getInstance().getBobyData(context, myUid);
			break;
		case 7:
			data = UserMessage.getInstance().getHeartData(context, myUid);
			break;

		default:
			break;
		}
		System.out.println("---------------****************--------------------******************");
		System.out.println(data);
		System.out.println("---------------****************--------------------******************");
		if ((!TextUtils.isEmpty(data))&&(!data.equals("0"))) {
			list = new ArrayList<HashMap<String, String>>();

			try {
				JSONObject objectData = new JSONObject(data)
						.getJSONObject("data_list");
				// Type 6 reads "value" as an object, while the other types read it as a string
				// that holds JSON, so the two branches are not interchangeable.
				if (type == 6) {
					if (objectData.getInt("total_rows") != 0) {
						JSONArray ArrayData = objectData.getJSONArray("rows");
						if (ArrayData != null && ArrayData.length() > 0) {
							for (int i = 0; i < ArrayData.length(); i++) {
								JSONObject jObjectValue = ArrayData
										.getJSONObject(i).getJSONObject("value");
								String value_a = jObjectValue.getString("value");
								String time_h = jObjectValue.getString("time");
								HashMap<String, String> map = new HashMap<String, String>();
								String myvalue = value_a;
								// Keeps one digit after the point, e.g. "36.78" gives "36.7"; a
								// whole number stays as it is. Nothing after the point throws.
								if (value_a.contains(".")) {
									myvalue = value_a.substring(0,
											value_a.indexOf(".") + 2);
								}

								map.put("value", myvalue);
								map.put("time", initTime(time_h));
								// "time2" is the row's time plus one hour, formatted as HH:mm.
								map.put("time2", initAddTime(time_h));
								map.put("date", initDate(time_h));
								map.put("level", "0");
								list.add(map);
							}
						}
					}

				} else {
					if (objectData.getInt("total_rows") != 0) {
						JSONArray ArrayData = objectData.getJSONArray("rows");
						if (ArrayData != null && ArrayData.length() > 0) {
							for (int i = 0; i < ArrayData.length(); i++) {
								String doc_id = ArrayData.getJSONObject(i)
										.getString("doc_id");
								String value_json = ArrayData.getJSONObject(i)
										.getString("value");
								JSONObject jObjectValue = new JSONObject(
										value_json);
								String strValue = jObjectValue
										.getString("value");
								String strTime = jObjectValue.getString("time");
								// The result is not used, but the call throws a JSONException when
								// "type" is missing or not a number, and that ends parsing of the
								// remaining rows.
								jObjectValue.getInt("type");
								// A missing "level" leaves "-1" and the row is kept. A level that
								// is not an integer makes Integer.valueOf below throw
								// NumberFormatException, which the JSONException handler does not
								// catch.
								String level = "-1";
								try {
									level = jObjectValue.getString("level");
								} catch (Exception e) {
								}
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("uid", myUid);
								map.put("token", token);
								map.put("key", doc_id);
								map.put("time", initTime(strTime));
								map.put("date", initDate(strTime));
								map.put("value", strValue);
								map.put("level", level);
								// Rows with level -2, -4 or -5 are left out. For example, "-4" is
								// skipped, while "-1" or "3" is added.
								if(Integer.valueOf(level)!=-2&&Integer.valueOf(level)!=-4&&Integer.valueOf(level)!=-5){
									list.add(map);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Appending "000" turns seconds into milliseconds, so "1500000000" becomes 1500000000000. Then
	 * 3,600,000 ms (one hour) is added. A time that is not numeric throws NumberFormatException.
	 * Formatting uses the device's default time zone.
	 */
	private String initAddTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Long longTime = Long.valueOf(time + "000");
		Date date = new Date(longTime + 60 * 60 * 1000);
		String dateStr = sdf.format(date);
		return dateStr;
	}

	/**
	 * Uses the same seconds-to-milliseconds conversion without the extra hour, and formats hours,
	 * minutes and seconds in the default time zone.
	 */
	private String initTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Long longTime = Long.valueOf(time + "000");
		Date date = new Date(longTime);
		String dateStr = sdf.format(date);
		return dateStr;
	}

	/**
	 * Uses the same conversion and keeps only the calendar day, as yyyy-MM-dd.
	 */
	private String initDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Long longTime = Long.valueOf(time + "000");
		Date date = new Date(longTime);
		String dateStr = sdf.format(date);
		return dateStr;
	}

}
