/*
 * Loads the family member list, caches the full response for the entity captured at construction,
 * and passes only the members of the current entity to a Handler. The constructor builds the
 * token, uid and entity id request. run calls CommonM.Family_circle_Get_deal_apply_uid and filters
 * the user array. The handler gets 5 with the filtered list, or 6 for an empty array, a non-200
 * code or a JSON failure.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Family_Get_Name_List_Data_uid implements Runnable {
	private static final String Tag = "Family_Get_Name_List_Data";
	
	private static final String PARAMETOKEN = "token";
	private static final String PARAMEUID = "uid";
	private static final String PARAMEENTITY_ID = "entity_id";
	
	Context mContext;
	HttpParams httpParams;
	JSONObject jsonObject;
	List<NameValuePair> params;
	Handler mHandler;
	String StrJson;
	/**
	 * Entity id read in the constructor. It keys the cached response, while the filter in run
	 * reads the entity id again from DeviceMessage.
	 */
	String entity_id;

	public Family_Get_Name_List_Data_uid(Context context,Handler handler) {
		mHandler=handler;
		mContext=context;
		String token = DeviceMessage.getInstance().getToken(mContext);
		String uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));
		 entity_id = DeviceMessage.getInstance().getEntity_Id(mContext);
		
		try {
			JSONObject json = new JSONObject();
			json.put(PARAMETOKEN, token);
			json.put(PARAMEUID, uid);
			json.put(PARAMEENTITY_ID, entity_id);
			StrJson = json.toString();
			// keep the token out of the log
			json.remove(PARAMETOKEN);
			Log.d(Tag, "json==" + json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	@Override
	public void run() {
		try {
			JSONObject jObject = new JSONObject(CommonM.Family_circle_Get_deal_apply_uid(StrJson));
			JSONObject objectStatus = jObject.getJSONObject("status");
			int code = objectStatus.getInt("code");
			if(code == 200){
				JSONArray ArrayData = jObject.getJSONArray("user");
				if (ArrayData != null && ArrayData.length() > 0) {
					
					// The whole response is cached before filtering, so the cache keeps members of
					// every entity even though the list sent on holds only the matching ones.
					UserMessage.getInstance().setBabyRelationData(mContext, jObject.toString(), this.entity_id);
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < ArrayData.length(); i++) {
						
						String entity_id = ArrayData.getJSONObject(i).getString("entity_id");
						
						// Only elements whose entity_id matches are converted. The other elements
						// need only an entity_id key, but a matching element missing any other key
						// ends the run in the catch with 6.
						if(entity_id.equals(DeviceMessage.getInstance().getEntity_Id(mContext))){
							
						String id = ArrayData.getJSONObject(i).getString("id");
						String uid = ArrayData.getJSONObject(i).getString("uid");
						String num_phone = ArrayData.getJSONObject(i).getString("num_phone");
						String into_time = ArrayData.getJSONObject(i).getString("into_time");
						String entity_relation = ArrayData.getJSONObject(i).getString("entity_relation");
						String admin = ArrayData.getJSONObject(i).getString("admin");

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("uid", uid);
						map.put("entity_id", entity_id);
						
						 map.put("num_phone", num_phone);
						 map.put("into_time", into_time);
						 map.put("entity_relation", entity_relation);
						 map.put("admin", admin);

						list.add(map);
						}
					}
					// If no element matches, an empty list is still sent as 5 rather than 6.
					Message message = new Message();

					message.what = 5;
					message.obj = list;
					mHandler.sendMessage(message);

				} else {
					mHandler.sendEmptyMessage(6);

				}
			}else {
				System.out.println("Family_Get_Name_List_Data----GetData  code!=200******************");
				mHandler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(6);
		}

	}
	
	
}
