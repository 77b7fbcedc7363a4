/*
 * Fetches the latest readings for the current entity and hands them to the UI as a list of string
 * maps. The constructor builds a request from the token, uid and entity id, with send_command set
 * to 1. run posts it through CommonM and turns each element of the reply's data array into a map
 * with type, date, value and level keys. It sends the list as message 60; an empty array or a JSON
 * error sends 61 instead.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时更新数据类
 */
public class Status_Update_Data implements Runnable
{
    String StrJson;
    Handler mHandler;
    String token;
    String uid;
    Context mContext;

    public Status_Update_Data(Handler handler, Context context)
    {
        mHandler = handler;
        mContext = context;
        token = DeviceMessage.getInstance().getToken(context);
        uid = String.valueOf(DeviceMessage.getInstance().getUid(context));

        try
        {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("uid", uid);
            json.put("send_command", 1);
            json.put("entity_id", DeviceMessage.getInstance().getEntity_Id(context));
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
            String resultStr = CommonM.Update_Status_Data(StrJson);
            jObject = new JSONObject(resultStr);
            int strCode = jObject.getJSONObject("status").getInt("code");
            // A code other than 200 sends no message at all. An empty array or a parse error sends
            // 61.
            if (strCode == 200)
            {
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                String strValue;
                String strTime;
                String stype = "";
                String level = "";
                JSONArray ArrayData = jObject.getJSONArray("data");
                // getJSONArray throws instead of returning null when data is absent, so that case
                // reaches the catch and also sends 61.
                if (ArrayData != null && ArrayData.length() > 0)
                {
                    HashMap<String, String> map;
                    for (int i = 0; i < ArrayData.length(); i++)
                    {
                        // Every field is read with getString, so a missing key in any element
                        // aborts the loop and the list built so far is discarded.
                        strValue = ArrayData.getJSONObject(i).getString("value");
                        strTime = ArrayData.getJSONObject(i).getString("time");
                        stype = ArrayData.getJSONObject(i).getString("type");
                        level = ArrayData.getJSONObject(i).getString("level");
                        map = new HashMap<String, String>();
                        map.put("type", stype);
                        // Only the calendar date of the timestamp is kept; the time of day is
                        // dropped.
                        map.put("date", initDate(strTime));
                        map.put("value", strValue);
                        map.put("level", level);

                        list.add(map);
                    }

                    Message message = new Message();
                    message.what = 60;
                    // The list travels in obj, so the handler must cast it back to an ArrayList of
                    // HashMap.
                    message.obj = list;
                    mHandler.sendMessage(message);

                } else
                {
                    mHandler.sendEmptyMessage(61);
                }


            }
        } catch (JSONException e)
        {
            mHandler.sendEmptyMessage(61);
            e.printStackTrace();
        }

    }

    //处理获取数据
    private String initString(String string)
    {
        int num = Integer.valueOf(string);
        // Exactly 65535 is replaced by the status_text8 string, and any other number is returned
        // as given. initAir and initBaby follow the same pattern with 255 and 3100.
        if (num == 65535)
        {
            string = mContext.getString(R.string.status_text8);
        }
        return string;
    }

    //处理获取数据
    private String initAir(String string)
    {
        int num = Integer.valueOf(string);
        if (num == 255)
        {
            string = mContext.getString(R.string.status_text8);
        }
        return string;
    }

    //处理获取数据
    private String initBaby(String string)
    {
        int num = Integer.valueOf(string);
        if (num == 3100)
        {
            string = mContext.getString(R.string.status_text8);
        }
        return string;
    }

    //将时间戳转化为时间格式
    private String initTime(String strTime)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // Appending "000" turns a timestamp in seconds into milliseconds without arithmetic, so
        // "1500000000" becomes 1500000000000. The result is formatted in the device's default time
        // zone.
        Long times = Long.valueOf(strTime + "000");
        Date date = new Date(times);
        return sdf.format(date);
    }

    //将时间戳转化为年月格式
    private String initDate(String strTime)
    {
        // Same seconds-to-milliseconds step as initTime, formatted as year-month-day.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long times = Long.valueOf(strTime + "000");
        Date date = new Date(times);
        return sdf.format(date);
    }
}
