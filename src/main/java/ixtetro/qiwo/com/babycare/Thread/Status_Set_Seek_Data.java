/*
 * Uploads a max/min threshold pair for one data type and, once the server accepts it, saves the
 * pair in local settings through DefaultValueManage. The constructor builds the JSON request. run
 * converts the server data type to the local status type and posts the request through CommonM. It
 * answers the handler with message 52 on code 200, or 53 on another code or a JSON error, and puts
 * the local type in arg1. Saving happens before the success message is sent, so the handler can
 * read the new local values right away.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DefaultValueManage;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置拖动条临界值
 */
public class Status_Set_Seek_Data implements Runnable
{
    Handler mHandler;
    String max_value;
    String min_value;
    HttpParams httpParams;
    List<NameValuePair> p;
    int data_type = 0;
    Context mContext;
    /**
     * Holds the entity id as a string. Each DefaultValueManage call below receives it.
     */
    String myUid;
    String StrJson;

    public Status_Set_Seek_Data(int strType, String strMaxValue, String strMinValue, Handler handler, Context context)
    {
        mHandler = handler;
        data_type = strType;
        mContext = context;
        min_value = strMinValue;
        max_value = strMaxValue;
        myUid = String.valueOf(DeviceMessage.getInstance().getEntity_Id(context));

        try
        {
            JSONObject json = new JSONObject();
            json.put("token", DeviceMessage.getInstance().getToken(context));
            json.put("uid", String.valueOf(DeviceMessage.getInstance().getUid(context)));
            json.put("entity_id", DeviceMessage.getInstance().getEntity_Id(context));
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
        // Server 1 becomes local 6, which is the temperature branch, and server 6 becomes local 2,
        // which is body temperature. Any unlisted type keeps 0.
        int strType = 0;
        Message message;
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
                //上传设置成功后保存本地
                setDefaultValueManage(strType, max_value, min_value);

                message = new Message();
                message.what = 52;
                message.arg1 = strType;
                mHandler.sendMessage(message);
            } else
            {
                System.out.println("NO_SUCCESS---**:" + strCode);

                message = new Message();
                message.what = 53;
                message.arg1 = strType;
                mHandler.sendMessage(message);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();

            // The mapping runs before the request, so arg1 already holds the local type when
            // parsing fails.
            message = new Message();
            message.what = 53;
            message.arg1 = strType;
            mHandler.sendMessage(message);
        }
    }

    //上传SeekBar值设置成功后保存本地
    private void setDefaultValueManage(int strStatus, String max, String min)
    {
        System.out.println("上传SeekBar值设置成功后保存本地");
        // Only local types 1, 2, 6 and 7 are saved. For types 0, 3, 4 and 5 nothing is stored, yet
        // run still sends the success message.
        switch (strStatus)
        {
            case 1://心率
                // formatString drops the fraction before parsing, because Integer.valueOf rejects
                // text such as "60.0". For example, "120.5" is saved as 120.
                DefaultValueManage.setHeartUpValue(mContext, Integer.valueOf(formatString(max)), myUid);
                DefaultValueManage.setHeartDownValue(mContext, Integer.valueOf(formatString(min)), myUid);
                break;
            case 2://体温
                System.out.println("上传SeekBar值设置成功后保存本地----体温    ");
                // Body temperature keeps its decimals because the string is parsed directly as a
                // float, so "37.5" is saved as 37.5.
                DefaultValueManage.setBodyUpFloatValue(mContext, Float.valueOf(max), myUid);
                DefaultValueManage.setBodyDownFloatValue(mContext, Float.valueOf(min), myUid);
                break;
            case 6://温度
                DefaultValueManage.setTempUpValue(mContext, Integer.valueOf(formatString(max)), myUid);
                DefaultValueManage.setTempDownValue(mContext, Integer.valueOf(formatString(min)), myUid);
                break;
            case 7://湿度
                DefaultValueManage.setHumidityUpValue(mContext, Integer.valueOf(formatString(max)), myUid);
                DefaultValueManage.setHumidityDownValue(mContext, Integer.valueOf(formatString(min)), myUid);
                break;
        }
    }

    //去除字符串的小数点后面
    private String formatString(String string)
    {
        String myInt = string;
        // The cut happens only when a dot follows at least one character. "36.8" becomes "36", and
        // a string with no dot comes back unchanged.
        if (string.indexOf(".") > 0)
        {
            myInt = string.substring(0, string.indexOf("."));
        }
        return myInt;
    }

}
