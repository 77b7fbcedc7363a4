/*
 * Adds one remind event to the stored current entity and reports whether the server accepted it.
 * The constructor packs the date, title, prompt date, prompt phones and the text passed as me
 * together with token, uid and entity_id, and run() posts them with CommonM.addRemindData. A
 * status code of 200 sends an empty message with what 1 to the handler, while any other code shows
 * a toast on the main thread and sends the handler nothing.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public/*添加提醒*/ class Event_Remind_Add_Data implements Runnable {
    private static final String TOKEN = "token";
    private static final String UID = "uid";
    private static final String ENTITY_ID = "entity_id";
    private static final String DATE = "date";
    private static final String TITLE = "title";
    private static final String PROMPT_DATE = "prompt_date";
    private static final String PROMPT_PHONES = "prompt_phones";
    private static final String NOTIFICATION = "notification";
    Context mContext;
    Handler handler;
    String StrJson;

    public Event_Remind_Add_Data(String date, String title, String prompt_date,
                                 String prompt_phones, String me, Context mContext,
                                 Handler handler) {
        super();
        this.mContext = mContext;
        this.handler = handler;
        String token = DeviceMessage.getInstance().getToken(mContext);
        String uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));
        String entity_id = DeviceMessage.getInstance().getEntity_Id(mContext);
        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, token);
            json.put(UID, uid);
            json.put(ENTITY_ID, entity_id);
            json.put(DATE, date);
            json.put(TITLE, title);
            json.put(PROMPT_DATE, prompt_date);
            json.put(PROMPT_PHONES, prompt_phones);
            // The parameter me is what is stored under the notification key.
            json.put(NOTIFICATION, me);
            // StrJson is set only when every put succeeds, so it stays null if any put throws.
            StrJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        try {
            JSONObject jObject = new JSONObject(CommonM.addRemindData(StrJson));
            JSONObject objectStatus = jObject.getJSONObject("status");
            int strCode = objectStatus.getInt("code");
            if (strCode == 200) {
                // The handler gets no detail from the reply, only what 1 as a success signal.
                handler.sendEmptyMessage(1);
            } else {
                // The toast is posted to the main thread, so this worker's Looper can be quit
                // below.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.save_no_success), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        } catch (JSONException e) {
            // A reply that is not JSON or lacks status.code neither notifies the handler nor shows
            // a toast.
            e.printStackTrace();
        }
        // Calling quit() before loop() makes loop() return at once, so run() finishes right after
        // the request and its outcome.
        Looper.myLooper().quit();
        Looper.loop();
    }

}
