/*
 * Sends a new max/min threshold pair for one data type to the server and, on success, records it
 * in the static map on Activity_Status. The constructor builds the JSON body from the stored
 * token, uid and entity id plus the given values. run posts it through CommonM and answers the
 * handler with message 52 when the server accepts it, or 53 when it returns any other code.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Status;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置临界值
 */
public class Status_Set_Baby_Seek_Data implements Runnable
{
    Handler mHandler;
    String max_value;
    String min_value;
    HttpParams httpParams;
    List<NameValuePair> p;
    int data_type = 0;
    String StrJson;

    public Status_Set_Baby_Seek_Data(int strType, String strMaxValue, String strMinValue, Handler handler, Context context)
    {
        mHandler = handler;
        data_type = strType;
        min_value = strMinValue;
        max_value = strMaxValue;
        try
        {
            JSONObject json = new JSONObject();
            json.put("token", DeviceMessage.getInstance().getToken(context));
            json.put("uid", String.valueOf(DeviceMessage.getInstance().getUid(context)));
            json.put("entity_id", DeviceMessage.getInstance().getEntity_Id(context));
            // data_type uses the server's numbering; run converts it to the local status
            // numbering, which it uses only in the failure message.
            json.put("data_type", strType);
            json.put("max", strMaxValue);
            json.put("min", strMinValue);
            StrJson = json.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        // strType stays 0 for any data_type outside 1 to 7. For example, server type 2 becomes
        // local 7, and server type 7 becomes local 1.
        int strType = 0;
        try
        {
            //将服务器数据类型转换为本地状态类型
            if (data_type == 7)
            {
                strType = 1;
            } else if (data_type == 2)
            {
                strType = 7;
            } else if (data_type == 3)
            {
                strType = 5;
            } else if (data_type == 4)
            {
                strType = 4;
            } else if (data_type == 5)
            {
                strType = 3;
            } else if (data_type == 6)
            {
                strType = 2;
            } else if (data_type == 1)
            {
                strType = 6;
            }

            JSONObject jObject = new JSONObject(CommonM.Set_Status_Seek_Data(StrJson));
            int strCode = jObject.getJSONObject("status").getInt("code");
            if (strCode == 200)
            {
                // The values are put into the map before message 52 is sent, so the handler
                // already sees them. They are stored as the original strings.
                Activity_Status.seekMax_Min.put("max_value", max_value);
                Activity_Status.seekMax_Min.put("min_value", min_value);
                System.out.println(max_value + "**" + min_value);
                mHandler.sendEmptyMessage(52);
            } else
            {
                System.out.println("NO_SUCCESS---**:" + strCode);
                Message message = new Message();
                message.what = 53;
                // arg1 carries the local type, so the handler knows which setting was rejected.
                message.arg1 = strType;
                mHandler.sendMessage(message);
            }

        } catch (JSONException e)
        {
            // A malformed reply or a missing status field ends here, and the handler gets neither
            // 52 nor 53.
            e.printStackTrace();
        }
    }
}
