/*
 * Creates a baby entity: the constructor gathers the profile fields, avatar and flag together with
 * the stored token and uid into one JSON body, and run() posts it with CommonM.Add_Bady_Data and
 * reads status.code from the reply. Only code 16001 counts as success; the new entity's id is then
 * sent to the handler as obj, with what set to the caller's type. Every other outcome sends an
 * empty message with what -1, and a non-success status code also shows a toast on the main thread.
 * The caller's type must not be -1, or success and failure would look the same to the handler.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public/*添加宝宝*/ class Event_Baby_Add_Data implements Runnable {
    private final String TOKEN = "token";
    private final String UID = "uid";
    private final String ENTITY_RELATION = "entity_relation";
    private final String BIRTHDAY = "birthday";
    private final String GENDER = "gender";
    private final String NAME = "name";
    private final String BLOOD = "blood_type";
    private final String BIRTH_TIME = "birth_time";
    private final String FLAG = "flag";
    Context mContext;
    Handler handler;
    int type;
    String StrJson;

    public Event_Baby_Add_Data(String blood, String birth_time, String name,
                               String birthday, String entity_relation, int gender,
                               Context mContext, Handler handler, int type, String avatar, int flag) {
        this.mContext = mContext;
        this.handler = handler;
        this.type = type;

        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(mContext));
            json.put(UID,
                    String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
            json.put(ENTITY_RELATION, entity_relation);
            json.put(BIRTHDAY, birthday);
            // gender goes in as a JSON number, while uid is sent as a string.
            json.put(GENDER, gender);
            json.put(NAME, name);
            json.put(BLOOD, blood);
            json.put(BIRTH_TIME, birth_time);
            json.put("avatar", avatar);
            json.put(FLAG, flag);
            // On a JSONException StrJson stays null and run() sends that on to the request.
            StrJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        try {
            JSONObject jObject = new JSONObject(CommonM.Add_Bady_Data(StrJson));
            LogUtils.d("baby", "create baby response:" + jObject.toString());
            JSONObject objStatus = jObject.getJSONObject("status");
            int strCode = objStatus.getInt("code");
            // Success is keyed on 16001 alone, so a reply with code 200 takes the failure branch.
            if (strCode == 16001) {
                JSONObject objectEntity = jObject.getJSONObject("entity");
                String entity_id = objectEntity.getString("id");
                String baby_name = objectEntity.getString("name");
                String gender = objectEntity.getString("gender");
                // Any missing field throws, which is caught below, and then -1 is sent.
                String birthday = objectEntity.getString("birthday");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("entity_id", entity_id);
                map.put("baby_name", baby_name);
                map.put("gender", gender);
                map.put("birthday", birthday);

                Message message = new Message();
                message.what = type;
                // The id is passed on as the string read from the reply, for example "42", so a
                // handler needing a number must parse it.
                message.obj = entity_id;
                handler.sendMessage(message);
            } else {
                // This -1 and the one in the catch are the same signal, so the handler cannot tell
                // a rejected request from an unparseable reply.
                handler.sendEmptyMessage(-1);
                // The toast is posted to the main thread, so this worker needs no running looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.save_no_success), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached when the reply is not JSON or lacks status, code or any of the four entity
            // fields.
            handler.sendEmptyMessage(-1);
        }
        Looper.myLooper().quit();
    }
}
