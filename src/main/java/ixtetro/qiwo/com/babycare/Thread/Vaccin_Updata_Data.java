/*
 * Posts one vaccine's id, status and time for the baby entity stored in DeviceMessage, then
 * reports the outcome with fixed what codes. A status code of 200 sends an empty 251. Any other
 * code sends 250. The four-argument constructor makes that 250 message carry the position in arg1,
 * the vaccine status in arg2 and the vaccine object in obj. The three-argument constructor sends a
 * bare 250. If the request or its parsing throws before a reply object exists, the full 250
 * message is sent whichever constructor was used.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.Bean;
import ixtetro.qiwo.com.babycare.models.MyVaccin;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Vaccin_Updata_Data implements Runnable {
	/** 操作handler */
	Handler handler;
	/** activity运行上下文 */
	Context mContext;
	/** http请求参数与宝宝id */
	String StrJson, entity_id;

	/** 需要更改的疫苗对象 */
	MyVaccin myVaccin;
	/**
	 * The value -1 marks the three-argument constructor, and run() checks it to pick the failure
	 * message form.
	 */
	int position = -1;

	/**
	 * 自带position时，失败消息中携带position与疫苗状态
	 * 
	 * @param myVaccin
	 * @param mContext
	 * @param handler
	 * @param position
	 */
	public Vaccin_Updata_Data(MyVaccin myVaccin, Context mContext,
			Handler handler, int position) {
		// entity_id comes from DeviceMessage, not from myVaccin. The request fields are copied
		// into StrJson now, but arg2 in a failure message reads myVaccin's status again when run()
		// executes.
		this.handler = handler;
		this.mContext = mContext;
		this.myVaccin = myVaccin;
		this.position = position;

		String token;
		int uid;
		// 获取token
		token = DeviceMessage.getInstance().getToken(mContext);
		// 获取Uid
		uid = DeviceMessage.getInstance().getUid(mContext);
		// 获取宝宝Eid
		entity_id = DeviceMessage.getInstance().getEntity_Id(mContext);

		// 拼接为json
		try {
			JSONObject json = new JSONObject();
			json.put("token", token);
			json.put("uid", uid);
			json.put("entity_id", entity_id);
			json.put("vaccine_id", myVaccin.getId());
			json.put("vaccine_status", myVaccin.getVaccine_status());
			json.put("vaccine_time", myVaccin.getVaccine_time());
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Leaves position at -1, so a non-200 reply produces an empty 250 message.
	 */
	public Vaccin_Updata_Data(MyVaccin myVaccin, Context mContext,
			Handler handler) {
		this.handler = handler;
		this.mContext = mContext;
		this.myVaccin = myVaccin;

		String token;
		int uid;
		// 获取token
		token = DeviceMessage.getInstance().getToken(mContext);
		// 获取Uid
		uid = DeviceMessage.getInstance().getUid(mContext);
		// 获取宝宝Eid
		entity_id = DeviceMessage.getInstance().getEntity_Id(mContext);

		// 拼接为json
		try {
			JSONObject json = new JSONObject();
			json.put("token", token);
			json.put("uid", uid);
			json.put("entity_id", entity_id);
			json.put("vaccine_id", myVaccin.getId());
			json.put("vaccine_status", myVaccin.getVaccine_status());
			json.put("vaccine_time", myVaccin.getVaccine_time());
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		// Starts null so the catch block can tell whether the failure happened before any reply
		// was parsed.
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(CommonM.Updata_Vaccin_Data(StrJson));

			// --------------------------------------------------------------------json数据解析
			Gson gson = new Gson();
			Bean bean = gson.fromJson(jObject.toString(), Bean.class);
			// A reply with no status throws NullPointerException here. jObject is already set at
			// that point, so the catch sends nothing.
			if (bean.getStatus().getCode() == 200) {
				handler.sendEmptyMessage(251);
			} else {
				// For example, position 3 with status 1 and a non-200 reply gives what 250, arg1 3
				// and arg2 1.
				if (position == -1) {
					handler.sendEmptyMessage(250);
				} else {
					Message message = new Message();
					message.arg1 = position;
					message.arg2 = myVaccin.getVaccine_status();
					message.what = 250;
					message.obj = myVaccin;
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			// Only failures before jObject is assigned get a failure message. Later exceptions,
			// such as a missing status, are just printed.
			if (jObject == null) {
				Message message = new Message();
				// Without the four-argument constructor, this arg1 is -1.
				message.arg1 = position;
				message.arg2 = myVaccin.getVaccine_status();
				message.what = 250;
				message.obj = myVaccin;
				handler.sendMessage(message);
			}
			e.printStackTrace();
		}
	}
}
