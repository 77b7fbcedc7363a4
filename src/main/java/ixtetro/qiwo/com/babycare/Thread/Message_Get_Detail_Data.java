/*
 * Loads the detail of one message and hands it to the caller's Handler. The constructor builds a
 * JSON body of token, uid and message_id. run() sends it through CommonM.Get_Message_Detail_Data.
 * When status.code is 16016, it copies id, title, content and a formatted creation time from the
 * "messages" object into a map, which is sent with the what code the caller chose. Every other
 * code and any JSON error sends empty message 2.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Message_Get_Detail_Data implements Runnable {
	HttpParams httpParams;
	List<NameValuePair> p;

	Handler mHandler;
	String StrJson;
	Context mContext;
	private final String TOKEN = "token";
	private final String UID = "uid";
	private final String MESSAGE_ID = "message_id";
	/**
	 * Used as message.what on success. A value of 2 would make success look the same as failure.
	 */
	int type;

	public Message_Get_Detail_Data(String message_id, Context context,
			Handler handler, int type) {

		mHandler = handler;
		mContext = context;
		this.type=type;
		try {
			JSONObject json = new JSONObject();
			json.put(TOKEN, DeviceMessage.getInstance().getToken(context));
			json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(context)));

			json.put(MESSAGE_ID, message_id);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		try {
			String StrData = CommonM.Get_Message_Detail_Data(StrJson);
			JSONObject jObject = new JSONObject(StrData);
			JSONObject objectStatus = jObject.getJSONObject("status");

			LogUtils.e("-------------Message_Get_Detail_Data通知详情-------------"
					+ objectStatus.toString());
			int strCode = objectStatus.getInt("code");
			if (strCode == 16016) {

				JSONObject objectMessage = jObject.getJSONObject("messages");
				if (objectMessage != null) {
					String message_id = objectMessage.getString("id");
					String title = objectMessage.getString("title");
					String content = objectMessage.getString("content");
					// getLong throws if created_at is missing or not numeric. That lands in the
					// catch, which sends 2.
					long timeCode = objectMessage.getLong("created_at") ;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("message_id", message_id);
					map.put("title", title);
					map.put("content", content);
					// created_at is in seconds, so 1500 becomes 1500000 ms. A zero or negative
					// value leaves "time" out of the map, so receivers must allow it to be absent.
					if(timeCode>0){
						map.put("time", TimeUtils.getDateToString(timeCode*1000, "yyyy-MM-dd HH:mm:ss"));
					}
					

					Message message = new Message();
					message.what = type;
					message.obj = map;
					mHandler.sendMessage(message);

				} else {
					mHandler.sendEmptyMessage(2);
				}

			} else {
				mHandler.sendEmptyMessage(2);
			}

		} catch (JSONException e) {
			mHandler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
}
