/*
 * Fetches all real-time data for the stored current entity: the constructor builds a token, uid
 * and entity_id request, and run() passes it to CommonM.get_all_real_time_data and forwards the
 * raw response string, unparsed, to the handler with arg1 set to the caller's type.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Device_Get_Real_Time_Data implements Runnable {

	private Handler mhandler;
	private String strInputJson;
	private int type;
	private static final String TAG="Device_Get_Real_Time_Data";
	private final String TOKEN="token";
	private final String UID="uid";
	private final String ENTITY_ID="entity_id";

	public Device_Get_Real_Time_Data(Context mContext,Handler handler, int mtype) {
		Log.i("Tag", TAG);
		mhandler=handler;
		this.type=mtype;
		String token=DeviceMessage.getInstance().getToken(mContext);
		String uid=String.valueOf(DeviceMessage.getInstance().getUid(mContext));
		String entity_id=DeviceMessage.getInstance().getEntity_Id(mContext);
		try {
			JSONObject json=new JSONObject();
			json.put(TOKEN, token);
			json.put(UID, uid);
			json.put(ENTITY_ID, entity_id);
			// If any put throws, strInputJson stays null and run() passes that null on to the
			// request.
			strInputJson=json.toString();
			Log.d(TAG, "inputjson==" + strInputJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		String strResponse=CommonM.get_all_real_time_data(strInputJson);
		Log.d(TAG, "strResponse==" + strResponse);
		Message mess = new Message();
		mess.arg1 = type;
		mess.obj = strResponse;
		mhandler.sendMessage(mess);
		// The loop is asked to quit before it starts, so the thread ends after posting.
		Looper.myLooper().quit();
		Looper.loop();
		
	}

}
