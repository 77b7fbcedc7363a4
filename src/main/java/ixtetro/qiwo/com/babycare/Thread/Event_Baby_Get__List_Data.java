/*
 * Fetches the remind list for the stored current entity: the constructor builds a token, uid and
 * entity_id request, and run() passes it to CommonM.GetRemind_List_Data and sends the raw result
 * to the handler with what set to 2 and arg1 set to the caller's type.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Event_Baby_Get__List_Data implements Runnable {
    final String TAG = "Event_Baby_Get__List_Data";
    Handler mHandler;
    String StrInputJson;
    JSONObject jsonObject;
    int type;
    private final String TOKEN = "token";
    private final String UID = "uid";
    private final String ENTITY_ID = "entity_id";

    public Event_Baby_Get__List_Data(Context mContext, Handler handler, int mtype) {
        mHandler = handler;
        try {
            // type is assigned inside the try but before any put, so it is kept even when building
            // the JSON fails.
            type = mtype;
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(mContext));
            json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
            json.put(ENTITY_ID, DeviceMessage.getInstance().getEntity_Id(mContext));
            StrInputJson = json.toString();
            Log.d(TAG, "inputjson==" + StrInputJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {
        System.out.println("提醒-----------------");
        Looper.prepare();
        Message mes = new Message();
        mes.arg1 = type;
        mes.what = 2;
        mes.obj = CommonM.GetRemind_List_Data(StrInputJson);
        // The call's result must be non-null, since toString() runs on it before sending, and a
        // null would end run() without any message reaching the handler.
        Log.d(TAG, "response==" + mes.obj.toString());
        mHandler.sendMessage(mes);
        // The loop is told to quit first, so it returns at once and the thread can end.
        Looper.myLooper().quit();
        Looper.loop();
    }
}
