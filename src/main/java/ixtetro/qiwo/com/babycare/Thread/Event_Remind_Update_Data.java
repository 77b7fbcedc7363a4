/*
 * Saves changes to one event reminder and tells the user the result. The constructor packs the
 * stored token, uid and entity id with the given event fields into a JSON string. run sends that
 * string via CommonM.UpdateRemindData and shows a success or failure toast. It also sends 111 to
 * the handler, but only on status code 200.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改事件提醒
 */
public class Event_Remind_Update_Data implements Runnable {

    final String SET_DEVICE_URL = "https://test.service.example/entity/v1/event/update";
    HttpParams httpParams;
    List<NameValuePair> params;
    private final String TOKEN = "token";
    private final String UID = "uid";
    private final String ENTITY_ID = "entity_id";
    private final String EVENT_ID = "event_id";
    private final String DATE = "date";
    private final String TITLE = "title";
    private final String PROMPT_DATE = "prompt_date";
    private final String PROMPT_PHONES = "prompt_phones";
    private final String NOTIFICATION = "notification";

    Context mContext;
    Handler handler;

    String StrJson;

    /**
     * All event fields are put as given, and a null argument makes JSONObject.put drop that key,
     * so it is absent from the request.
     */
    public Event_Remind_Update_Data(String event_id, String date, String title, String prompt_date, String prompt_phones,
            String notification, Context context,Handler handler) {
        mContext = context;
        this.handler=handler;
        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, DeviceMessage.getInstance().getToken(mContext));
            json.put(UID, String.valueOf(DeviceMessage.getInstance().getUid(mContext)));
            json.put(ENTITY_ID, DeviceMessage.getInstance().getEntity_Id(context));
            json.put(EVENT_ID, event_id);
            json.put(DATE, date);
            json.put(TITLE, title);
            json.put(PROMPT_DATE, prompt_date);
            json.put(PROMPT_PHONES, prompt_phones);
            json.put(NOTIFICATION, notification);

            StrJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // the Toasts are shown on the main thread, as this worker thread has no Looper
        try {
            JSONObject jObject = new JSONObject(CommonM.UpdateRemindData(StrJson));
            JSONObject objectStatus = jObject.getJSONObject("status");

            if (objectStatus.getInt("code") == 200) {

                showToast(R.string.save_success);
                handler.sendEmptyMessage(111);
            } else {

                // A non-200 code shows only the failure toast, and the handler receives no
                // message, so a caller waiting on 111 sees nothing.
                showToast(R.string.save_no_success);

            }

        } catch (JSONException e) {
            // A malformed response is only printed, with neither a toast nor a handler message.
            e.printStackTrace();
        }
    }

    /**
     * Posts the toast to a Handler on the main Looper and resolves the string resource there,
     * using the Context saved by the constructor.
     */
    private void showToast(final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, mContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
