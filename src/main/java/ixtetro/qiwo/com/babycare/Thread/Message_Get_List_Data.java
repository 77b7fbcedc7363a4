/*
 * Loads the first page of up to 20 messages of type 3 for the current user, caches the raw reply
 * and hands a parsed list to the caller's Handler. run() sends the constructor's JSON body through
 * CommonM.Get_MessageData. When status.code is 16015 and "messages" is non-empty, it stores the
 * whole reply via UserMessage.setMessageCenter under the device entity id, then maps each entry's
 * fields to strings. The list goes out as message what 1. An empty array or another code sends
 * empty message 2, and a JSON error sends nothing.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message_Get_List_Data implements Runnable {

	List<NameValuePair> p;
	HttpParams httpParams;

	Handler mHandler;
	String StrJson;
	Context mContext;
	private final String TOKEN = "token";
	private final String UID = "uid";

	public Message_Get_List_Data(Context context, Handler handler) {
		mHandler = handler;
		mContext = context;
		try {
			JSONObject json = new JSONObject();
			json.put(TOKEN, DeviceMessage.getInstance().getToken(context));
			json.put(UID,String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
			json.put("page_now", 1);
			json.put("page_size", 20);
			json.put("type", 3);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		try {
			String StrData = CommonM.Get_MessageData(StrJson);
			JSONObject jObject = new JSONObject(StrData);
			JSONObject objectStatus = jObject.getJSONObject("status");
			int strCode = objectStatus.getInt("code");
			if (strCode == 16015) {
				JSONArray ArrayData = jObject.getJSONArray("messages");
				if (ArrayData != null && ArrayData.length() > 0) {
					// The cache is written before the loop, so a reply whose later entries fail to
					// parse is still stored even though no list is sent.
					UserMessage
							.getInstance()
							.setMessageCenter(
									mContext,
									jObject.toString(),
									DeviceMessage.getInstance().getEntity_Id(
											mContext));
					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ArrayData.length(); i++) {
						String message_id = ArrayData.getJSONObject(i)
								.getString("message_id");
						String uid = ArrayData.getJSONObject(i).getString("uid");
						String title = ArrayData.getJSONObject(i).getString(
								"title");
						String content = ArrayData.getJSONObject(i).getString(
								"content");

						String date = ArrayData.getJSONObject(i).getString(
								"created_at");
						String deleted_by_user = ArrayData.getJSONObject(i)
								.getString("deleted_by_user");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("message_id", message_id);
						map.put("uid", uid);
						map.put("title", title);
						map.put("content", content);
						// "date" holds the day down to minutes, and "time" holds only the clock
						// with seconds. Both come from the same created_at string.
						map.put("date", initDate(date));
						map.put("time", initTime(date));
						map.put("deleted_by_user", deleted_by_user);
						list.add(map);

					}

					Message message = new Message();
					message.what = 1;
					message.obj = list;
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// created_at is in seconds; appending "000" turns it into milliseconds
	private String initTime(String time) {
		// Formats in the device's default time zone, because SimpleDateFormat is built here
		// without one.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// time must be a plain integer string. A value such as "12.5" makes Long.valueOf throw
		// NumberFormatException, which run() does not catch.
		Long lo = Long.valueOf(time + "000");
		Date date = new Date(lo);
		return sdf.format(date);
	}

	/**
	 * Uses the same seconds-to-milliseconds step as initTime. Only the pattern differs: it adds
	 * the date and drops the seconds.
	 */
	private String initDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long lo = Long.valueOf(time + "000");
		Date date = new Date(lo);
		return sdf.format(date);
	}
}
