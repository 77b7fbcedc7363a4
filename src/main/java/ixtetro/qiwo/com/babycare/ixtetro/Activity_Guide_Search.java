/*
 * Search screen for guide articles. At start it fetches hot keywords and the user's search history
 * on worker threads and shows them as tappable rows. A typed, tapped or IME search keyword then
 * starts a paged title search. Keyword lists come back through wordsHandler. Results come back
 * through searchHandler, which search() replaces with a new instance each time so that late
 * replies for an older keyword are dropped. All pages go into one list behind a SimpleAdapter, and
 * a scroll listener asks for the next page at the bottom while the total in the first result says
 * more exist.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Guide_Get_Search_List_Data;
import ixtetro.qiwo.com.babycare.Thread.Guide_Search_History_Data;
import ixtetro.qiwo.com.babycare.Thread.Guide_Search_Hot_Data;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 指南搜索: 热门搜索和搜索历史, 关键字搜索标题(每页10条, 滑到底加载下一页), 点击结果打开文章。
 */
public class Activity_Guide_Search extends Activity implements View.OnClickListener {
	/**
	 * HISTORY and RESULT_LIST share the value 1, but they arrive on different Handlers, so they
	 * never meet in one switch.
	 */
	private static final int HISTORY = 1;// Guide_Search_History_Data
	private static final int HOT = 2;// Guide_Search_Hot_Data
	private static final int RESULT_LIST = 1;// Guide_Get_Search_List_Data: 有结果
	private static final int RESULT_EMPTY = 2;// Guide_Get_Search_List_Data: 无结果

	private EditText guide_search_edit;
	private View guide_search_words;
	private LinearLayout guide_search_hot, guide_search_history;
	private ListView guide_search_list;
	private TextView guide_search_empty;
	private LoadingDialog loadingDialog;

	private final ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private String uid;
	private String keyword;
	private int page = 1;
	private boolean loading = false;
	private boolean noMore = false;// 下一页为空时不再加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_search);
		guide_search_edit = (EditText) findViewById(R.id.guide_search_edit);
		guide_search_words = findViewById(R.id.guide_search_words);
		guide_search_hot = (LinearLayout) findViewById(R.id.guide_search_hot);
		guide_search_history = (LinearLayout) findViewById(R.id.guide_search_history);
		guide_search_list = (ListView) findViewById(R.id.guide_search_list);
		guide_search_empty = (TextView) findViewById(R.id.guide_search_empty);
		findViewById(R.id.guide_search_back).setOnClickListener(this);
		findViewById(R.id.guide_search_btn).setOnClickListener(this);
		guide_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(guide_search_edit.getText().toString());
					return true;
				}
				return false;
			}
		});

		adapter = new SimpleAdapter(this, results, android.R.layout.simple_list_item_1,
				new String[] { "title" }, new int[] { android.R.id.text1 });
		guide_search_list.setAdapter(adapter);
		guide_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The tapped row's own map goes to the content screen. Positions match results one
				// to one because the list has no header views.
				bundle.putSerializable("map", results.get(position));
				startActivity(new Intent(Activity_Guide_Search.this, Activity_Guide_Content.class).putExtras(bundle));
			}
		});
		guide_search_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到底部且还有未加载的结果("num"为结果总数)时加载下一页
				if (!loading && !noMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount < total()) {
					// Example: with num = 25 and 10 rows loaded, showing rows 5 to 9 gives 5 + 5
					// >= 10 and 10 < 25, so page 2 is requested. Setting loading first keeps later
					// scroll callbacks from asking again during that fetch.
					loading = true;
					page++;
					// This uses the current searchHandler, so if a new search starts before this
					// page returns, its reply is ignored.
					new Thread(new Guide_Get_Search_List_Data(keyword, String.valueOf(page), uid, searchHandler)).start();
				}
			}
		});

		// The history request needs uid, so it is read before the keyword threads start. Both
		// threads reply to wordsHandler in whichever order they finish.
		uid = String.valueOf(DeviceMessage.getInstance().getUid(this));
		new Thread(new Guide_Search_Hot_Data(wordsHandler)).start();
		new Thread(new Guide_Search_History_Data(uid, wordsHandler)).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_search_back:
			finish();
			break;
		case R.id.guide_search_btn:
			search(guide_search_edit.getText().toString());
			break;
		}
	}

	private void search(String text) {
		// Blank or whitespace-only input only shows a toast and leaves the current keyword and
		// results as they are.
		if (TextUtils.isEmpty(text.trim())) {
			GToast.show(this, R.string.search_body_null);
			return;
		}
		keyword = text.trim();
		page = 1;
		loading = true;
		noMore = false;
		// Clearing and notifying before the request empties the list at once, so rows of the
		// previous keyword never mix with the new ones.
		results.clear();
		adapter.notifyDataSetChanged();
		// a LoadingDialog shows itself when made
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		} else {
			loadingDialog.show();
		}
		// Swapping the handler before the thread starts is what makes replies to any earlier
		// search or page request fail the identity check in handleMessage.
		searchHandler = newSearchHandler();
		new Thread(new Guide_Get_Search_List_Data(keyword, String.valueOf(page), uid, searchHandler)).start();
	}

	/** 结果总数, 每条结果都带有"num" */
	private int total() {
		// Every result map carries the overall count under "num", so only the first is read. If it
		// does not parse, the loaded size is returned, which makes totalItemCount < total() false
		// and stops paging.
		if (results.isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(results.get(0).get("num"));
		} catch (NumberFormatException e) {
			return results.size();
		}
	}

	/** 一行可点击的关键字, 点击即搜索 */
	private void addWords(LinearLayout layout, ArrayList<String> words) {
		layout.removeAllViews();
		for (final String word : words) {
			TextView tv = new TextView(this);
			tv.setText(word);
			tv.setTextSize(16);
			tv.setPadding(0, 16, 0, 16);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guide_search_edit.setText(word);
					search(word);
				}
			});
			layout.addView(tv);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler wordsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HISTORY:
				addWords(guide_search_history, (ArrayList<String>) msg.obj);
				break;
			case HOT:
				addWords(guide_search_hot, (ArrayList<String>) msg.obj);
				break;
			}
		}
	};

	/**
	 * This initializer runs before onCreate, so a handler exists before the first search. search()
	 * swaps it for a new one.
	 */
	private Handler searchHandler = newSearchHandler();

	/** 每次新搜索换一个Handler, 旧关键字的迟到结果不再处理 */
	@SuppressLint("HandlerLeak")
	private Handler newSearchHandler() {
		return new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A message posted to a handler that has since been replaced still arrives here.
			// Comparing with the field skips such stale replies before they touch the dialog or
			// the list.
			if (this != searchHandler) {
				return;
			}
			if (!isFinishing() && loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loading = false;
			if (msg.what == RESULT_LIST && msg.obj != null) {
				results.addAll((ArrayList<HashMap<String, String>>) msg.obj);
			} else if (msg.what == RESULT_EMPTY && page > 1) {
				noMore = true;
			}
			adapter.notifyDataSetChanged();
			// Any reply, even an empty one, hides the hot and history keywords, and nothing in
			// this screen shows them again.
			guide_search_words.setVisibility(View.GONE);
			guide_search_list.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
			guide_search_empty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};
	}
}
