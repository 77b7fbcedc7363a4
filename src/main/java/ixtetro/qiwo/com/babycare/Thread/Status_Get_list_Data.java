/*
 * Fetches the last seven days of one measurement type for the current entity and caches the reply
 * in a per-type UserMessage slot keyed by uid. The constructor computes the time window in epoch
 * seconds and builds the query. Then run posts it through CommonM. On status 200 it writes either
 * the whole reply or "0" into the slot chosen by data_type, then posts what 10 with that data_type
 * to the Handler.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Status_Get_list_Data implements Runnable {
	Handler mHandler;
	String StrJson;
	int data_type;
	String token;
	String uid;
	Context mContext;

	public Status_Get_list_Data(int data_type, Handler handler, Context mContext) {
		mHandler = handler;
		this.data_type = data_type;
		this.mContext = mContext;
		token = DeviceMessage.getInstance().getToken(mContext);
		uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));
		Date date2 = Calendar.getInstance().getTime();
		// 当前时间
		long str_time_now = date2.getTime();
		// 一周前的时间
		long long_seven_day_earlier = (date2.getTime() - 604800000);
		String time_now = "" + str_time_now;
		String seven_day_earlier = "" + long_seven_day_earlier;
		String str_now = new StringBuilder(time_now).toString();
		// Cutting the last three digits divides the milliseconds by 1000. For example,
		// 1000000123456 becomes "1000000123", which is seconds since the epoch.
		str_now = str_now.substring(0, str_now.length() - 3);
		String str_seven_day_earlier = new StringBuilder(seven_day_earlier).toString();
		str_seven_day_earlier = str_seven_day_earlier.substring(0, str_seven_day_earlier.length() - 3);
		try {
			JSONObject json = new JSONObject();
			json.put("token", token);
			// Unlike the baby-list query, uid, entity id and both times are parsed with
			// Integer.valueOf and sent as JSON numbers. An entity id or uid that does not parse
			// throws NumberFormatException out of the constructor, which the JSONException catch
			// does not handle.
			json.put("uid", Integer.valueOf(uid));
			json.put("entity_id", Integer.valueOf(DeviceMessage.getInstance().getEntity_Id(mContext)));
			json.put("data_type", data_type);
			json.put("start_time", Integer.valueOf(str_seven_day_earlier));
			json.put("end_time", Integer.valueOf(str_now));
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		try {
			JSONObject jObject = new JSONObject(CommonM.Get_Status_Data(StrJson));

			if (jObject.getJSONObject("status").getInt("code") == 200) {// 成功
				// Here data_list is read only after the 200 check, so a failed status simply sends
				// nothing.
				JSONObject objectData = jObject.getJSONObject("data_list");
				int total_rows = objectData.getInt("total_rows");
				if (total_rows == 0) {
					// Only types 7, 1, 2, 3, 4 and 5 have a cache slot. For any other data_type,
					// nothing is written, yet the what 10 message below is still sent.
					if (data_type == 7) {// 心跳
						UserMessage.getInstance().setHeartData(mContext, "0", uid);
					} else if (data_type == 1) {// 室温
						UserMessage.getInstance().setRoomData(mContext, "0", uid);
					} else if (data_type == 2) {// 湿度
						UserMessage.getInstance().setHumidityData(mContext, "0", uid);
					} else if (data_type == 3) {// 空气
						UserMessage.getInstance().setAirData(mContext, "0", uid);
					} else if (data_type == 4) {// 体重
						UserMessage.getInstance().setWeightData(mContext, "0", uid);
					} else if (data_type == 5) {// 身高
						UserMessage.getInstance().setHeightData(mContext, "0", uid);
					}
				} else {

					if (data_type == 7) {// 心跳
						// The whole reply, status included, is cached as a string. Readers of
						// these slots must parse it again and look under data_list.
						UserMessage.getInstance().setHeartData(mContext, jObject.toString(), uid);
					} else if (data_type == 1) {// 室温
						UserMessage.getInstance().setRoomData(mContext, jObject.toString(), uid);
					} else if (data_type == 2) {// 湿度
						UserMessage.getInstance().setHumidityData(mContext, jObject.toString(), uid);
					} else if (data_type == 3) {// 空气
						UserMessage.getInstance().setAirData(mContext, jObject.toString(), uid);
					} else if (data_type == 4) {// 体重
						UserMessage.getInstance().setWeightData(mContext, jObject.toString(), uid);
					} else if (data_type == 5) {// 身高
						UserMessage.getInstance().setHeightData(mContext, jObject.toString(), uid);
					}

				}

				// The handler learns only which data_type was refreshed. It must read the data
				// back from UserMessage using the same uid.
				Message message = new Message();
				message.what = 10;
				message.arg1 = data_type;
				mHandler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String initString(String str) {
		int str_s = Integer.valueOf(str);
		if (str_s == 65535) {
			return mContext.getString(R.string.status_text8);
		} else {
			return str;
		}
	}

	private String initAir(String str) {
		int str_s = Integer.valueOf(str);
		if (str_s == 255) {
			return mContext.getString(R.string.status_text8);
		} else {
			return str;
		}
	}

	private String initBaby(String str) {
		int str_s = Integer.valueOf(str);
		if (str_s == 3100) {
			return mContext.getString(R.string.status_text8);
		} else {
			return str;
		}
	}
	
	

	private String initTime(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String ss = str + "000";
		Long s = Long.valueOf(ss);
		Date date = new Date(s);
		return sdf.format(date);
	}


	private String initDate(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ss = str + "000";
		Long s = Long.valueOf(ss);
		Date date = new Date(s);
		return sdf.format(date);
	}
}
