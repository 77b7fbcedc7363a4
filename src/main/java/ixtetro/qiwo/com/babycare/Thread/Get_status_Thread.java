/*
 * Polls the air purifier status every 10 seconds on a worker thread and posts each reply to the
 * given Handler. The constructor builds the JSON request body once from the gid, the stored token
 * and uid, and a fixed type of "172". run then sends that same body on every pass for as long as
 * Activity_AirPurifier.whileState stays true. Each reply goes out as the message obj with arg1 set
 * to 423, so a shared handler can tell these messages apart.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_AirPurifier;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取空气净化机Get_status 状态的线程
 */
public class Get_status_Thread implements Runnable {
    private Handler handler;
    private String StrJson ;
    public Get_status_Thread(Handler handler,String Gid,Context mContext) {
        this.handler = handler;
        String token = DeviceMessage.getInstance().getToken(mContext);
        String uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));
            // 设置参数为json
            JSONObject jo=new JSONObject();
            try {
                jo.put("gid",Gid);
                jo.put("uid", uid);
                jo.put("token",token);
                jo.put("type","172");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StrJson=jo.toString();

    }

    public void run() {
        // The looper is quit after the while loop, so Looper.loop() returns and this thread
        // ends once polling stops.
        Looper.prepare();

        // The flag is checked only at the top of each pass, so after it turns false the thread can
        // still finish its current 10-second sleep before it stops.
        while (Activity_AirPurifier.whileState) {

            Message mess = new Message();
            mess.obj= CommonM.Get_status(StrJson);
            mess.arg1 = 423;
            handler.sendMessage(mess);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Looper.myLooper().quit();
        Looper.loop();
    }
}
