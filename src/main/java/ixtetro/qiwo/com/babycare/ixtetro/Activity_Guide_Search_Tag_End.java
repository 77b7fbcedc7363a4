/*
 * Lists the titles of the articles that carry the given tag. When there is a tag, it shows a
 * loading dialog and runs Guide_Get_Search_tag_Data on a background thread. Handler appends a
 * RESULT_LIST reply to results, which backs the SimpleAdapter, and shows the empty label when
 * nothing came back. Tapping a row passes that row's map to Activity_Guide_Content.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Guide_Get_Search_tag_Data;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 标签搜索结果: 列出带该标签("tag")的文章标题, 点击打开文章。
 */
public class Activity_Guide_Search_Tag_End extends Activity {
	private static final int RESULT_LIST = 1;// Guide_Get_Search_tag_Data: 有结果

	/**
	 * The adapter holds this same list instance, so results must be changed in place and then
	 * followed by notifyDataSetChanged, never replaced.
	 */
	private final ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private ListView guide_tag_list;
	private TextView guide_tag_empty;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_search_tag_end);
		String tag = getIntent().getStringExtra("tag");
		((TextView) findViewById(R.id.guide_tag_title)).setText(tag);
		findViewById(R.id.guide_tag_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		guide_tag_empty = (TextView) findViewById(R.id.guide_tag_empty);
		guide_tag_list = (ListView) findViewById(R.id.guide_tag_list);
		adapter = new SimpleAdapter(this, results, android.R.layout.simple_list_item_1,
				new String[] { "title" }, new int[] { android.R.id.text1 });
		guide_tag_list.setAdapter(adapter);
		guide_tag_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("map", results.get(position));
				startActivity(new Intent(Activity_Guide_Search_Tag_End.this, Activity_Guide_Content.class).putExtras(bundle));
			}
		});
		// Without a tag no dialog is created and no request is made, so handler never runs and the
		// empty label keeps its layout visibility.
		if (tag != null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			new Thread(new Guide_Get_Search_tag_Data(tag, handler)).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog only while the activity is not finishing, so a reply that
			// arrives while leaving does not touch the dialog.
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
			if (msg.what == RESULT_LIST && msg.obj != null) {
				results.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
			}
			// Runs on every reply, so another message code or a null list leaves results empty and
			// shows the empty label.
			guide_tag_empty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};
}
