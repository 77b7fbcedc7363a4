/*
 * Fetches every event reminder for the current entity, caches the raw response and hands the
 * parsed list to a Handler. The constructor captures token, uid and entity id into a JSON request
 * string. run passes that string to CommonM.GetRemind_List_all_Data and maps each event_list
 * element to a HashMap of strings. The handler gets 1 with the list, 7 when the list is empty, 1
 * with a null obj for code 400 and 2 for any other code.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event_Remind_Get_All_Data implements Runnable {

    final String TAG = "Event_Remind_Get__List_Data";

    private final String TOKEN = "token";
    private final String UID = "uid";
    private final String ENTITY_ID = "entity_id";

    JSONObject jsonObject;

    String StrJson;

    Context mContext;
    Handler mHandler;

    public Event_Remind_Get_All_Data(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(mContext));
            json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
            json.put(ENTITY_ID, DeviceMessage.getInstance().getEntity_Id(mContext));
            // StrJson is taken before the token is removed, so the request still carries the token
            // while the logged copy does not.
            StrJson = json.toString();
            StrJson = json.toString();
            // keep the token out of the log
            json.remove(TOKEN);
            Log.d(TAG, "json==" + json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            JSONObject jObject = new JSONObject(CommonM.GetRemind_List_all_Data(StrJson));
            JSONObject objectStatus = jObject.getJSONObject("status");
            int strCode = objectStatus.getInt("code");
            if (strCode == 200) {
                JSONArray ArrayData = jObject.getJSONArray("event_list");
                if (ArrayData != null && ArrayData.length() > 0) {
                    // The cache is keyed by entity id and written before any element is read, so
                    // it is updated even if a later element lacks a key and the run ends in the
                    // catch without a message.
                    UserMessage.getInstance().setEventRemindData(mContext, jObject.toString(), DeviceMessage.getInstance()
                            .getEntity_Id(mContext));
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < ArrayData.length(); i++) {
                        String id = ArrayData.getJSONObject(i).getString("id");
                        String uid = ArrayData.getJSONObject(i).getString("uid");
                        String entity_id = ArrayData.getJSONObject(i).getString("entity_id");
                        String title = ArrayData.getJSONObject(i).getString("title");
                        String date = ArrayData.getJSONObject(i).getString("date");
                        String prompt_date = ArrayData.getJSONObject(i).getString("prompt_date");
                        String prompt_phones = ArrayData.getJSONObject(i).getString("prompt_phones");
                        String create_at = ArrayData.getJSONObject(i).getString("create_at");
                        String update_at = ArrayData.getJSONObject(i).getString("update_at");
                        String notification = ArrayData.getJSONObject(i).getString("notification");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("uid", uid);
                        map.put("entity_id", entity_id);
                   
                        map.put("title", title);
                        // date holds initDate's formatted text and date_time keeps the raw seconds
                        // string, so both forms reach the handler.
                        map.put("date", initDate(date));
                        map.put("date_time", date);
                        map.put("prompt_date", prompt_date);
                        map.put("prompt_phones", prompt_phones);
                        map.put("create_at", create_at);
                        map.put("update_at", update_at);
                        map.put("notification", notification);

                        list.add(map);
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = list;
                    mHandler.sendMessage(message);

                } else {
                    // An empty event_list clears the cached data by storing an empty string for
                    // this entity before sending 7.
                    UserMessage.getInstance().setEventRemindData(mContext, "", DeviceMessage.getInstance()
                            .getEntity_Id(mContext));
                    mHandler.sendEmptyMessage(7);
                }
            } else if (strCode == 400) {

                // Code 400 is reported with the same what value as success but a null obj, so the
                // receiver must check obj before using it as a list.
                Message message = new Message();
                message.what = 1;
                message.obj = null;
                mHandler.sendMessage(message);

            } else {
                System.out.println("GetData  code!=200******************");
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            // A parse failure or any missing key only prints the stack trace, and no message
            // reaches the handler.
            e.printStackTrace();
        }

    }

    /**
     * Turns a Unix time in seconds into "yyyy-MM-dd HH:mm" by appending three zeros to get
     * milliseconds, so "1700000000" becomes 1700000000000, and then formats it in the device's
     * default time zone. A value that is not a whole number throws NumberFormatException, which
     * run does not catch.
     */
    private String initDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Long longTime = Long.valueOf(new StringBuilder(String.valueOf(time)).append("000").toString());
        Date date = new Date(longTime);// 可以乘以1000转换成
        return sdf.format(date);
    }

}
