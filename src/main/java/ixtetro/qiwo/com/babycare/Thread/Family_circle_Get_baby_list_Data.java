/*
 * Fetches the list of babies the current user follows on a background thread and reports it to the
 * caller's Handler. The constructor builds a JSON request body from the uid and token held by
 * DeviceMessage. run() posts that body through CommonM, checks the status code and copies each
 * entity into a string map. It also saves the first entity's id to the "i_baby" preferences.
 * Results go back as message 151 with a list (code 200) or with null (code 1400), and as 152 on
 * any other code or on a JSON error.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取关注宝宝列表 */
public class Family_circle_Get_baby_list_Data implements Runnable {
	private static final String Tag = "Family_circle_Get_baby_list_Data";
	/**
	 * Request body. It stays null if building the JSON fails, because the assignment is inside the
	 * try.
	 */
	private String StrJson;
	private Handler handler;
	private Context context;

	public Family_circle_Get_baby_list_Data(Context context, Handler handler) {
		Log.i("Tag", "Family_circle_Get_baby_list_Data");
		this.handler = handler;
		this.context = context;
		JSONObject Json = new JSONObject();
		try {
			// The uid is sent as a string, not as a number.
			Json.put("uid", String.valueOf(DeviceMessage.getInstance()
					.getUid(context)));
			Json.put("token", DeviceMessage.getInstance().getToken(context));
			StrJson = Json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Prepares a looper on this worker thread; it is quit again at the end of run().
		Looper.prepare();
		try {
			String response = CommonM.Family_circle_Get_Babtlist_Relation(StrJson);

			Log.d("IxteTro_List","get response:"+response);
			// A missing "status" object or "code" field throws JSONException, which is reported
			// below as message 152.
			JSONObject jObject = new JSONObject(response);
			JSONObject objectStatus = jObject.getJSONObject("status");
			int strCode = objectStatus.getInt("code");
			if (strCode == 200) {
				JSONArray ArrayData = jObject.getJSONArray("entities");
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				// An empty array still leads to message 151, carrying an empty list rather than
				// null.
				if(ArrayData!=null&&ArrayData.length()>0){
					for (int i = 0; i < ArrayData.length(); i++) {
						String uid = ArrayData.getJSONObject(i).getString(
								"uid");
						String entity_id = ArrayData.getJSONObject(i).getString(
								"id");
						String name = ArrayData.getJSONObject(i).getString(
								"name");
						String birthday = ArrayData.getJSONObject(i).getString(
								"birthday");
						String gender = ArrayData.getJSONObject(i).getString(
								"gender");
						String created_at = ArrayData.getJSONObject(i).getString(
								"created_at");
						String relation = ArrayData.getJSONObject(i).getString(
								"relation");

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("entity_id", entity_id);
						map.put("uid", uid);
						map.put("name", name);
						map.put("birthday", birthday);
						map.put("gender", gender);
						map.put("created_at", created_at);
						map.put("relation", relation);

						list.add(map);
                        // Only the first entity's id is saved, so the stored id depends on the
                        // server's ordering. commit() writes synchronously on this worker thread
                        // before the message is sent.
                        if(i==0){
                            SharedPreferences sh = context.getSharedPreferences("i_baby", 0);
                            SharedPreferences.Editor ed = sh.edit();
                            ed.putString("i_baby_id", entity_id);
                            ed.commit();
                        }
					}
				}

				Message message = new Message();
				message.what = 151;
				message.obj = list;
				handler.sendMessage(message);
			}else if(strCode==1400){
				Message message = new Message();
				message.what = 151;
				message.obj = null;
				handler.sendMessage(message);
			} else {
				System.out.println("GetData  code!=200******************");
				handler.sendEmptyMessage(152);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(152);
		}
		// Looper.loop() blocks until the looper is quit, so it is quit first and this thread
		// ends after the message is sent.
		Looper.myLooper().quit();
		Looper.loop();
	}

}
