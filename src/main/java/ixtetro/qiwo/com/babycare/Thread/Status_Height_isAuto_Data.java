/*
 * Asks the server whether the current device's height reading has been auto-calibrated and saves
 * the answer as a local height switch for that entity. The constructor reads token, uid and entity
 * id from DeviceMessage and builds the request body once. run, meant for a worker thread, posts
 * the body through CommonM, maps the reply into HeightStatus with Gson, stores the switch and then
 * notifies the handler.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.HeightStatus;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取身高自动校正类
 */
public class Status_Height_isAuto_Data implements Runnable
{
    String StrJson;
    Handler handler;
    int handlerTpry;
    Context mContext;
    String entity_id;

    public Status_Height_isAuto_Data(Context context, int strHandlerType, Handler handler)
    {
        this.handler = handler;
        this.mContext = context;
        handlerTpry = strHandlerType;
        String token = DeviceMessage.getInstance().getToken(context);
        int uid = DeviceMessage.getInstance().getUid(context);
        entity_id = DeviceMessage.getInstance().getEntity_Id(context);

        try
        {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("uid", uid);
            // Integer.valueOf sends the entity id as a JSON number, so the stored id string must
            // hold only digits.
            json.put("entity_id", Integer.valueOf(entity_id));
            json.put("data_type", 5);
            StrJson = json.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        JSONObject jObject;
        try
        {
            String resultStr = CommonM.Status_Height_isAuto_Data(StrJson);
            jObject = new JSONObject(resultStr);
            Gson gson = new Gson();
            HeightStatus bean = gson.fromJson(jObject.toString(), HeightStatus.class);
            // Only a reply whose status is present with code 200 updates the switch and sends the
            // message. Other codes, and any exception caught below, leave the stored switch as it
            // was and send nothing.
            if (bean.getStatus() != null&&bean.getStatus().getCode()==200){
                boolean mySwitch = bean.isData();
                //true就是已校对过了
                DeviceMessage.getInstance().setHeightSwitch(entity_id, mContext, !mySwitch);
                // The message's what is the type given to the constructor, so the caller chooses
                // which case its handler runs.
                handler.sendEmptyMessage(handlerTpry);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
