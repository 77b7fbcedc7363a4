/*
 * Loads the event list for the stored current entity and hands it on only when it is non-empty.
 * The constructor builds the token, uid and entity_id request once, and run() calls
 * CommonM.GetEventList, checks status.code and copies ten string fields from every event. Only the
 * date field is rewritten, from epoch seconds to yyyy-MM-dd through initDate, and unlike its
 * neighbours run() prepares no Looper.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that parses the event list for the current entity into maps, one per event, and sends
 * them to the handler as what=1.
 */
public class Event_List_Get_By_Entityid implements Runnable{
	Context mContext;
	String StrJson;
	Handler mHandler;
	private static final String TOKEN="token";
	private static final String UID="uid";
	private static final String ENTITY_ID="entity_id";
	public Event_List_Get_By_Entityid(Context mContext, Handler handler) {
		super();
		this.mContext=mContext;
		this.mHandler=handler;
		String token=DeviceMessage.getInstance().getToken(mContext);
		String uid=String.valueOf(DeviceMessage.getInstance().getUid(mContext));
		String entity_id=DeviceMessage.getInstance().getEntity_Id(mContext);
		try {
			JSONObject json=new JSONObject();
			json.put(TOKEN, token);
			json.put(UID, uid);
			json.put(ENTITY_ID, entity_id);
			StrJson=json.toString();
			System.out.println("StrJson=="+StrJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			JSONObject jObject=new JSONObject(CommonM.GetEventList(StrJson));
			JSONObject objectStatus=jObject.getJSONObject("status");
			int strCode=objectStatus.getInt("code");
			// Any code other than 200, an empty event_list or any parse failure sends no message,
			// so the handler hears only about success.
			if (strCode==200) {
				JSONArray ArrayData=jObject.getJSONArray("event_list");
				// getJSONArray throws instead of returning null when the key is missing, so a
				// missing list ends in the catch below.
				if (ArrayData!=null&&ArrayData.length()>0) {
					ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < ArrayData.length(); i++) {
						// getString coerces numbers to text, so a numeric id of 7 is stored as
						// "7"; a missing key in any one event throws and discards the whole list.
						String id=ArrayData.getJSONObject(i).getString("id");
						String uid=ArrayData.getJSONObject(i).getString("uid");
						String entity_id=ArrayData.getJSONObject(i).getString("entity_id");
						String title=ArrayData.getJSONObject(i).getString("title");
						String date=ArrayData.getJSONObject(i).getString("date");
						String prompt_date=ArrayData.getJSONObject(i).getString("prompt_date");
						String prompt_phones=ArrayData.getJSONObject(i).getString("prompt_phones");
						String create_at=ArrayData.getJSONObject(i).getString("create_at");
						String update_at=ArrayData.getJSONObject(i).getString("update_at");
						String notification=ArrayData.getJSONObject(i).getString("notification");
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("id", id);
						map.put("uid",uid);
						map.put("entity_id",entity_id);
						map.put("title", title);
						// Only date is converted; prompt_date, create_at and update_at keep the
						// server's raw form.
						String str_date=this.initDate(date);
						map.put("date", str_date);
						map.put("prompt_date", prompt_date);
						map.put("prompt_phones", prompt_phones);
						map.put("create_at", create_at);
						map.put("update_at", update_at);
						map.put("notification",notification);
						list.add(map);
					}
					Message message=new Message();
					message.what=1;
					message.obj=list;
					mHandler.sendMessage(message);
					System.out.println("get list ok");
				}else {
					System.out.println("get list failed");
				}
			}else {
				System.out.println("GetData  code!=200******************");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// Converts a timestamp in seconds to a yyyy-MM-dd date
	private String initDate(String time){
		// SimpleDateFormat uses the device's default time zone, so the same timestamp can print as
		// a different day on devices in different zones.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Appending "000" turns seconds into milliseconds as text, so "1500000000" becomes
		// 1500000000000L; a non-numeric value throws NumberFormatException, which the caller's
		// JSONException catch does not cover.
		Long longTime=Long.valueOf(time+"000");
		Date date=new Date(longTime);
		return sdf.format(date);
	}
}
