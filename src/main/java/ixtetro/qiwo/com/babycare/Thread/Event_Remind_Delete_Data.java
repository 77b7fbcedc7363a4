/*
 * Sends a delete request for one event reminder and reports the outcome to a Handler. The
 * constructor builds the JSON body from the stored token and uid plus the given event id. run
 * passes that body to CommonM.DeleteRemindData, then sends 3 when the response status code is 200
 * and 4 for any other code.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Event_Remind_Delete_Data implements Runnable{
	
	  private static final String TOKEN = "token";
	    private static final String UID = "uid";
	    private static final String EVENT_ID="event_id";
    
	    Context mContext;
	    HttpParams httpParams;
	    List<NameValuePair> params;
	    Handler mHandler;
	    String StrJson;

	    public Event_Remind_Delete_Data(Context context, Handler handler, String event_id) {
	        mHandler = handler;
	        mContext = context;
	        String token = DeviceMessage.getInstance()
	                .getToken(mContext);
	        // The uid is sent as a string, so it is converted with String.valueOf before it goes
	        // into the body.
	        String  uid = String.valueOf(DeviceMessage.getInstance().getUid(mContext));
	        try {
	            JSONObject json = new JSONObject();
	            json.put(TOKEN, token);
	            json.put(UID, uid);
	            json.put(EVENT_ID, event_id);
	            StrJson = json.toString();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	
	  @Override
	    public void run() {
	        try {
	            // If the response is not JSON or lacks status or code, the JSONException is only
	            // printed and the handler gets neither 3 nor 4.
	            JSONObject jObject = new JSONObject(CommonM.DeleteRemindData(StrJson));
	            JSONObject objectStatus = jObject.getJSONObject("status");
	            LogUtils.d("delete", "get delete remind response:"+jObject.toString());
	            if (objectStatus.getInt("code")==200) {
	                mHandler.sendEmptyMessage(3);
	            }else{
	            	mHandler.sendEmptyMessage(4);
	            }
	            
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        
	    }
}
