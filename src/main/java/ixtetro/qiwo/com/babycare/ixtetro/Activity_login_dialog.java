/*
 * After a bind, asks whether to merge duplicate baby entries, identified by the inviter and
 * invitee entity ids from the intent. Cancel opens Activity_Main. Confirm posts the token, uid and
 * both ids to CommonM.merge_similar_ring on a worker thread. The reply is handled on the main
 * thread: a toast for each status code, then Activity_CreatBaby_Change_Relation opens with the
 * "entity_id" from the "Baby_Relation" map. If the reply cannot be parsed, Activity_Login opens
 * instead.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**用户绑定宝宝成功后,查看本机已有的宝宝列表,界面  提示合并重复的宝宝 */
public class Activity_login_dialog extends Activity {
	private Button	login_clear_btn;
	private Button	login_ok_btn;
	private HashMap<String, String> list;
	private String inviter_entity_id;
	private String invitee_entity_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		login_clear_btn = (Button) findViewById(R.id.login_clear_btn);
		login_ok_btn = (Button) findViewById(R.id.login_ok_btn);
		// Unchecked cast of the serialized map. Only its "entity_id" entry is read, and only after
		// the merge reply arrives.
		list = (HashMap<String, String>) getIntent().getSerializableExtra("Baby_Relation");
		inviter_entity_id = getIntent().getStringExtra("inviter_entity_id");
		invitee_entity_id = getIntent().getStringExtra("invitee_entity_id");
		login_clear_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent().setClass(Activity_login_dialog.this, Activity_Main.class));
				finish();
			}
		});
		login_ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				merge_similar_ring(inviter_entity_id, invitee_entity_id);
				
			}
		});
	}
	
	
	
	/**
	 * 合并绑定用户重复的宝宝
	 */
	
	public void merge_similar_ring(String inviter_entity_id,String invitee_entity_id) {
		// The Runnable's constructor runs here on the main thread, building the request body and
		// its Handler. Only run executes on the new thread.
		new Thread(new merge_similar_ring_Thread(inviter_entity_id,invitee_entity_id)).start();
	}
	
	/**    ----------- 合并重复的宝宝Thread  -------------*/
	public class merge_similar_ring_Thread extends Thread{
		private String StrJson;
		/**
		 * A JSONException while filling the body is only printed, and the body is sent with
		 * whatever fields were added.
		 */
		public merge_similar_ring_Thread(String inviter_entity_id,String invitee_entity_id){
			JSONObject json = new JSONObject();
			try {
				json.put("token", DeviceMessage.getInstance().getToken(Activity_login_dialog.this));
				json.put("uid", DeviceMessage.getInstance().getUid(Activity_login_dialog.this));
				json.put("inviter_entity_id", inviter_entity_id);
				json.put("invitee_entity_id", invitee_entity_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StrJson=json.toString();
		}
		@Override
		public void run() {
			Looper.prepare();
			Message mes = new Message();
			// CommonM.merge_similar_ring is called synchronously on this thread, and its return
			// value becomes the message object.
			mes.obj = CommonM.merge_similar_ring(StrJson);
			handler.sendMessage(mes);
			// The looper is quit before loop() is called, so loop() returns at once and this thread
			// ends after sending the reply.
			Looper.myLooper().quit();
			Looper.loop();
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					try {
						LogUtils.d("mm", "get hebing response:" + msg.obj.toString());
						JSONObject jsonmsg = new JSONObject(msg.obj.toString());
						// 200 reports success, 600 that both babies already have devices, and
						// anything else failure. All three go on to the relation screen.
						int status = jsonmsg.getJSONObject("status").getInt("code");
						if (status == 200) {
							// The handler was made on the main thread (in onClick), so these run there.
							Toast.makeText(Activity_login_dialog.this, "合并成功。", Toast.LENGTH_SHORT).show();
						}else if(status == 600){
							Toast.makeText(Activity_login_dialog.this, "两个宝宝都绑定了设备，不能合并。", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(Activity_login_dialog.this, "合并宝宝失败。", Toast.LENGTH_SHORT).show();
						}
						// The relation screen gets a fresh map that holds only the entity id from
						// the incoming map.
						HashMap<String, String> relation_Map = new HashMap<String, String>();
						relation_Map.put("entity_id", list.get("entity_id"));
						startActivity(new Intent(Activity_login_dialog.this, Activity_CreatBaby_Change_Relation.class).putExtra("Baby_Relation_List", relation_Map));
						
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON or lacks status.code sends the user to
						// the login screen.
						startActivity(new Intent(Activity_login_dialog.this, Activity_Login.class));
						finish();
					}
				}
			}
		};
	}

}
