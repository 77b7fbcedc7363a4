/*
 * Fetches one catid's vaccine list for a baby entity and hands it to a handler. Both constructors
 * build the same request: token, uid, entity_id, catid and content_switch 0. The longer
 * constructor also keeps a baby name, which is applied only on the client side. When run() gets a
 * reply with status code 200, the raw JSON is cached in UserMessage under entity_id, for catid 18
 * or 19. The list is then sent with what = type and arg1 = catid. Other replies produce no
 * message.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;
import ixtetro.qiwo.com.babycare.models.Bean;
import ixtetro.qiwo.com.babycare.models.MyVaccin;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: Vaccin_Get_List_Data
 * @Description: 获取疫苗
 * 
 */
public class Vaccin_Get_List_Data implements Runnable {
	/** 操作handler */
	Handler handler;
	/** activity运行上下文 */
	Context mContext;
	/** 知识列表数据类型 */
	int catid = -1;
	/** 给handler的类型 */
	int type = -1;
	/**
	 * StrJson is fixed at construction, and entity_id is also the key for the UserMessage cache in
	 * run().
	 */
	String StrJson, entity_id;
	// 接种记录的宝宝名
	String name = null;

	/**
	 * Leaves name null, so run() does not touch the babyName of any item. The uid is put as a JSON
	 * number here.
	 */
	public Vaccin_Get_List_Data(String entity_id, int catid, Context mContext,
			Handler handler, int type) {
		this.handler = handler;
		this.mContext = mContext;
		this.catid = catid;
		this.type = type;
		this.entity_id = entity_id;

		String token;
		int uid;
		token = DeviceMessage.getInstance().getToken(mContext);
		uid = DeviceMessage.getInstance().getUid(mContext);
		// 拼接为json
		try {
			JSONObject json = new JSONObject();
			json.put("token", token);
			json.put("uid", uid);
			json.put("entity_id", entity_id);
			json.put("catid", catid);
			json.put("content_switch", 0);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name is not part of the request. run() writes it onto every returned vaccine item so
	 * records can be told apart by baby.
	 */
	public Vaccin_Get_List_Data(String name, String entity_id, int catid,
			Context mContext, Handler handler, int type) {
		this.handler = handler;
		this.mContext = mContext;
		this.catid = catid;
		this.type = type;
		this.entity_id = entity_id;
		this.name = name;

		String token;
		int uid;
		token = DeviceMessage.getInstance().getToken(mContext);
		uid = DeviceMessage.getInstance().getUid(mContext);
		// 拼接为json
		try {
			JSONObject json = new JSONObject();
			json.put("token", token);
			json.put("uid", uid);
			json.put("entity_id", entity_id);
			json.put("catid", catid);
			json.put("content_switch", 0);
			StrJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			String sStrHttp = CommonM.Get_Vaccin_List_Data(StrJson);
			JSONObject jObject = new JSONObject(sStrHttp);

			// --------------------------------------------------------------------json数据解析
			Gson gson = new Gson();
			// Parsing into a JSONObject first means a reply that is not a JSON object throws
			// JSONException before Gson runs.
			Bean bean = gson.fromJson(jObject.toString(), Bean.class);
			// The null check stops a reply with no status from being read. Any code other than 200
			// ends run() silently.
			if (bean.getStatus() != null && bean.getStatus().getCode() == 200) {
				// Only catid 18 and 19 are cached, each through its own UserMessage setter. Other
				// catids still get their list delivered below.
				if (catid == 18) {
					UserMessage.getInstance().setVaccineData(mContext,
							jObject.toString(), entity_id);
				} else if (catid == 19) {
					UserMessage.getInstance().setVaccinePhysicalData(
							mContext, jObject.toString(), entity_id);
				}

				if (name != null) {
					for (int j = 0; j < bean.getVaccine_list().size(); j++) {
						bean.getVaccine_list().get(j).setBabyName(name);
					}
				}
				// Holds the same MyVaccin objects that were just renamed, so the handler sees the
				// babyName set.
				List<MyVaccin> list = bean.getVaccine_list();
				// 异步返回数据
				Message message = new Message();
				message.obj = list;
				// arg1 repeats catid so one handler can tell a catid 18 list from a catid 19 list.
				message.arg1 = catid;
				message.what = type;
				handler.sendMessage(message);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
