/*
 * Activity dialog listing the items passed in the list extra, each with a checkbox. An optional
 * endNamelist extra selects the second ReminderAdapter constructor. On OK the checked items are
 * collected and returned under endNamelist with result code 1, or a toast asks for a choice when
 * none is checked.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.ReminderAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReminderDialog extends Activity implements View.OnClickListener {

	private Button but_cancel, but_ok;
	private ListView listView1;
	String date;
	ArrayList<HashMap<String, String>> listName;
	ArrayList<CheckBox> listCheckBox = null;
	ArrayList<HashMap<String, String>> endNamelist = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reminder);
		initView();

	}

	private void initView() {
		but_cancel = (Button) findViewById(R.id.but_cancel);
		but_ok = (Button) findViewById(R.id.but_ok);
		but_cancel.setOnClickListener(this);
		but_ok.setOnClickListener(this);
		// Unchecked casts; a missing extra gives null, which is passed to the adapter as it is.
		listName = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("list");
		ArrayList<HashMap<String, String>> endList = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("endNamelist");

		// Starts empty and is only appended to in onClick.
		endNamelist = new ArrayList<HashMap<String, String>>();

		listView1 = (ListView) findViewById(R.id.listView1);
		ReminderAdapter adapter = null;
		
		if (endList != null) {
			adapter = new ReminderAdapter(this, listName, endList);
		} else {
			adapter = new ReminderAdapter(this, listName);
		}
		listView1.setAdapter(adapter);
		// The OK loop pairs checkbox i with listName entry i, so this list must follow listName's
		// order and length.
		listCheckBox = adapter.getCheckBox();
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
			for (int i = 0; i < listCheckBox.size(); i++) {
				if (listCheckBox.get(i).isChecked()) {
					endNamelist.add(listName.get(i));
				}
			}
			// With nothing checked the dialog stays open with no result set, and the user can
			// check items and press OK again.
			if (endNamelist.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("endNamelist", endNamelist);
				setResult(1, intent);
				finish();
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.chooser_event_remind),
						5000).show();
			}
			break;	
		}
	}

	private final int SET_DAY = 0x01;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}

		}
	};

}
