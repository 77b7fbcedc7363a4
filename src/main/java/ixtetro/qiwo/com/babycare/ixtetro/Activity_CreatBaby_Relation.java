/*
 * Shows the same relation grid, but what happens to the chosen label depends on the
 * "Activity_CreatBaby_Relation" string extra. Without that extra, the label is forwarded to
 * Activity_CreatBaby as "Baby_Relation". With it, the label is returned to the caller as an
 * activity result and this screen closes. Nothing is sent over the network here.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.Relation_GridAdapter;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;

@SuppressLint("HandlerLeak")
public class Activity_CreatBaby_Relation extends Activity {
	public final static String Tag = "Activity_CreatBaby_Relation";
	private TextView baby_persion;
	private GridView gridView;
	private Relation_GridAdapter adapter;
	private Button button_ok;
	private String relation;
	private int babyid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", Tag);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_baby_relation);
		BHALDApplication.addActivity(this);
		addWidget();
	}

	/**
	 * 初始化控件
	 */
	public void addWidget() {
		// A null `relation` means the extra was absent, and that selects the forwarding branch in
		// onClick. `babyid` falls back to 0 when "babyid" is not supplied.
		relation = getIntent().getStringExtra("Activity_CreatBaby_Relation");
		babyid = getIntent().getIntExtra("babyid", 0);
		baby_persion = (TextView) findViewById(R.id.baby_persion);
		button_ok = (Button) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isEmpty(baby_persion.getText().toString())) {
					Toast.makeText(Activity_CreatBaby_Relation.this,
							getResources().getString(R.string.T_baby_relation),
							Toast.LENGTH_LONG).show();
				} else {
					// Starts Activity_CreatBaby without finishing this screen, so Back returns to
					// the relation grid.
					if (relation == null) {
						startActivity(new Intent(
								Activity_CreatBaby_Relation.this,
								Activity_CreatBaby.class).putExtra(
								"Baby_Relation",
								baby_persion.getText().toString().toString()));

					} else {
						// The result code is 0x481 (1153). The label is stored under the key
						// `Tag`, "Activity_CreatBaby_Relation", which is also the name of the
						// extra that selected this branch.
						Intent data = new Intent();
						data.putExtra(Tag, baby_persion.getText().toString()
								.toString());
						setResult(0x481, data);
						finish();
					}
				}

			}
		});

		gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new Relation_GridAdapter(getApplicationContext());
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Selecting a cell fills `baby_persion` with the item's text; the OK button
				// accepts nothing else.
				adapter.notifyDataSetChanged(arg2);
				baby_persion.setText(adapter.getItem(arg2).toString());
			}
		});
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}

	};

	/**
	 * 判断字符为空
	 */
	public boolean isEmpty(String str) {
		// Blank means null, "" or only space, tab, CR and LF characters. Any other character,
		// including a non-breaking space, counts as content.
		if (str == null || "".equals(str)) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

}
