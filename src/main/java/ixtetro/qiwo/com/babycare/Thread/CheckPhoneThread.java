/*
 * Builds a request from the stored uid and token plus the device model, lowercased with every
 * space removed, once in the constructor, and on run() passes it to CommonM.Get_binding_type and
 * hands the result to the caller's handler as the obj of an otherwise blank message.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public/*检测手机是否已绑定*/ class CheckPhoneThread implements Runnable {
    private String StrJson = "";
    private Handler handler;


    public CheckPhoneThread(Context context, Handler handler) {
        this.handler = handler;
        JSONObject json = new JSONObject();
        try {
            json.put("uid", DeviceMessage.getInstance().getUid(context));
            json.put("token", DeviceMessage.getInstance().getToken(context));
            // Every space is removed, not just leading or trailing ones, so a model of "Model X 1"
            // is sent as "modelx1".
            json.put("model", Build.MODEL.toLowerCase().replace(" ", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after a JSONException, so the body then holds only the keys put before
        // the failure.
        StrJson = json.toString();
    }


    @Override
    public void run() {
        // The looper is prepared, quit and then looped, so run() returns and the thread ends
        // after posting.
        Looper.prepare();
        Message mess = new Message();
        mess.obj = CommonM.Get_binding_type(StrJson);
        handler.sendMessage(mess);
        Looper.myLooper().quit();
        Looper.loop();
    }

}
