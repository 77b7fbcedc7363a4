/*
 * Fetches the event reminder list for the current entity through CommonM.GetRemind_List_Data and
 * passes it to a Handler as a list of string maps, without caching the response. The constructor
 * captures token, uid and entity id as the JSON request, and run parses the reply. The handler
 * gets 1 with the list, 1 with a null obj for code 400, and 2 for an empty list, any other code or
 * a parse failure.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event_Remind_Get_home_Data implements Runnable {

    final String TAG = "Event_Remind_Get__List_Data";
    
    final String GET_DEVICE_LIST_URL = "https://test.service.example/entity/v1/event/list";

    private final String TOKEN = "token";
    private final String UID = "uid";
    private final String ENTITY_ID = "entity_id";

    JSONObject jsonObject;

    String StrJson;

    Handler mHandler;

    public Event_Remind_Get_home_Data(Context context, Handler handler) {
        mHandler = handler;
        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(context));
            json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(context)));
            json.put(ENTITY_ID, DeviceMessage.getInstance().getEntity_Id(context));
            // The request string is taken before the token is removed, so the token is sent but
            // not logged.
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
            JSONObject jObject = new JSONObject(CommonM.GetRemind_List_Data(StrJson));
            JSONObject objectStatus = jObject.getJSONObject("status");
            int strCode = objectStatus.getInt("code");
            if (strCode == 200) {
                JSONArray ArrayData = jObject.getJSONArray("event_list");
                // getJSONArray throws instead of returning null, so the null test is redundant. A
                // missing "event_list" ends in the catch and sends 2.
                if (ArrayData != null && ArrayData.length() > 0) {
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < ArrayData.length(); i++) {
                        // Each element is fetched again for every key. All ten keys must exist, or
                        // the loop stops and the catch sends 2, discarding the elements already
                        // built.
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
                        // Only the formatted day reaches the map, and no raw date_time entry is
                        // added here.
                        map.put("date", initDate(date));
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
                    // An empty list is reported the same way as an error, so the receiver cannot
                    // tell the two apart by what.
                    mHandler.sendEmptyMessage(2);
                }
            } else if (strCode == 400) {

                // Code 400 reuses what 1 with a null obj, so the receiver must check obj before
                // treating it as a list.
                Message message = new Message();
                message.what = 1;
                message.obj = null;
                mHandler.sendMessage(message);

            } else {
                System.out.println("GetData  code!=200******************");
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This catch also notifies the handler, so a JSON failure still yields 2 instead of
            // leaving the receiver without a message.
            mHandler.sendEmptyMessage(2);
        }

    }

    /**
     * Appends "000" to the seconds string to get milliseconds and formats the day as "yyyy-MM-dd"
     * in the default time zone, so "1700000000" becomes 1700000000000 ms. A non-numeric value
     * throws NumberFormatException, which is not caught.
     */
    private String initDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Long longTime = Long.valueOf(new StringBuilder(String.valueOf(time)).append("000").toString());
        Date date = new Date(longTime);// 可以乘以1000转换成
        return sdf.format(date);
    }

}
