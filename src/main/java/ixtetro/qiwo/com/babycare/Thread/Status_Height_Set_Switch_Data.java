/*
 * Turns receipt of height notifications on or off for the current entity on the server, and
 * mirrors the result locally. The constructor sends the token, uid, entity id, data_type 5 and the
 * is_receive flag. Then run parses the reply with Gson into Bean. On status 200 it records the new
 * switch state in DeviceMessage under the same entity id. A non-200 code or an exception shows a
 * failure toast on the main thread.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.Bean;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Status_Height_Set_Switch_Data implements Runnable {
    Handler handler;
    String StrJson;
    Context mContext;
    String entity_id;
    int is_receive;

    public Status_Height_Set_Switch_Data(int is_receive, Context mContext, Handler handler) {
        this.handler = handler;
        this.mContext = mContext;
        this.is_receive = is_receive;
        String token = DeviceMessage.getInstance().getToken(mContext);
        // In this class uid is sent as an int, not the string form used by the status-list
        // queries.
        int uid = DeviceMessage.getInstance().getUid(mContext);
        // The entity id is kept in a field so the local switch state is saved under the same id
        // the request used. A non-numeric id fails in Integer.valueOf below, before any request.
        entity_id = DeviceMessage.getInstance().getEntity_Id(mContext);
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("uid", uid);
            json.put("entity_id", Integer.valueOf(entity_id));
            json.put("data_type", 5);
            json.put("is_receive", is_receive);
            StrJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            JSONObject jObject = new JSONObject(CommonM.Status_Set_Switch_Height_Data(StrJson));
            Gson gson = new Gson();
            Bean bean = gson.fromJson(jObject.toString(), Bean.class);
            // A reply with no status object ends the run silently: no local update and no toast.
            if (bean.getStatus() == null)
                return;
            int code = bean.getStatus().getCode();
            if (code == 200) {// 成功
                // The local flag is the inverse of is_receive: sending 1 stores false, and any
                // other value stores true. Anyone changing one side must keep this mapping in step
                // with whatever reads setHeightSwitch.
                if (is_receive == 1) {
                    DeviceMessage.getInstance().setHeightSwitch(entity_id, mContext, false);
                } else {
                    DeviceMessage.getInstance().setHeightSwitch(entity_id, mContext, true);
                }

            }else{
                // The failure toast is posted to the main thread.
                showFailToast();
            }
        } catch (Exception e) {
            // This catch covers both JSONException from parsing the reply and Gson or null-access
            // errors, so any failure ends in the same toast.
            e.printStackTrace();
            showFailToast();
        }
    }

    private void showFailToast() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
