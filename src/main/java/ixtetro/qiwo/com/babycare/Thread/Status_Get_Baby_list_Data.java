/*
 * Fetches the last seven days of one kind of status data for the current entity and caches it per
 * user. The constructor takes the token, uid and entity id from DeviceMessage and turns the window
 * into epoch seconds. Then run posts the query through CommonM. When the status code is 200, it
 * stores the reply (or "0" for no rows) in UserMessage and signals the Handler with what 10.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Status_Get_Baby_list_Data implements Runnable {
    Handler mHandler;
    String StrJson;
    int data_type;
    String token;
    String uid;
    Context mContext;

    public Status_Get_Baby_list_Data(int data_type, Handler handler, Context mContext) {
        mHandler = handler;
        this.data_type = data_type;
        this.mContext = mContext;
        token = DeviceMessage.getInstance().getToken(mContext);
        uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));
        // The window runs from now back exactly seven days: 7 × 24 × 3600 × 1000 = 604800000 ms
        // are subtracted from the current time in milliseconds.
        Date date2 = Calendar.getInstance().getTime();
        long str_time_now = date2.getTime();
        long long_seven_day_earlier = (date2.getTime() - 604800000);
        String time_now = "" + str_time_now;
        String seven_day_earlier = "" + long_seven_day_earlier;
        String str_now = new StringBuilder(time_now).toString();
        // Dropping the last three characters turns milliseconds into seconds. For example,
        // 1000000123456 becomes "1000000123". This relies on the value having more than three
        // digits, which any current epoch time has.
        str_now = str_now.substring(0, str_now.length() - 3);
        String str_seven_day_earlier = new StringBuilder(seven_day_earlier).toString();
        str_seven_day_earlier = str_seven_day_earlier.substring(0, str_seven_day_earlier.length() - 3);
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("uid", uid);
            // In this class the entity id, uid and both times are sent as strings, while data_type
            // is sent as a number.
            json.put("entity_id", DeviceMessage.getInstance().getEntity_Id(mContext));
            json.put("data_type", data_type);
            json.put("start_time", str_seven_day_earlier);
            json.put("end_time", str_now);
            StrJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            JSONObject jObject = new JSONObject(CommonM.Get_Status_Data(StrJson));

            // data_list is read before the status check. A reply without it throws JSONException,
            // which is caught below, so nothing is cached and no message reaches the handler, even
            // for a non-200 status.
            JSONObject objectData = jObject.getJSONObject("data_list");

            if (jObject.getJSONObject("status").getInt("code") == 200) {// 成功
                int total_rows = objectData.getInt("total_rows");
                // Zero rows are cached as the literal "0" rather than the reply, so a reader of
                // the cache can tell "no data" from a JSON body.
                if (total_rows == 0) {
                    UserMessage.getInstance().setBobyData(mContext, "0", uid);
                } else {
                    UserMessage.getInstance().setBobyData(mContext, jObject.toString(), uid);
                }
                Message message = new Message();
                // what 10 with arg1 set to data_type tells the handler that fresh data for that
                // type is now in UserMessage and can be read from there. It is sent only on status
                // 200.
                message.what = 10;
                message.arg1 = data_type;
                mHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private String initString(String str) {
        int str_s = Integer.valueOf(str);
        if (str_s == 65535) {
            return mContext.getString(R.string.status_text8);
        } else {
            return str;
        }
    }

    private String initAir(String str) {
        int str_s = Integer.valueOf(str);
        if (str_s == 255) {
            return mContext.getString(R.string.status_text8);
        } else {
            return str;
        }
    }

    private String initBaby(String str) {
        int str_s = Integer.valueOf(str);
        if (str_s == 3100) {
            return mContext.getString(R.string.status_text8);
        } else {
            return str;
        }
    }

    private String initTime(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String ss = str + "000";
        Long s = Long.valueOf(ss);
        Date date = new Date(s);
        return sdf.format(date);
    }

    private String initAddTime(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String ss = str + "000";
        Long s = Long.valueOf(ss) + 3600000;
        Date date = new Date(s);
        return sdf.format(date);
    }

    private String initDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String ss = str + "000";
        Long s = Long.valueOf(ss);
        Date date = new Date(s);
        return sdf.format(date);
    }
}
