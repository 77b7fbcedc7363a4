package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the family member list for the current entity. The handler gets 5 with the list, or 6 when
 * the list is empty, the code is not 200 or the response cannot be read.
 */
public class Family_Get_Name_List_Data implements Runnable {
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

	public Family_Get_Name_List_Data(Context context,Handler handler) {
		mHandler=handler;
		mContext=context;
		String token = DeviceMessage.getInstance().getToken(mContext);
		String uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));
		String entity_id = DeviceMessage.getInstance().getEntity_Id(mContext);
		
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
			JSONObject jObject = new JSONObject(CommonM.Family_circle_Get_deal_apply_Thread(StrJson));
			JSONObject objectStatus = jObject.getJSONObject("status");
			int code = objectStatus.getInt("code");
			if(code == 200){
				JSONArray ArrayData = jObject.getJSONArray("user");
				// getJSONArray throws on a missing "user" key rather than returning null, so that
				// case lands in the catch.
				if (ArrayData != null && ArrayData.length() > 0) {

					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < ArrayData.length(); i++) {

						// Every key read here must be present in each element, or the whole load
						// is abandoned and 6 is sent. Unlike the uid variant, no "uid" is put in
						// the map.
						String id = ArrayData.getJSONObject(i).getString("id");
						String entity_id = ArrayData.getJSONObject(i).getString("entity_id");
						
						String num_phone = ArrayData.getJSONObject(i).getString("num_phone");
						String into_time = ArrayData.getJSONObject(i).getString("into_time");
						String entity_relation = ArrayData.getJSONObject(i).getString("entity_relation");
						String admin = ArrayData.getJSONObject(i).getString("admin");

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("entity_id", entity_id);
						
						 map.put("num_phone", num_phone);
						 map.put("into_time", into_time);
						 map.put("entity_relation", entity_relation);
						 map.put("admin", admin);

						list.add(map);
					}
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
