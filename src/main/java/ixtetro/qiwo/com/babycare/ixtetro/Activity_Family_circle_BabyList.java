/*
 * Shows the family list passed by the caller and, when a row is tapped, returns that entry's id as
 * "entity_id" with result code 14126 and closes.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import ixtetro.qiwo.com.babycare.Adapter.Family_circle_Babylist_Adapter;
import ixtetro.qiwo.com.babycare.models.Family;

import java.util.List;

public class Activity_Family_circle_BabyList extends Activity{

	private ListView baby_listview;
	
	private List<Family > familyList = null;
	
	private static final String Tag = "Activity_Family_circle_BabyList";
	
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", "Activity_Family_circle_BabyList");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babylist);
		addWidget();
	}
	public void addWidget() {
		// The unchecked cast requires the "baby_list" extra to be a serializable List of Family;
		// its positions match the list view rows used below.
		familyList = (List<Family >)getIntent().getSerializableExtra("baby_list");
		
		baby_listview = (ListView)findViewById(R.id.baby_list);
		
		Family_circle_Babylist_Adapter _adapter = new Family_circle_Babylist_Adapter(familyList, Activity_Family_circle_BabyList.this);
		baby_listview.setAdapter(_adapter);
		baby_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent data = new Intent();
				data.putExtra("entity_id", familyList.get(arg2).getId());
				// 14126 rather than RESULT_OK, the same code on which
				// Activity_Family_circle_AddressList finishes in onActivityResult.
				setResult(14126, data);
				finish();
			}
		});
	};
}
