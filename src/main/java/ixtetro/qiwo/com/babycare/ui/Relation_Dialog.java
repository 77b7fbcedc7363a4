/*
 * Builds the dialog layout in code: a title, the list of babies, and Cancel and OK buttons. The
 * picked row is kept in chosen. The list's click listener and the single-baby shortcut set it, and
 * choose() reads it. choose() checks the index against the adapter, forwards only that baby's
 * entity_id, then finishes.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.Relation_Persion_Adapter;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_CreatBaby_Change_Relation;
import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog-style activity listing the babies whose relation to the user is still unset (extra
 * "Baby_Relation_List" = ArrayList of maps with entity_id and name, from
 * Activity_CreatBaby_Change_Relation). The user picks one and OK opens
 * Activity_CreatBaby_Change_Relation for it with "Baby_Relation_List" = HashMap{entity_id}; that
 * screen saves the relation and comes back here while others remain unset.
 */
public class Relation_Dialog extends Activity {

	private Relation_Persion_Adapter adapter;
	/**
	 * -1 means no row is picked yet, and choose() refuses with a toast until one is.
	 */
	private int chosen = -1;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ArrayList<HashMap<String, String>> babies = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("Baby_Relation_List");
		// A missing extra becomes an empty list, so the adapter never gets null. OK then only
		// shows the toast.
		if (babies == null) {
			babies = new ArrayList<HashMap<String, String>>();
		}
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);

		TextView title = new TextView(this);
		title.setText(R.string.T_baby_relation);
		title.setGravity(Gravity.CENTER);
		title.setPadding(pad, pad, pad, pad);
		title.setTextSize(16);
		root.addView(title);

		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		adapter = new Relation_Persion_Adapter(this, babies);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chosen = position;
				adapter.setClickItem(position);
			}
		});
		// Height 0 with weight 1 makes the list take whatever space the title and buttons leave.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// With exactly one baby it is preselected, so OK works without a tap.
		if (babies.size() == 1) {
			chosen = 0;
			adapter.setClickItem(0);
		}

		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setId(android.R.id.button2);
		cancel.setText(android.R.string.cancel);
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void choose() {
		// This checks both bounds against the adapter's current count, so it catches -1 before any
		// pick and any stale index.
		if (chosen < 0 || chosen >= adapter.getCount()) {
			// The title string doubles as the prompt to pick a baby.
			Toast.makeText(this, R.string.T_baby_relation, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> baby = (HashMap<String, String>) adapter.getItem(chosen);
		// A new map holding only entity_id is sent, so the name and any other keys of the row are
		// not passed on.
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("entity_id", baby.get("entity_id"));
		startActivity(new Intent(this, Activity_CreatBaby_Change_Relation.class)
				.putExtra("Baby_Relation_List", extra));
		// Finishing after startActivity keeps this dialog out of the back stack behind the next
		// screen.
		finish();
	}
}
