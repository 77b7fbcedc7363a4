/*
 * Fetches the vaccination reminder records for the current entity and sends them to the Handler as
 * a list of string maps, with the caller's type as what. The constructor builds the JSON body from
 * DeviceMessage's uid, token and entity id. run() posts the body via CommonM and copies eleven
 * fields of each record into a HashMap. No message is sent when the code is not 200, the list is
 * empty, or any JSON step fails, so in those cases the caller gets no reply.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取疫苗提醒记录
 * 
 */

public class Get_Vaccination_Date implements Runnable {

	Handler handler;
	String StrJson;
	int hand_type;

	public Get_Vaccination_Date(Handler handler, int type, Context context) {
		this.handler = handler;
		this.hand_type = type;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", String.valueOf(DeviceMessage.getInstance()
					.getUid(context)));
			json.put("token", DeviceMessage.getInstance().getToken(context));
			json.put("entity_id", DeviceMessage.getInstance()
					.getEntity_Id(context));
			// If a put fails, StrJson stays null, because the assignment is inside the try.
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			JSONObject jObject = new JSONObject(
					CommonM.Get_Vaccine_Remind_Data(StrJson));

			JSONObject objectStatus = jObject.getJSONObject("status");
			int strCode = objectStatus.getInt("code");
			if (strCode == 200) {
				// A missing "vaccine_list" key throws JSONException and ends run() without a
				// message.
				JSONArray jsonArray = jObject.getJSONArray("vaccine_list");
				if (jsonArray != null && jsonArray.length() != 0) {

					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < jsonArray.length(); i++) {
						// getString throws if any of these keys is missing, which drops the whole
						// list, not just this record.
						String id = jsonArray.getJSONObject(i).getString("id");
						String uid = jsonArray.getJSONObject(i).getString(
								"uid");
						String entity_id = jsonArray.getJSONObject(i).getString("entity_id");
						String birthday = jsonArray.getJSONObject(i).getString("birthday");
						String vaccine_name = jsonArray.getJSONObject(i).getString("vaccine_name");
						String vaccination_time = jsonArray.getJSONObject(i).getString("vaccination_time");
						String assistant_type = jsonArray.getJSONObject(i).getString("assistant_type");
						String vaccine_status = jsonArray.getJSONObject(i).getString("vaccine_status");
						String disease_prevention = jsonArray.getJSONObject(i).getString("disease_prevention");
						String precautions = jsonArray.getJSONObject(i).getString("precautions");
						String nurse = jsonArray.getJSONObject(i).getString("nurse");

						HashMap<String, String> map = new HashMap<String, String>();
						// The map keys match the server's field names, so consumers read values
						// under the same names.
						map.put("id", id);
						map.put("uid", uid);
						map.put("entity_id", entity_id);
						map.put("birthday", birthday);
						map.put("vaccine_name", vaccine_name);
						map.put("vaccination_time", vaccination_time);
						map.put("assistant_type", assistant_type);
						map.put("vaccine_status", vaccine_status);
						map.put("disease_prevention", disease_prevention);
						map.put("precautions", precautions);
						map.put("nurse", nurse);
						list.add(map);
					}
					
					Message message = new Message();
					message.what = hand_type;
					message.obj = list;
					handler.sendMessage(message);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
