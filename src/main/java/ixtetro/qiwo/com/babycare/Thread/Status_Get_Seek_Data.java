/*
 * Requests the configured range for one indicator of the current entity and reports the outcome to
 * a Handler. The constructor builds the query from the stored token, uid and entity id plus
 * data_type. Then run posts it through CommonM. On status 200 it prints the returned max_value and
 * min_value and sends message 54. Otherwise it sends 55 with a translated type code.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Status_Get_Seek_Data implements Runnable {
	Handler mHandler;
	String StrJson;
	int data_type = 0;
	final String SET_DEVICE_URL = "https://test.service.example/config/v1/analytic/get_entity_indicator";
	HttpParams httpParams;
	List<NameValuePair> p;
	public Status_Get_Seek_Data(int data_type, Handler handler,Context mContext) {
		mHandler = handler;
		this.data_type = data_type;
		try {
			JSONObject json = new JSONObject();
			json.put("token", DeviceMessage.getInstance().getToken(mContext));
			json.put("uid", String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
			json.put("entity_id", DeviceMessage.getInstance().getEntity_Id(mContext));
			json.put("data_type", data_type);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		try {
			// data_type is remapped to a different numbering for the failure message. For example,
			// 7 becomes 1, 1 becomes 6 and 6 becomes 2. Any value not listed keeps strType at 0.
			int strType = 0;
			if (data_type==7) {//心跳
				strType = 1;
			} else if (data_type==2) {//湿度
				strType = 7;
			}else if (data_type==3) {//空气
				strType = 5;
			}else if (data_type==4) {//体重
				strType = 4;
			}else if (data_type==5) {//身高
				strType = 3;
			}else if (data_type==6) {//血氧
				strType = 2;
			}else if (data_type==1) {//室温
				strType = 6;
			}
			JSONObject jObject = new JSONObject(CommonM.Get_Status_Seek_Data(StrJson));
			// The max and min values are only printed, and message 54 carries no data. A JSON
			// parse failure sends neither 54 nor 55.
			if (jObject.getJSONObject("status").getInt("code") == 200) {// 成功
				JSONObject jObjectValue = jObject.getJSONObject("config_data");
				String max_value = jObjectValue.getString("max_value");
				String min_value = jObjectValue.getString("min_value");
				System.out.println("max_value:--"+max_value);
				System.out.println("min_value:--"+min_value);
				mHandler.sendEmptyMessage(54);
			}else{
				// Only this failure path uses strType. The handler receives it in arg1, not the
				// original data_type.
				Message message = new Message();
				message.what = 55;
				message.arg1 = strType;
				mHandler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
