/*
 * Shows a list of articles for one category, taken from the launching intent, and lets the user
 * switch to a keyword search. Each fetch runs a worker on a new thread that reports back through
 * the shared handler. The handler parses the JSON reply, swaps in the new list and binds it to the
 * pagination list through the adapter. Typing in the search box fetches again on every change: the
 * category list when the trimmed text is empty, a keyword search otherwise. The two tab labels
 * only swap which list view is visible and recolour themselves.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.HelperSearchThread;
import ixtetro.qiwo.com.babycare.Thread.getHotTags_Thread;
import ixtetro.qiwo.com.babycare.Thread.getlistByCatidThread;
import ixtetro.qiwo.com.babycare.models.Helper_Information;
import ixtetro.qiwo.com.babycare.ui.PaginationListView;

import com.squareup.picasso.Picasso;
import com.cyrorel.custom.library.weight.XListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Comprehensive extends Activity implements View.OnClickListener {

    private static final String Tag = "Activity_Comprehensive";
    /**
     * Intent extra keys read in addwidget: the first holds the title text, the second the category
     * id.
     */
    public static final String ComprehensiveExtra = "ComplementaryFoodExtra";
    public static final String ComprehensiveCatidExtra = "ComplementaryFoodCatidExtra";
    public static final int ClassCode = 445;
	private ImageView back;
	private PaginationListView comprehensive_list;
	FrameLayout com_title;
	private EditText comprehensive_edit;
	private TextView comprehensive_title,thenew,theclassify;
	private LinearLayout linear_comp,search_linear;
	private ComplementaryfoodAdapter _adapter = null;
	private ImageView search_title;
	
	private List<Helper_Information> helperInformationlist;

	/**
	 * PAGESIZE and COUNT are rewritten by the handler after each non-empty reply and read by the
	 * next category request.
	 */
	private int PAGESIZE = 20;// 一页显示的条目
	private int PAGE = 1;
	private int COUNT = 1;
	private int catid;
	/**
	 * Request code for keyword searches; the handler expects it back in arg2, next to 451 for
	 * category loads.
	 */
	private final int SearchCode = 258;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag","Activity_Comprehensive");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comprehensive);
		addwidget();
	}

	private void addwidget() {
		String title = getIntent().getStringExtra(ComprehensiveExtra);
		// Falls back to category 24 when the launching intent carries no id.
		catid = getIntent().getIntExtra(ComprehensiveCatidExtra, 24);
		thenew = (TextView) findViewById(R.id.thenew);
		theclassify = (TextView) findViewById(R.id.theclassify);
		search_linear = (LinearLayout) findViewById(R.id.search_linear);
		linear_comp = (LinearLayout) findViewById(R.id.linear_comp);
		com_title = (FrameLayout) findViewById(R.id.com_title);
		search_title = (ImageView) findViewById(R.id.search_title);
		back = (ImageView) findViewById(R.id.back);
		comprehensive_title = (TextView) findViewById(R.id.comprehensive_title);
		comprehensive_list = (PaginationListView) findViewById(R.id.comprehensive_list);
		comprehensive_edit = (EditText) findViewById(R.id.comprehensive_edit);
		mListView = (XListView) findViewById(R.id.mListView);
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
		// Registered before the first load, so any text change from here on triggers another
		// fetch.
		comprehensive_edit.addTextChangedListener(textWatcher);
		if (title != null) {
			comprehensive_title.setText(title);
		}
		// First fetch happens at creation with PAGESIZE 20; its result arrives later on the
		// handler.
		getContentbycatid(catid);

		thenew.setOnClickListener(this);
		back.setOnClickListener(this);
		theclassify.setOnClickListener(this);
		search_title.setOnClickListener(this);
		// The search bar starts hidden; a click on search_title shows it.
		search_linear.setVisibility(View.GONE);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "onTextChanged--------------->");
			// Each keystroke starts a new fetch thread with the current trimmed text of the box.
			getThread();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
		}
	};

	private void getSearchThread(String kw) {
		new Thread(new HelperSearchThread(SearchCode, kw, handler)).start();
	}

	private void getContentbycatid(int catid) {
		// 451 is the code the handler matches for category results; the current PAGESIZE and PAGE
		// go with the request, so later calls ask for larger pages.
		new Thread(new getlistByCatidThread(handler, catid, 451,
				PAGESIZE, PAGE)).start();
	}

	/**
	 * Also used by the list's load-more callback, so reaching the end repeats whichever fetch the
	 * search box selects: the category list for empty or whitespace-only text, a search otherwise.
	 */
	public void getThread() {
		String str = comprehensive_edit.getText().toString().trim();
		if (str.equals("")) {
			getContentbycatid(catid);
		} else {
			getSearchThread(str);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_title:
			// Opening search shows the pagination list and hides the tab bar and the second list;
			// closing only hides the bar and restores the tabs, leaving both lists as they were.
			if(search_linear.getVisibility()==View.GONE){
				search_linear.setVisibility(View.VISIBLE);
				comprehensive_list.setVisibility(View.VISIBLE);
				linear_comp.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}else{
				search_linear.setVisibility(View.GONE);
				linear_comp.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.thenew:
			SetNew();
			break;
		case R.id.theclassify:		
			SetClassify();
			break;
		default:
			break;
		}
	}
	
	public void SetNew(){
		thenew.setTextColor(getResources().getColor(R.color.pink_background));
		theclassify.setTextColor(getResources().getColor(R.color.result_view));
		comprehensive_list.setVisibility(View.VISIBLE);	
		mListView.setVisibility(View.GONE);
	}
	
	public void SetClassify(){
		thenew.setTextColor(getResources().getColor(R.color.result_view));
		theclassify.setTextColor(getResources().getColor(R.color.pink_background));
		comprehensive_list.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	private ImageView food_item_image;
	private TextView food_item_text, food_item_text_s;
	private XListView mListView;

	/**
	 * Reads helperInformationlist directly, so it is created only after that list has been set,
	 * and later list swaps reach it through notifyDataSetChanged.
	 */
	private class ComplementaryfoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return helperInformationlist.size();
		}

		@Override
		public Object getItem(int position) {
			return helperInformationlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; their child views are looked up again on each call and
			// stored in shared activity fields.
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_Comprehensive.this)
						.inflate(R.layout.comprehensive_item, null);
			} 
			food_item_image = (ImageView) convertView.findViewById(R.id.food_item_image);
			food_item_text = (TextView) convertView.findViewById(R.id.food_item_text);
			food_item_text_s = (TextView) convertView.findViewById(R.id.food_item_text_s);
			
			Helper_Information info = helperInformationlist.get(position);
			String url = info.getThumb();
			// An empty thumb URL shows the d_icon drawable instead of loading an image.
			if(!url.equals("")){
				Picasso.with(Activity_Comprehensive.this).load(url).into(food_item_image);
			}else{
				food_item_image.setBackgroundResource(R.drawable.d_icon);
			}
			
			food_item_text.setText(info.getTitle());
			food_item_text_s.setText("阅读 "+info.getHits());

			return convertView;
		}
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread and
	 * can touch views directly; every fetch thread, including the hot-tags one, posts here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg != null) {


					// msg.obj holds the raw reply text; it must parse as a JSON object with a
					// status object that carries a code.
					JSONObject jo = new JSONObject(msg.obj.toString());
					JSONObject j_status = jo.getJSONObject("status");
					// Any code other than 200 shows a failure toast; a parse failure is only
					// logged through the catch below.
					if (j_status.getInt("code") == 200) {

						// arg2 picks the branch: category (451) and search (SearchCode) replies
						// share handling, and any other value with status 200 is ignored.
						switch (msg.arg2) {
						case 451:
						case SearchCode:
							JSONArray jay =jo.getJSONArray("data");
							// The list field is replaced with a new list on every non-empty response, so the
							// adapter and the item click listener always read the latest page; an
							// empty result leaves the list view showing the earlier rows.
							List<Helper_Information> result = Activity_Assistant.gethelperinformationbyJson(jay);
							if(result.size()>0){
								helperInformationlist = result;

								// The adapter is attached once, on the first non-empty reply;
								// later replies only notify it.
								if(_adapter==null){
									_adapter = new ComplementaryfoodAdapter();
									comprehensive_list.setAdapter(_adapter);
								}else{
									_adapter.notifyDataSetChanged();
								}

								// Both listeners are set again on every non-empty reply, replacing
								// the earlier ones.
								comprehensive_list
										.setOnLoadListener(new PaginationListView.OnLoadListener() {

											@Override
											public void onLoad() {
												getThread();
											}
										});

								// PAGE stays 1 and the list is replaced on each reply, so each load
								// asks for one more page of 20 rows: 40 after the first success,
								// then 60.
								COUNT += 1;
								PAGESIZE = 20 * COUNT;
								comprehensive_list.loadComplete();
								
								comprehensive_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										Intent intent = new Intent();
										intent.setClass(Activity_Comprehensive.this, Activity_AssistankWebView.class);
										intent.putExtra("TitleStringExtra", "知识详情");
										// arg2 is the clicked row position, used as the index into
										// the current list.
										intent.putExtra("URLStringExtra", helperInformationlist.get(arg2).getUrl());
										startActivity(intent);
									}
									
								});
							}
							break;
						}
					} else {
						Toast.makeText(Activity_Comprehensive.this, "获取数据失败。",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate.
		getHotTagsThread();
	}

	private void getHotTagsThread() {
		new Thread(new getHotTags_Thread(handler)).start();
	}

}
