/*
 * Fetches one event reminder by id and passes it to a Handler as a map of strings. The constructor
 * builds the request from the stored token and uid and the given event id. run sends the request
 * through CommonM.Get_Remind_Data and reads the event object. The handler gets 101 with the map or
 * 102 for any status code other than 200.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Event_Remind_Get_Data implements Runnable {

    final String TAG = "Event_Remind_Get_Data";

    private final String TOKEN = "token";
    private final String UID = "uid";
    private final String EVENT_ID = "event_id";

    JSONObject jsonObject;

    String StrJson;

    Handler mHandler;

    /**
     * The context is used only here to read token and uid, and it is not kept.
     */
    public Event_Remind_Get_Data(String eventId, Context context, Handler handler) {
        mHandler = handler;
        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(context));
            json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(context)));
            json.put(EVENT_ID, eventId);
            // The request string is taken before the token is removed, so only the logged copy
            // lacks it.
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
            JSONObject jObject = new JSONObject(CommonM.Get_Remind_Data(StrJson));
            JSONObject objectStatus = jObject.getJSONObject("status");
            int strCode = objectStatus.getInt("code");
            if (strCode == 200) {
                // getJSONObject throws rather than returning null when "event" is missing, so the
                // null check never fires. The map built below goes to the handler as 101.
                JSONObject eventData = jObject.getJSONObject("event");
                if (eventData != null) {
                    // Each of these keys must be present, because one missing key throws
                    // JSONException and ends the run in the catch with no message sent.
                    String id = eventData.getString("id");
                    String uid = eventData.getString("uid");
                    String entity_id = eventData.getString("entity_id");
                    String title = eventData.getString("title");
                    String date = eventData.getString("date");
                    String prompt_date = eventData.getString("prompt_date");
                    String prompt_phones = eventData.getString("prompt_phones");
                    String create_at = eventData.getString("create_at");
                    String update_at = eventData.getString("update_at");
                    String notification = eventData.getString("notification");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", id);
                    map.put("uid", uid);
                    map.put("entity_id", entity_id);
                    
                    map.put("title", title);
                    // Only the formatted day is stored here, and the raw seconds string is not put
                    // in the map.
                    map.put("date", initDate(date));
                    map.put("prompt_date", prompt_date);
                    map.put("prompt_phones", prompt_phones);
                    map.put("create_at", create_at);
                    map.put("update_at", update_at);
                    map.put("notification", notification);
                    mHandler.obtainMessage(101, map).sendToTarget();
                }
            } else {
                System.out.println("GetData  code!=200******************");
                mHandler.sendEmptyMessage(102);
            }
        } catch (JSONException e) {
            // Parse failures are only printed, so the handler gets neither 101 nor 102.
            e.printStackTrace();
        }

    }

    /**
     * Converts seconds to milliseconds by appending "000" and formats just the day as "yyyy-MM-dd"
     * in the default time zone, so "1700000000" is read as 1700000000000 ms. A non-numeric value
     * throws NumberFormatException out of run.
     */
    private String initDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Long longTime = Long.valueOf(new StringBuilder(String.valueOf(time)).append("000").toString());
        Date date = new Date(longTime);// 可以乘以1000转换成
        return sdf.format(date);
    }

}
