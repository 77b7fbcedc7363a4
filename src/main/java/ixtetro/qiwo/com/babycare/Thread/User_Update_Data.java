/*
 * Sends a user-settings update and reports success to a handler. The constructor builds the
 * request JSON: token and uid come from DeviceMessage, and the invite flag, app id and
 * baby-message flag come from the caller. run() passes that JSON to CommonM.Update_User_Message
 * and parses the reply. The handler is notified only when the reply's status.code equals 1213. Any
 * other code or JSON error is printed, and nothing reaches the handler.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 更改用户消息
 */
public class User_Update_Data implements Runnable {
    final String TAG = "User_Get_Data";
    /**
     * Receives only an empty message whose what is type, so the caller's handler must already know
     * what the update was.
     */
    Handler mHandler;
    /**  成功时发送给handler的消息类型  **/
    int type ;
    /** http请求参数 **/
    String StrJson;

    private final String TOKEN = "token";
    private final String UID = "uid";
    private final String INVITED = "is_invited";
    private final String APP_ID = "app_id";
    private final String ACCEPT_BABY_MSG = "accept_baby_msg";

    /**
     * Token and uid are read once, at construction. The uid is sent as a JSON string through
     * String.valueOf, not as a number.
     */
    public User_Update_Data(String is_invited,String app_id,String accept_baby_msg,Context mContext ,Handler handler , int type) {
        this.mHandler = handler;
        this.type = type;
        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(mContext));
            json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
            json.put(INVITED, is_invited);
            json.put(APP_ID, app_id);
            json.put(ACCEPT_BABY_MSG, accept_baby_msg);
            StrJson = json.toString();
            StrJson=json.toString();
            Log.d(TAG, "json==" + StrJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
			/*call CommonM 类  */
            JSONObject jObject = new JSONObject(
                    CommonM.Update_User_Message(StrJson));
            // If the reply lacks a "status" object or its "code", a JSONException jumps to the
            // catch, and no message is sent.
            int code = jObject.getJSONObject("status").getInt("code");
			/* 判断code处理状态 */
            if (code == 1213) {
                mHandler.sendEmptyMessage(type);
            } else {
                System.out.println("GetData"+"  code!=1212******************");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends "000" to a seconds timestamp string to get milliseconds. For example, "86400"
     * becomes 86400000 ms, one day past the epoch, which is formatted as yyyy-MM-dd in the default
     * time zone. A non-numeric string throws NumberFormatException.
     */
    private String initDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long longTime = Long.valueOf(time + "000");
        Date date = new Date(longTime);
        return sdf.format(date);
    }
}
