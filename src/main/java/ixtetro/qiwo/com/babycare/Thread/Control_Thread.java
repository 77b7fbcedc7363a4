/*
 * Sends one control command for the stored user: the constructor packs uid (as a string), token,
 * the caller's command and a fixed type "172" into JSON, and run() posts it with CommonM.Control
 * and hands the reply to the handler.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Control_Thread implements Runnable {

    private String StrJson = "";
    private Handler handler;

    public Control_Thread(Handler handler, String command, Context mContext) {
        super();

        this.handler = handler;
        String token = DeviceMessage.getInstance().getToken(mContext);
        String uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));

        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("command", command);
            json.put("token", token);
            json.put("type", "172");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StrJson = json.toString();
    }

    @Override
    public void run() {
        Looper.prepare();
        Message mes = new Message();
        mes.obj = CommonM.Control(StrJson);
        // The receiver finds arg1 set to 1058 and the reply in obj, while what keeps its default
        // of 0.
        mes.arg1 = 1058;
        handler.sendMessage(mes);
        // The looper is quit before Looper.loop(), so the thread ends after the message is sent.
        Looper.myLooper().quit();
        Looper.loop();
    }

}
