/*
 * Turns connection-state and data broadcasts into Message objects and posts each one to the
 * Handler given at construction, so every update is handled on that handler's thread. The four
 * connection actions and the two service and view actions map to fixed arg1 codes 60 to 65. The
 * two data actions instead carry an int extra in arg1 and a string extra in obj.
 */
package ixtetro.qiwo.com.babycare.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ConnectReceiver extends BroadcastReceiver {
	private Handler handler;
	
	/**
	 * The handler must be non-null, because onReceive posts to it for every broadcast without a
	 * check.
	 */
	public ConnectReceiver( Handler h )
	{
		handler = h;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String StrAction = intent.getAction();
		
		//收到的所有事件都转成消息发送给这个Handler
		Message ness = new Message();
		
		if (StrAction.equals("com.qiwo.bhald.action.connect")) 
		{	
			Log.e("White","STATE_CONNECTED_ACTION(1)" + StrAction);
			ness.arg1 = 60;
		} 
		else if (StrAction.equals("com.qiwo.bhald.action.disconnect")) 
		{
			Log.e("White","STATE_CONNECTED(2)" + StrAction);
			ness.arg1 = 61;
		} 
		else if (StrAction.equals("com.qiwo.bhald.action.connecting")) 
		{
			Log.e("White","STATE_DISCONNECTED(3)" + StrAction);
			ness.arg1 = 62;
		}
		else if (StrAction.equals("com.qiwo.bhald.action.disconnecting")) 
		{
			Log.e("White","STATE_DISCONNECTING_ACTION(4)" + StrAction);
			ness.arg1 = 63;
		} 
		else if ("com.qiwo.bhald.action.ACTION_GATT_SERVICES_DISCOVERED".equals(StrAction)) 
		{
			Log.e("White","ACTION_GATT_SERVICES_DISCOVERED(5)" +StrAction);
			ness.arg1 = 64;
		} 
		else if ("com.qiwo.bhald.action.UPDATE_MAINVIEW".equals(StrAction)) 
		{
			Log.e("White","STATE_SENDDATA(6)" + StrAction);
			ness.arg1 = 65;
		} 
		else if ("com.qiwo.bhald.action.ACTION_DATA_INITIATIVE".equals(StrAction) || "com.qiwo.bhald.action.ACTION_DATA_AVAILABLE".equals(StrAction)) 
		{		
			// Missing extras leave arg1 at 0 and obj null. The state codes 60 to 65 do not overlap
			// BUUID's 110 to 115 codes.
			ness.arg1 = intent.getIntExtra("com.qiwo.bhald.action.EXTRA_UUID", 0);
			ness.obj = intent.getStringExtra("com.qiwo.bhald.action.EXTRA_DATA");	
		}
		// An action that matches no branch is still posted, as an empty message with arg1 0 and
		// obj null.
		handler.sendMessage(ness);
	}

}
