/*
 * Sends a delete request for one entity and phone number and reacts to the reply itself instead of
 * reporting to a caller's handler. The constructor reads uid and token straight from the "b_user"
 * shared preferences and builds the body, and run() posts it with
 * CommonM.delete_entity_ring_Thread and sends the reply to the private handler. That handler is
 * created as a field initializer during construction, so it binds to the constructing thread's
 * Looper and handleMessage runs there, not on the worker; on success it shows a toast and raises a
 * baby-remove event.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.handler.BabyEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Delete_entity_ring_Thread implements Runnable {

    private Context context;
    private boolean isAdmin = true;
    private static final String Tag = "Delete_entity_ring_Thread";
    private String strJson;
    public static final int Delete_entity_ring_code = 1020;
    private String babyid;

    public Delete_entity_ring_Thread(String entity_id, String num_Phone, Context context, boolean isAdmin) {
        super();
        this.context = context;
        this.isAdmin = isAdmin;
        Log.i("", "Delete_entity_ring_Thread");
        SharedPreferences sp = context.getSharedPreferences("b_user", 0);
        // Missing preferences fall back to uid 0 and an empty token rather than failing.
        int UID = sp.getInt("b_uid", 0);
        String TOKEN = sp.getString("b_token", "");
        babyid = entity_id;
        JSONObject json = new JSONObject();
        try {
            json.put("token", TOKEN);
            json.put("uid", UID);
            // replace removes every "+86", so "+86123" is sent as "123", while other country
            // prefixes pass through untouched.
            json.put("num_phone", num_Phone.replace("+86", ""));
            json.put("entity_id", entity_id);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        strJson = json.toString();

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A null or empty reply is dropped without any toast.
            if (msg.obj == null || msg.obj.toString().equals("")) {
                return;
            }
            try {
                LogUtils.d("family", "get exit family response:" + msg.obj.toString());
                JSONObject jObject = new JSONObject(msg.obj.toString());
                JSONObject strJson = jObject.getJSONObject("status");

                int code = strJson.getInt("code");
                if (code == 200) {
                    Toast.makeText(context, context.getResources().getString(R.string.exitSuccess), Toast.LENGTH_SHORT).show();
                    // babyid must be a decimal integer string, since Integer.valueOf throws
                    // NumberFormatException otherwise and only JSONException is caught here; the
                    // flag passed is true when the caller is not an admin.
                    BabyEventHandler.getInstance().triggerBabyRemove(Integer.valueOf(babyid), !isAdmin);
                } else {
                    // For any code other than 200 the server's status.message text is shown as it
                    // is.
                    Toast.makeText(context, strJson.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.d("family", "get family response exception:" + e.getMessage());
            }
        }
    };

    @Override
    public void run() {
        Looper.prepare();
        Message mess = new Message();
        mess.arg1 = Delete_entity_ring_code;
        mess.obj = CommonM.delete_entity_ring_Thread(strJson);
        handler.sendMessage(mess);
        Looper.myLooper().quit();
        Looper.loop();
    }

}
