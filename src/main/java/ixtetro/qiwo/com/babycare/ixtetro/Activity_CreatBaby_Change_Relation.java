/*
 * Lets the user pick a relation label for an existing baby and save it to the server. The baby
 * comes in as the "Baby_Relation_List" map extra, and its "entity_id" is sent with the chosen
 * text. Each network task runs on its own thread and reports back through `handler` by `msg.what`
 * code. The OK button is disabled while a task runs. Only the failure codes 152, 154 and 16001
 * enable it again; 151 moves on to another screen.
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
import ixtetro.qiwo.com.babycare.Thread.Creat_Relation_Baby_Data;
import ixtetro.qiwo.com.babycare.Thread.Family_circle_Get_baby_list_Data;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ui.ChangeRelationFailuer_Dialog;
import ixtetro.qiwo.com.babycare.ui.Relation_Dialog;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class Activity_CreatBaby_Change_Relation extends Activity {
	private final static String Tag = "Activity_CreatBaby_Relation";
	private TextView baby_persion;
	private GridView gridView;
	private Relation_GridAdapter adapter;
	private Button button_ok;
	/**
	 * Set once in onCreate from the intent extra; saveBabyRelation reads its "entity_id" entry.
	 */
	private HashMap<String, String> baby_map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", Tag);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_baby_relation);
		BHALDApplication.addActivity(this);
		@SuppressWarnings("unchecked")
		HashMap<String, String> baby_map = (HashMap<String, String>) getIntent()
				.getSerializableExtra("Baby_Relation_List");
		this.baby_map=baby_map;
		addWidget();
	}

	/**
	 * 初始化控件
	 */
	public void addWidget() {
		baby_persion = (TextView) findViewById(R.id.baby_persion);
		button_ok = (Button) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isEmpty treats whitespace-only text as empty, so a label of spaces gets the
				// reminder toast instead of being saved.
				if (isEmpty(baby_persion.getText().toString())) {
					Toast.makeText(Activity_CreatBaby_Change_Relation.this,
							getResources().getString(R.string.T_baby_relation),
							Toast.LENGTH_LONG).show();
				} else {
					saveBabyRelation();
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
				// Passes the tapped position to the adapter's own `notifyDataSetChanged(int)`
				// overload. It then copies that item's text into `baby_persion`, which is the only
				// value the OK button reads.
				adapter.notifyDataSetChanged(arg2);
				baby_persion.setText(adapter.getItem(arg2).toString());
			}
		});
	}

	/**
	 * Created with the no-argument constructor while the activity is being built on the main
	 * thread. Messages from the worker threads therefore run here on the UI thread, where touching
	 * views is allowed.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 153:
				loadBabyList();
				break;
			case 151:
				// The baby list arrives as `msg.obj`; the unchecked cast assumes the sender always
				// posts this list type with code 151.
				ArrayList<HashMap<String, String>> map = (ArrayList<HashMap<String, String>>) msg.obj;
				if(map!=null&&map.size()>0){
					ArrayList<HashMap<String, String>> map_list=new ArrayList<HashMap<String,String>>();
					for(int i=0;i<map.size();i++){
						// Keeps only babies whose "relation" value is null or blank. For example,
						// with three babies where one has relation "", `map_list` ends up holding
						// one entry, and that list is handed to Relation_Dialog.
						if(isEmpty(map.get(i).get("relation"))){
							map_list.add(map.get(i));
						}
					}
					if(map_list.size()>0){
						startActivity(new Intent(Activity_CreatBaby_Change_Relation.this,Relation_Dialog.class).putExtra("Baby_Relation_List", map_list));
					}else{
						startActivity(new Intent(Activity_CreatBaby_Change_Relation.this,Activity_Main.class));
						BHALDApplication.destructionActivity();
					}
				}else{
					// A null or empty list leads to the screen for creating a baby relation from
					// scratch.
					startActivity(new Intent(Activity_CreatBaby_Change_Relation.this,Activity_CreatBaby_Relation.class));
					BHALDApplication.destructionActivity();
				}
				
				break;
			case 154:
				// Codes 154, 16001 and 152 each re-enable the OK button so the user can try again;
				// 16001 shows a dialog instead of a toast.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_no_success), Toast.LENGTH_SHORT).show();
				button_ok.setClickable(true);
				break;
			case 16001:
				startActivity(new Intent(Activity_CreatBaby_Change_Relation.this,ChangeRelationFailuer_Dialog.class));
				button_ok.setClickable(true);
				break;
			case 152:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_no_success), Toast.LENGTH_SHORT).show();
				button_ok.setClickable(true);
				break;
			}
		}

	};

	/**
	 * 保存宝贝关系
	 */
	private void saveBabyRelation() {
		// Sends the label as shown in the text view, without trimming, together with the baby's
		// "entity_id".
		Creat_Relation_Baby_Data creat_Relation_Baby_Data = new Creat_Relation_Baby_Data(
				baby_persion.getText().toString(),baby_map.get("entity_id"), getApplicationContext(), handler);
		Thread thread = new Thread(creat_Relation_Baby_Data);
		thread.start();
		// Disabled after the thread starts, so a second tap cannot launch a duplicate request
		// before the handler answers.
		button_ok.setClickable(false);
	}

	/**
	 * 加载宝贝信息
	 */
	private void loadBabyList() {
		Family_circle_Get_baby_list_Data baby_list_Data = new Family_circle_Get_baby_list_Data(
				getApplicationContext(), handler);
		Thread thread = new Thread(baby_list_Data);
		thread.start();
		// Also disables the OK button; a 151 result leaves it disabled because that path always
		// opens another screen.
		button_ok.setClickable(false);
	}

	/**
	 * 判断字符为空
	 */
	public boolean isEmpty(String str) {
		// Returns true for null, "" or text made only of space, tab, CR or LF. For example, " \n"
		// gives true, while " a" returns false at the 'a'.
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
