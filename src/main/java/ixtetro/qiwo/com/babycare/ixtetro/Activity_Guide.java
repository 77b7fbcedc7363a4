/*
 * Shows a tabbed list of guide articles: a fixed week tab tied to the baby's age, plus one tab for
 * each catalog entry fetched from the server. Fetch tasks run on a single-thread executor and
 * report back to the handler by message code. The handler passes each list to onSuccess, which
 * fills the adapter and sets the empty, end-of-data and footer states. On startup, onCreate
 * computes the month-week key m_w, then onResume queues the catalog fetch, then initTitle builds
 * the tabs and checks the week tab, and finally the tab listener calls doLoad. ItemTitle,
 * pageindex, isLoading and allPage are shared by the refresh, load-more, tab and retry paths.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Guide_Get_Catalog_Data;
import ixtetro.qiwo.com.babycare.Thread.Guide_Get_Title_List_Data;
import ixtetro.qiwo.com.babycare.Thread.Guide_Get_Week_Recommend_Data;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.listview.LoadingHelper;
import ixtetro.qiwo.com.babycare.listview.LoadingListener;
import ixtetro.qiwo.com.babycare.listview.PullDownRefreshView;
import ixtetro.qiwo.com.babycare.listview.TestAdapter;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("ResourceAsColor")
public class Activity_Guide extends Activity implements LoadingListener {
	
	private static final String TAG = "GuideFragment";
	public static final int GET_CATALOG_SUCCESS = 1;
	public static final int GET_CONTER_SUCCESS = 2;
	public static final int LOAD_SUCCESS=3;
	public static final int WEEK_SUCCESS=4;
	public static final int TITLE_LIST_SUCCESS=5;
	public static final int WEEK_NO_SUCCESS=6;
	public TestAdapter adapter;
	TextView button1;
	ListView listView;
	LoadingHelper loadingHelper;
	RadioGroup radioGroup1;
	// 分页，起步，每页数据量
	public int pageindex = 1;
	/**
	 * onSuccess treats any page shorter than this as the last page.
	 */
	public int DataSizePerPage = 10;
	ArrayList<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
	/**
	 * Set true by doLoad and doLoadMore and cleared by onSuccess and onFail; pull-to-refresh and
	 * load-more do nothing while it is set.
	 */
	boolean isLoading=false;;
	/**
	 * Taken from the "num" field of the first row of the latest title page; doLoadMore compares it
	 * against pageindex.
	 */
	int allPage=1;
	
	LoadingDialog loadingDialog =null;
	/**
	 * Null until the first onResume; a later change of the stored baby name makes onResume
	 * recompute the age and reload.
	 */
	String Baby_Name=null;
	
	/**
	 * Month-week key such as "4-2", built by initBaby_Age and sent with every week or title
	 * request; it stays null if the birthday cannot be parsed.
	 */
	String m_w=null;

	/**
	 * A single worker thread, so queued requests run one at a time in the order they were
	 * submitted.
	 */
	ExecutorService transThread=null;//线程
	
	
	private ArrayList<HashMap<String,String>> arrayList=null;
	private ArrayList<HashMap<String,String>> weekList=null;
	private ArrayList<HashMap<String,String>> titleList=null;

	/**
	 * 数据线程执行完毕回调
	 */
	Handler handler = new Handler(){
		// The handler is created while the activity is constructed on the main thread, so results
		// are handled on the UI thread and may touch views directly.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CATALOG_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				arrayList=(ArrayList<HashMap<String, String>>) msg.obj;
				Log.i(TAG, "GET_CATALOG_SUCCESS");
				// A null catalog shows the error view with a retry button; otherwise the tab row
				// is rebuilt from the catalog.
				if (arrayList==null) {
					Log.e(TAG, "\ufffd\u0634\ufffdarrayList==null");
					onFail();
				}else {
					initTitle(arrayList);
				}
				break;
			case WEEK_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Log.i(TAG,"WEEK_SUCCESS");
				weekList=(ArrayList<HashMap<String, String>>) msg.obj;
				// A null week result is ignored here, leaving the list as it was.
				if (weekList!=null) {
					onSuccess(weekList);
				}
				break;
			case TITLE_LIST_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Log.i(TAG, "TITLE_LIST_SUCCESS");
				titleList=(ArrayList<HashMap<String, String>>) msg.obj;
				if (titleList!=null) {
					// Example: if the first row carries num "25", allPage becomes 25 and
					// doLoadMore stops asking once pageindex reaches 4.
					allPage=Integer.valueOf(titleList.get(0).get("num"));
					onSuccess(titleList);
				}else {
					// On the first page, a null result clears old rows so that onSuccess(null)
					// shows the empty view.
					if (pageindex == 1 && adapter != null) adapter.clear();  //清空已加载数据
					onSuccess(null);
				}
				break;
			//数据加载不出来
			case WEEK_NO_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Treated as an empty result; it then falls into default, which only breaks.
				onSuccess(null);
			default:
				break;
			}
		};
	};
	
	
	private void init() {
		// Must run after setContentView because it looks up views; the helper routes its retry
		// button to OnRetryClick.
		loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.ShowLoading();
		loadingHelper.SetListener(this);
		refreshView = (PullDownRefreshView) findViewById(R.id.pulldown_refreshview);
		// The list is taken as the refresh view's second child, so this depends on the order in
		// the layout.
		listView = (ListView) refreshView.getChildAt(1);
		adapter = new TestAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		refreshView.setOnRefreshListener(new PullDownRefreshView.pullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Deferred to the UI queue; the isLoading check drops pulls made while a request
				// is still running.
				refreshView.post(new Runnable() {
					@Override
					public void run() {
						if (!isLoading) {
							pageindex = 1;
							doLoad();
						}
					}
				});
			}
		}, 0);

		refreshView.setOnLoadMoreListener(new PullDownRefreshView.onLoadMoreListener() {
			@Override
			public void onLoadMore() {
				refreshView.setOnLoadState(false, false);
				if (!isLoading) {
					// pageindex is incremented before loading. The week tab has a single page, so
					// onSuccess(null) there ends paging and shows the "finished" toast.
					pageindex ++;
				   	if(ItemTitle==0) {
				   		onSuccess(null);
				   	}else {
				   		doLoadMore();
					}
				}
			}
		});
	}


	/*
	 * 刷新
	 */
	public void doLoad() {
		// Requests the first page of the current tab: ItemTitle 0 means the week tab, and n > 0
		// means catalog entry n-1.
		isLoading = true;
			pageindex=1;
			if (adapter != null)
				adapter.clear();
			refreshView.setOnLoadState(false, true);
		
			if (ItemTitle==0) {
				transThread.execute(new Guide_Get_Week_Recommend_Data(m_w, handler));
			}else {
				if (arrayList!=null) {
					// Example: ItemTitle 3 fetches arrayList.get(2)'s id, because index 0 of the
					// tabs is taken by the week tab.
					String id=arrayList.get(ItemTitle-1).get("id");
					transThread.execute(new Guide_Get_Title_List_Data(id,m_w, String.valueOf(pageindex), handler));
				}
			}
		}
	/*
	 * 加载更多
	 */
	public void doLoadMore() {
		isLoading = true;
		if (ItemTitle==0) {
			transThread.execute(new Guide_Get_Week_Recommend_Data(m_w, handler));
		}else {
			String id=arrayList.get(ItemTitle-1).get("id");
			System.out.println("pageindex"+pageindex+"**allPage:"+allPage);
			// Fetches only while pageindex*10 <= allPage+10. With allPage 25, page 3 gives 30-35 <
			// 0 and is fetched, while page 4 gives 40-35 = 5 > 0 and ends paging.
			if (pageindex*10-(allPage+10)>0) {
				onSuccess(null);
			} else {
				transThread.execute(new Guide_Get_Title_List_Data(id,m_w, String.valueOf(pageindex), handler));
			}
		}
	}

	/**
	 * 请求数据成功回调
	 */
	public void onSuccess(ArrayList<HashMap<String,String>> items){
		System.out.println("onSuccess----------");
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		this.items = items;
		// During a pull refresh, old rows are cleared before the new ones are added and the header
		// is closed.
		if(refreshView.getRefreshState()){
			if(adapter != null) adapter.clear();
			refreshView.finishRefreshing();
		}
		refreshView.setOnLoadState(false, false);
		refreshView.initListFootView(adapter);
		adapter.addItems(this.items);

		// Example: page 1 with 0 rows shows the empty view; page 2 with 4 rows (fewer than 10) or
		// a null result shows the toast and removes the footer.
		if((items == null || items.size() == 0) && pageindex == 1){
			loadingHelper.ShowEmptyData(); 
			refreshView.removeListFootView();
		}else if(items == null || items.size() < DataSizePerPage){
			Toast.makeText(this, R.string.loading_data_finished, Toast.LENGTH_SHORT).show();
			refreshView.removeListFootView();
		}
	}

	/**
	 * 请求数据失败回调
	 */
	public void onFail(){
		// Shows the network error view, whose retry button leads to OnRetryClick.
		isLoading = false;
		loadingHelper.ShowError(getResources().getString(R.string.network_error));
	}

	PullDownRefreshView refreshView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_main);
		radioGroup1=(RadioGroup) findViewById(R.id.radioGroup1);
		
		radioGroup1.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		
		// 搜索按钮
		button1=(TextView) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(Activity_Guide.this, Activity_Guide_Search.class);
				startActivity(intent);
			}
		});
		
		// The executor is created only after init and initBaby_Age, so neither may submit tasks;
		// the first submission comes from onResume.
		init();
		loadingDialog=new LoadingDialog(this);
		initBaby_Age(DeviceMessage.getInstance().getBirthday(getApplicationContext()));
		
		transThread=Executors.newSingleThreadExecutor();
		
	}
	
	@Override
	protected void onResume() {
		System.out.println("Baby_Name:"+Baby_Name);
		
		System.out.println("Baby_Name-get:"+DeviceMessage.getInstance().getBaby_Name(
				getApplicationContext()));
		// On the first resume, cache the name and fetch the catalog once. On later resumes, a
		// changed name recomputes the age key and reloads the current tab.
		if (Baby_Name==null) {
			Baby_Name=DeviceMessage.getInstance().getBaby_Name(
					getApplicationContext());
			String temp = String.format(getString(R.string.someones_diary), Baby_Name);
			
			if (arrayList==null) {
				transThread.execute(new Guide_Get_Catalog_Data(handler));
			}
		}else{
			if (!Baby_Name.equals(DeviceMessage.getInstance().getBaby_Name(
					getApplicationContext()))) {
				Baby_Name=DeviceMessage.getInstance().getBaby_Name(
						getApplicationContext());
				initBaby_Age(DeviceMessage.getInstance().getBirthday(getApplicationContext()));
				doLoad();
			}
		}
		
		super.onResume();
	}
	
	/*
	 * 根据宝宝年龄
	 */
	private void initBaby_Age(String birthday) {
		Date date = Calendar.getInstance().getTime();
		long dateb = date.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		Date date2;
		try {
			date2 = sdf.parse(birthday);
			long birthb = date2.getTime();
			// Whole days elapsed since the birthday, truncated.
			long day = (dateb - birthb) / (24 * 60 * 60 * 1000);
			// Months are 30-day blocks numbered from 1, and weeks are numbered from 1 within the
			// month. Example: day 100 gives m 4 and w 10/7+1 = 2, so the key is "4-2".
			int m=(int) (day/30+1);
			int w=(int) ((day%30)/7+1);
			System.out.println(String.valueOf(m)+"::*****::"+w);
			// day%30 can reach 29, and 29/7+1 = 5, so week 5 is folded into 4. Example: day 58
			// gives "2-4".
			if (w==5) {
				w=4;
			}
			m_w = String.valueOf(String.valueOf(m))+"-"+String.valueOf(w);
			System.out.println(String.valueOf(m)+"**"+w+"::*****::"+m_w);
			DeviceMessage.getInstance().setBaby_Age(getApplicationContext(), m_w);
		} catch (ParseException e) {
			// On a parse failure, m_w keeps its previous value (null on the first call), so the
			// week tab shows the empty view.
			e.printStackTrace();
		}
		
	}

	/**
	 * Index 0 holds the week button, followed by one button per catalog entry in arrayList order;
	 * the tab listener uses this list to recolor the tabs.
	 */
	ArrayList<RadioButton> buttons=null;
	@SuppressLint("ResourceAsColor")
	protected void initTitle(ArrayList<HashMap<String,String>> arrayList) {
		Log.i(TAG, "initTitle");
		System.out.println("initTitle");
		// Clears earlier tabs so that a repeated catalog result does not duplicate them.
		radioGroup1.removeAllViews();
		buttons=new ArrayList<RadioButton>();
		RadioButton rButton = new RadioButton(Activity_Guide.this);
		rButton.setBackgroundResource(R.color.title_back_white);
		rButton.setButtonDrawable(R.drawable.bot);
		rButton.setPadding(20, 10, 20, 10);
		rButton.setText(getResources().getString(R.string.week));
		rButton.setGravity(android.view.Gravity.CENTER);

		rButton.setTextColor(R.color.title_text_back);

		// -1, -1 are MATCH_PARENT for both width and height.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -1);
		radioGroup1.addView(rButton, params2);

		ImageView imageView = new ImageView(Activity_Guide.this);
		imageView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.line_shu));
		radioGroup1.addView(imageView);
		
		buttons.add(rButton);
		for (int i = 0; i < arrayList.size(); i++) {
			System.out.println("arrayList2"+arrayList.get(i).get("title"));
			RadioButton tempButton = new RadioButton(Activity_Guide.this);
			tempButton.setBackgroundResource(R.color.title_back_white);
			tempButton.setButtonDrawable(R.drawable.bot);
			tempButton.setPadding(20, 10, 20, 10);

			tempButton.setText(arrayList.get(i).get("title"));
			tempButton.setGravity(android.view.Gravity.CENTER);

			tempButton.setTextColor(R.color.title_text_back);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
			radioGroup1.addView(tempButton, params);

			ImageView imageView2 = new ImageView(Activity_Guide.this);
			imageView2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.line_shu));
			radioGroup1.addView(imageView2);
			
			buttons.add(tempButton);
		}
		
		// Checking a child of the RadioGroup fires the group's listener, which sets ItemTitle 0
		// and starts the first week load.
		rButton.setChecked(true);
	}

	@Override
	public void onDestroy() {
		// shutdown stops accepting new tasks, while tasks already queued or running still finish.
		transThread.shutdown();
		super.onDestroy();
	}

	class MyRadioGroupOnCheckedChangedListener
			implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group,int checkedId) {
			// Highlights the checked tab in pink and resets the rest, then maps the tab to
			// ItemTitle by its text.
			RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
			Log.i(TAG, tempButton.getText().toString());
			for (int i = 0; i < buttons.size(); i++) {
				if (buttons.get(i).getId()==checkedId) {
					buttons.get(i).setTextColor(getResources().getColor(R.color.pink_background));
				}else {
					buttons.get(i).setTextColor((getResources().getColor(R.color.title_text_back)));
				}
			}
			
			// The week tab is recognized by its label, so a catalog title equal to that label
			// would also be treated as the week tab.
			if (tempButton.getText().toString().equals(getResources().getString(R.string.week))) {
				ItemTitle=0;
				// If the week list was loaded before, it reloads without the dialog. If m_w is
				// null, no request is made and the empty view is shown.
				if(weekList!=null){
					if (pageindex == 1 && adapter != null) adapter.clear();
					doLoad();
				}else{
					if (m_w!=null) {
						if (!loadingDialog.isShowing()) {
							loadingDialog.show();
						}
						System.out.println("*******************");
						doLoad();
					}else {
						pageindex = 1;
						if (adapter != null) adapter.clear();
						onSuccess(null);
					}
				}
				Log.i(TAG, "**"+getResources().getString(R.string.week));
			}else {
				if (arrayList.size()>0) {
					for (int i = 0; i < arrayList.size(); i++) {
						// Matches by title, so with duplicate titles the first entry wins; i+1
						// keeps 0 free for the week tab.
						if (arrayList.get(i).get("title").equals(tempButton.getText().toString())) {
							ItemTitle=i+1;
							if (!loadingDialog.isShowing()) {
								loadingDialog.show();
							}
							doLoad();
							Log.i(TAG, String.valueOf(i)+"*****");
							break;
						}
					}
					
				}
			}
		
		}
	}

	/**
	 * -1 until a tab is checked, 0 for the week tab, and n for catalog entry n-1.
	 */
	int ItemTitle=-1;
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row's map is passed as the "map" extra, which
			// Activity_Guide_Content.onCreate reads.
			adapter.setClickItem(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("map", (Serializable) adapter.getTestItems().get(position));
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(Activity_Guide.this, Activity_Guide_Content.class);
			startActivity(intent);
		}
	};

	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		if(adapter != null) adapter.clear();
		refreshView.setOnLoadState(false, false);
		pageindex = 1;
		if (arrayList == null) {
			transThread.execute(new Guide_Get_Catalog_Data(handler));
			return;
		}
		doLoad();
	}

}
