/*
 * Uploads a single height reading for the current entity and reports the result. The constructor
 * builds the body: uid and token, plus a one-element value array holding entity id, type 5, the
 * scaled value and the current time in seconds. Then run sends it through CommonM. On status 200
 * it posts hand_type to the Handler; on any other code or exception it shows a failure toast on
 * the main thread.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Status_Height_Data implements Runnable {
	Handler mHandler;
	int hand_type;
	String StrJson;
	HttpParams httpParams;
	List<NameValuePair> p;
	Context mContext;

	public Status_Height_Data(String value, Handler handler, int hand_type, Context mContext) {
		mHandler = handler;
		this.mContext = mContext;
		this.hand_type = hand_type;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", DeviceMessage.getInstance().getUid(mContext));
			json.put("token", DeviceMessage.getInstance().getToken(mContext));
			JSONArray jsonarray = new JSONArray();
			JSONObject json2 = new JSONObject();
			// The entity id is converted to an int here. A non-numeric id throws
			// NumberFormatException from the constructor itself, which the JSONException catch
			// does not handle.
			json2.put("entity_id", Integer.valueOf(DeviceMessage.getInstance().getEntity_Id(mContext)));
			json2.put("type", 5);
			json2.put("entry_id", 1);
			json2.put("did", 1);
			// The value string must parse as a decimal. It is stored as tenths, rounded: "172.35"
			// gives 1723.5, and Math.round makes that 1724.
			json2.put("value", Math.round(Double.valueOf(value) * 10));
			// Dividing by 1000 gives the upload time in whole seconds, as the server fields
			// elsewhere expect.
			json2.put("time", new Date().getTime() / 1000);
			jsonarray.put(json2);
			json.put("value", jsonarray);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		try {
			JSONObject jObject = new JSONObject(CommonM.Set_Status_Height_Data(StrJson));
			int strCode = jObject.getJSONObject("status").getInt("code");
			if (strCode == 200) {
				// hand_type is chosen by the caller, so one handler can serve several upload
				// screens.
				mHandler.sendEmptyMessage(hand_type);
			} else {
				System.out.println("NO_SUCCESS---**:" + strCode);
				// The toast is shown on the main looper, so this thread can finish.
				showFailToast();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showFailToast();
		} catch (Exception e) {
			e.printStackTrace();
			showFailToast();
		}
	}

	private void showFailToast() {
		// A Handler bound to the main looper is created for each call. That lets the Toast be
		// shown from this background thread without a Looper of its own.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
