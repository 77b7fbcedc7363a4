/*
 * Asks the server to remove one message for the current user and reports the outcome to the
 * caller's Handler. The constructor builds the JSON body from the stored token, the uid as a
 * string and the given message_id. run() passes it to CommonM.Remove_MessageData and reads
 * status.code from the reply: 200 sends empty message 3, and any other code sends 4. A JSON error
 * while parsing the reply is only printed and sends nothing.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Message_Delete_Data implements Runnable {
	final String GET_DEVICE_LIST_URL = "https://stage.message-service.example/message/v1/remove_message";
	List<NameValuePair> p;
	HttpParams httpParams;
	
	Handler mHandler;
	String StrJson;
	Context mContext;
	private static final String TOKEN = "token";
	private static final String UID = "uid";
	private static final String MESSAGE_ID = "message_id";
	public Message_Delete_Data(Context context, Handler handler, String message_id) {
		mHandler = handler;
		mContext = context;
		String token = DeviceMessage.getInstance().getToken(context);
		String uid = String.valueOf(DeviceMessage.getInstance().getUid(context));
		try {
			JSONObject json = new JSONObject();
			json.put(TOKEN, token);
			json.put(UID, uid);
			json.put(MESSAGE_ID, message_id);
			// If building the body fails, StrJson stays null, and run() still passes that null on.
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		try {
			String StrData = CommonM.Remove_MessageData(StrJson);
			JSONObject jObject = new JSONObject(StrData);
			JSONObject objectStatus = jObject.getJSONObject("status");
			int strCode = objectStatus.getInt("code");
			if (strCode == 200) {
				mHandler.sendEmptyMessage(3);
			} else{
				mHandler.sendEmptyMessage(4);
			}
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
