/*
 * Fetches the current user's invitation and message settings and passes them to a handler. The
 * constructor builds a JSON body of token and uid. run posts it through CommonM and, on code 1212,
 * reads three fields from the user object nested inside status. It sends them as a HashMap under
 * the message type the caller chose.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class User_Get_Data implements Runnable
{
    Handler mHandler;
    private final String TOKEN = "token";
    private final String UID = "uid";
    final String TAG = "User_Get_Data";
    int type;
    String StrJson;

    public User_Get_Data(Context context, Handler handler, int status)
    {
        mHandler = handler;
        type = status;

        try
        {
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(context));
            json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(context)));
            StrJson = json.toString();
            StrJson = json.toString();
            Log.d(TAG, "json built");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        JSONObject jObject;
        Message message;
        try
        {
            String resultStrJson = CommonM.Get_User_Message(StrJson);
            jObject = new JSONObject(resultStrJson);

            JSONObject objectStatus = jObject.getJSONObject("status");
            int code = objectStatus.getInt("code");
            // Success here is 1212, not 200. Other codes are only printed, and the handler gets
            // nothing.
            if (code == 1212)//成功
            {
                // The user object sits inside status, not at the top level of the reply.
                JSONObject userStatus = objectStatus.getJSONObject("user");

                // getString returns every value as text, so the map holds only strings. A missing
                // key throws and ends in the catch, which sends no message.
                String is_invited = userStatus.getString("is_invited");//是否短信邀请
                String app_id = userStatus.getString("app_id");//是否APP邀请
                String accept_baby_msg = userStatus.getString("accept_baby_msg");//是否接收消息

                HashMap<String, String> map = new HashMap<>();
                map.put("is_invited", is_invited);
                map.put("app_id", app_id);
                map.put("accept_baby_msg", accept_baby_msg);

                message = new Message();
                message.what = type;
                message.obj = map;
                mHandler.sendMessage(message);
            } else
            {
                System.out.println("GetData  code!=1212******************");
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    //将时间戳转化为年月格式
    private String initDate(String strTime)
    {
        // Appends "000" to a timestamp in seconds to get milliseconds, then formats it as
        // year-month-day in the default time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long times = Long.valueOf(strTime + "000");
        Date date = new Date(times);
        return sdf.format(date);
    }

}
