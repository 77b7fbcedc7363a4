/*
 * Activity shown as a confirmation dialog. It reads entity_id, phone and isadmin from its starting
 * intent. On OK it starts a Delete_entity_ring_Thread with those values on a new thread and
 * closes; cancel just closes.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ixtetro.qiwo.com.babycare.Thread.Delete_entity_ring_Thread;
import ixtetro.qiwo.com.babycare.ixtetro.R;

public class Family_Exit_Dialog extends Activity implements
		View.OnClickListener {

	private Button but_cancel, but_ok;
	String date, entity_id, num_Phone;
	private boolean isAdminDelete = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_family_exit);
		initView();

	}

	private void initView() {
		but_cancel = (Button) findViewById(R.id.but_cancel);
		but_ok = (Button) findViewById(R.id.but_ok);
		but_cancel.setOnClickListener(this);
		but_ok.setOnClickListener(this);
		entity_id = getIntent().getStringExtra("entity_id");
		num_Phone = getIntent().getStringExtra("phone");
		// Defaults to true when the intent has no isadmin extra; missing string extras stay null
		// and are passed on unchanged.
		isAdminDelete = getIntent().getBooleanExtra("isadmin", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_cancel:
			finish();
			break;
		case R.id.but_ok:	
           // finish does not wait for the thread, so the activity passed to it may already be
           // finishing when it runs, and no result is set here.
           exitFamily(entity_id,num_Phone);
           finish();
			break;
		}
	}

	private void exitFamily(String entity_id2, String num_Phone2) {
		Thread thread = new Thread(new Delete_entity_ring_Thread(entity_id2,
				num_Phone2, this, isAdminDelete));
		thread.start();

	}

	private final int SET_DAY = 0x01;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}

		}
	};

}
