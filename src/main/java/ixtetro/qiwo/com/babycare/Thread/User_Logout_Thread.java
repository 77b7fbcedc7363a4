/*
 * Tells the server that the current user is logging out and hands the server's reply to a handler.
 * The constructor builds a JSON body that holds only the uid. run waits one second, posts the body
 * through CommonM and sends the result as the message obj, with the caller's type in arg1.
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

/**
 * 退出登录
 */
public class User_Logout_Thread implements Runnable
{
    private String StrJson;
    private Handler handler;
    private int type;
    private static final String Tag="User_Logout_Thread";

    public User_Logout_Thread(Context context, int strHandlerType, Handler handler)
    {
        Log.i("Tag`",Tag);
        type=strHandlerType;
        this.handler = handler;
        context.getSharedPreferences("b_user",
                Context.MODE_PRIVATE);
        int uid = DeviceMessage.getInstance().getUid(context);
        try
        {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            StrJson = json.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        try
        {
            // An interrupt cuts the pause short and is only printed; the request still runs
            // afterwards.
            Thread.sleep(1000);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // The looper is quit before Looper.loop(), so this thread ends after the message is sent.
        Looper.prepare();
        Message mess = new Message();
        mess.arg1 = type;
        // what stays 0, so the handler tells this reply apart only by arg1.
        mess.obj = CommonM.User_Logout_Thread(StrJson);
        handler.sendMessage(mess);
        Looper.myLooper().quit();
        Looper.loop();
    }
}
