/*
 * Sends one relation and entity id pair to CommonM.Family_Change_Relation_Thread, parses the reply
 * and reports the outcome to the handler as an empty message whose what is chosen from
 * status.code. The whole body is built in the constructor, so run() only performs the request and
 * the branching. The caller supplies the relation and entity id, while token and uid come from
 * DeviceMessage.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public/*创建关系*/ class Creat_Relation_Baby_Data implements Runnable {
    Context mContext;
    private static final String TOKEN = "token";
    private static final String UID = "uid";
    private static final String ENTITY_ID = "entity_id";
    private static final String ENTITY_RELATION = "relation";
    Handler handler;
    String StrJson;

    public Creat_Relation_Baby_Data(String entity_relation, String entity_id, Context mContext, Handler handler) {

        this.mContext = mContext;
        this.handler = handler;

        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(mContext));
            json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(mContext)));

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put(ENTITY_RELATION, entity_relation);
            jsonItem.put(ENTITY_ID, entity_id);
            jsonArray.put(jsonItem);
            // The body has the shape {token, uid, data:[{relation, entity_id}]}, with exactly one
            // item in the array.
            json.put("data", jsonArray);

            // StrJson is set only when every put succeeds; after a JSONException it stays null.
            StrJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        try {
            JSONObject jObject = new JSONObject(CommonM.Family_Change_Relation_Thread(StrJson));
            LogUtils.d("baby", "get relation response:" + jObject.toString());
            JSONObject objStatus = jObject.getJSONObject("status");
            int strCode = objStatus.getInt("code");
            // Code 200 maps to what 153, 16001 is passed through unchanged, and any other code,
            // say 500, becomes 154.
            if (strCode == 200) {
                handler.sendEmptyMessage(153);
            } else if (strCode == 16001) {
                handler.sendEmptyMessage(16001);
            } else {
                handler.sendEmptyMessage(154);
            }
        } catch (JSONException e) {
            // A reply that is not JSON or lacks status.code sends no message at all, so the
            // handler hears nothing in that case.
            e.printStackTrace();
        }
        Looper.myLooper().quit();
        Looper.loop();
    }

}
