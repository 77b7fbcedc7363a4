/*
 * Shows a baby's event reminders in two swipe-to-delete lists, with upcoming ones in the upper
 * list and expired ones in the lower list, and above them the vaccine doses that are due soonest.
 * Loading work runs on one single-thread executor, plus one plain thread. Those tasks read stored
 * or fetched JSON and post the results to the main-thread handler as message codes. The handler
 * sorts and splits the reminders, fills the adapters and sizes each list to fit its rows. A delete
 * first records which list and which row, then queues a delete task; the success message removes
 * that row and resizes the list. Whether the reminder's uid matches the current user decides if a
 * row opens the edit screen or the read-only screen, and whether it may be deleted.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.Event_Remind_Adapter;
import ixtetro.qiwo.com.babycare.Adapter.MessageAdapter;
import ixtetro.qiwo.com.babycare.Thread.Event_Remind_Delete_Data;
import ixtetro.qiwo.com.babycare.Thread.Event_Remind_Get_All_Data;
import ixtetro.qiwo.com.babycare.Thread.Family_Get_Name_List_Data;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;
import ixtetro.qiwo.com.babycare.listview.SwipeMenu;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuCreator;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuItem;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuListView;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuListView.OnMenuItemClickListener;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuListView.OnSwipeListener;
import ixtetro.qiwo.com.babycare.models.Bean;
import ixtetro.qiwo.com.babycare.models.MyVaccin;
import ixtetro.qiwo.com.babycare.ui.CustomTitleLayout;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the reminder screen; the handler below dispatches on the message codes declared here,
 * which the loader and delete tasks send back.
 */
@SuppressLint("SimpleDateFormat")
public class Activity_Event_Remind__List extends BaseActivity {
	/**
	 * Each code is a distinct handler case; codes 9 to 11 are not handled in this class.
	 */
	public static final int REMIND_LIST_SUCCEED = 1;
	public static final int REMIND_LIST_NO_SUCCEED = 2;
	public static final int DELETE_REMIND_SUCCEED = 3;
	public static final int DELETE_REMIND_NO_SUCCEED = 4;
	public static final int GET_NAME_SUCCEED = 5;
	public static final int GET_NAME_NO_SUCCEED = 6;
	public static final int REMIND_LIST_NO_DATA = 7;
	/**
	 * The menu-click listeners send this code as the literal 8.
	 */
	public static final int REMIND_NOT_DELETE = 8;
	public static final int ACCINE_NO_DATA = 9;
	public static final int EVENT_NO_DATA = 10;
	public static final int BABYRE_NO_DATA = 11;
	public static final int VACCINE_DATA = 12;

	/**
	 * mAdapter backs the upcoming list and mAdapter2 the expired list; both get the same family
	 * name list.
	 */
	private Event_Remind_Adapter mAdapter, mAdapter2;
	private SwipeMenuListView mListView, mListView2;

	private CustomTitleLayout titleLayout;
	ImageButton btnBack;
	Button btnDone;
	TextView actionBarTitle;
	private String TAG = "Activity_Event_Remind__List";
	LinearLayout linearLayout;
	private boolean Up_Down = true;//删除时判断是上面的列表还是过期的列表
	private ExecutorService transThread = null;
	private MessageAdapter adapter;
	String baby_id;
	ArrayList<HashMap<String, String>> items = null;
	ArrayList<HashMap<String, String>> listMessage ;
	ArrayList<HashMap<String, String>> listName ;
	/**
	 * Rebuilt each time a REMIND_LIST_SUCCEED message arrives, by splitting listMessage around the
	 * current time.
	 */
	ArrayList<HashMap<String, String>> oldList = null;
	ArrayList<HashMap<String, String>> nowList = null;
	/**
	 * Row positions stored just before a delete is queued; deleteSucceed reads the one that
	 * Up_Down selects once the delete task reports success.
	 */
	int myDeleteItem, myOldDeleteItem;
	/**
	 * Touch coordinates from ACTION_DOWN (tmp1) and ACTION_UP (tmp2), used by onTouchEvent to
	 * detect a horizontal swipe.
	 */
	float x_tmp1;
	float y_tmp1;
	float x_tmp2;
	float y_tmp2;
	private ScrollView scrollView;
	private TextView textView_old;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features that are
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_remind);
		// Read before init() runs, because the queued runnables use baby_id to look up stored
		// data.
		baby_id = DeviceMessage.getInstance().getEntity_Id(this);
		init();
		initData();
	}

	@Override
	protected void initView() {
	}

	private void init() {
		items = new ArrayList<HashMap<String, String>>();

		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		btnDone = (Button) findViewById(R.id.done);
		btnBack = (ImageButton) findViewById(R.id.back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		btnDone.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Opens the add screen only once the family name list has arrived. Before that,
				// the first tap just sets an empty list, so a second tap opens the screen with no
				// names.
				if (listName != null) {
					Intent i = new Intent();
					i.putExtra("list", listName);
					i.setClass(Activity_Event_Remind__List.this,
							Activity_Event_Remind__Add.class);
					startActivity(i);
				} else {
					listName = new ArrayList<HashMap<String, String>>();
				}
			}
		});
		// Runs on its own thread, outside transThread, so its result can reach the handler before
		// or after the executor's tasks.
		new Thread(new Family_Get_Name_List_Data(this, handler)).start();
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// Kept as a string so it can be compared directly with the uid strings held in each row
		// map.
		final String myUid=String.valueOf(DeviceMessage.getInstance().getUid(getApplicationContext()));
		scrollView=(ScrollView) findViewById(R.id.scrollView1);
		textView_old=(TextView) findViewById(R.id.textView_old);
		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		mListView2 = (SwipeMenuListView) findViewById(R.id.listView2);
		mAdapter = new Event_Remind_Adapter(this);
		mAdapter2 = new Event_Remind_Adapter(this);
		mListView.setAdapter(mAdapter);
		mListView2.setAdapter(mAdapter2);
		// Returning false leaves every touch to the list's own swipe and click handling.
		mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mListView2.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// set creator
		mListView.setMenuCreator(creator);
		mListView2.setMenuCreator(creator);

		// listener item click event
		mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				System.out.println("mListView1.setOnMenuItemClickListener:"
						+ position);
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) mListView
						.getAdapter().getItem(position);
				// Only the reminder's creator may delete it. Anyone else gets the
				// REMIND_NOT_DELETE toast and no request is sent.
				if (Integer.valueOf(map.get("uid")) == DeviceMessage
						.getInstance().getUid(getApplicationContext())) {
					// Set before delete() so that deleteSucceed later removes from the upper list
					// at this position.
					Up_Down = true;
					myDeleteItem = position;
					delete(map);
				} else {
					handler.sendEmptyMessage(8);
				}
				return false;
			}
		});
		mListView2.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				System.out.println("mListView2.setOnMenuItemClickListener:"
						+ position);
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) mListView2
						.getAdapter().getItem(position);
				if (Integer.valueOf(map.get("uid")) == DeviceMessage
						.getInstance().getUid(getApplicationContext())) {
					// Marks the lower, expired list as the target for deleteSucceed.
					Up_Down = false;
					myOldDeleteItem = position;
					delete(map);
				} else {
					handler.sendEmptyMessage(8);
				}
				return false;
			}
		});

		// listener item swipe event
		mListView.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		mListView2.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
				System.out.println("***swipe start:" + position);
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
				System.out.println("***swipe end:" + position);
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) mListView
						.getAdapter().getItem(position);
				String uid=map.get("uid");

				// The creator gets the editable update screen; other family members get the
				// read-only screen. Both receive the row map and the name list.
				if (uid.equals(myUid)) {
					// Only the upper list's adapter is told which row was clicked.
					mAdapter.setClickItem(position);
					Intent i = new Intent();
					i.putExtra("map", 
							(Serializable) mListView.getAdapter().getItem(position));
					i.putExtra("list", listName);
					i.setClass(Activity_Event_Remind__List.this,
							Activity_Event_Remind__Update.class);
					startActivity(i);
				} else {
					Intent i = new Intent();
					i.putExtra("map", 
							(Serializable) mListView.getAdapter().getItem(position));
					i.putExtra("list", listName);
					i.setClass(Activity_Event_Remind__List.this,
							Activity_Event_Remind_De.class);
					startActivity(i);

				}
			}
		});
		mListView2.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) mListView2
						.getAdapter().getItem(position);
				String uid=map.get("uid");

				if (uid.equals(myUid)) {
					Intent i = new Intent();
					i.putExtra("map", 
							(Serializable) mListView2.getAdapter().getItem(position));
					i.putExtra("list", listName);
					i.setClass(Activity_Event_Remind__List.this,
							Activity_Event_Remind__Update.class);
					startActivity(i);
				} else {
					Intent i = new Intent();
					i.putExtra("map", 
							(Serializable) mListView2.getAdapter().getItem(position));
					i.putExtra("list", listName);
					i.setClass(Activity_Event_Remind__List.this,
							Activity_Event_Remind_De.class);
					startActivity(i);
					
				}
				
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), position + " long click", 0).show();
				return false;
			}
		});
		mListView2.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplicationContext(), position + " long click", 0).show();
				return false;
			}
		});

		// A single-thread executor runs its tasks one at a time in queue order. The stored vaccine
		// data is read first, then vaccines are fetched, then family relations and the stored
		// reminders are read. The tasks queued in onResume run after these.
		transThread = Executors.newSingleThreadExecutor();
		transThread.execute(runnable);
		transThread.execute(new ixtetro.qiwo.com.babycare.Thread.Vaccin_Get_List_Data(
				DeviceMessage.getInstance().getEntity_Id(this), 18, this, handler, VACCINE_DATA));
		transThread.execute(runBabyRelation);
		transThread.execute(runEvent);
	}



	// 删除
	private void delete(HashMap<String, String> ht_map) {
		// Queued on the same executor, so the delete waits behind any loading task still pending.
		// The handler receives the outcome as DELETE_REMIND_SUCCEED or DELETE_REMIND_NO_SUCCEED.
		transThread.execute(new Event_Remind_Delete_Data(
				getApplicationContext(), handler, ht_map.get("id")));
	}

	/**
	 * Runs only after the server confirms a delete. Up_Down picks the list, and the row position
	 * saved in the menu-click listener picks the row.
	 */
	private void deleteSucceed() {
		System.out.println("myDeleteItem:" + myDeleteItem);
		if (Up_Down) {
			mAdapter.removeItem(myDeleteItem);
			ListAdapter listAdapter = mListView.getAdapter();// 得到ListView对应的adapter
			
			if (listAdapter != null) {
				// 计算多有子项的高度之和
				int totalHeight = 0;
				// Builds each row view and measures it unconstrained to get its natural height,
				// because a list given a fixed height must hold all its rows.
				for (int i = 0; i < listAdapter.getCount(); i++) {

					View listItem = listAdapter.getView(i, null, mListView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}

				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				// Height is the sum of the row heights plus one divider between each pair of rows.
				// For example, three rows of 60 px with 1 px dividers give 180 + 2 = 182 px. With
				// no rows left, the result is minus one divider height.
				params.height = totalHeight
						+ (mListView.getDividerHeight() * (listAdapter
								.getCount() - 1));
				// 设置间隔
				((MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				mListView.setLayoutParams(params);
			}
		} else {
			mAdapter2.removeItem(myOldDeleteItem);
			ListAdapter listAdapter2 = mListView2.getAdapter();// 得到ListView对应的adapter
			if (listAdapter2 != null) {

				// 计算多有子项的高度之和
				int totalHeight = 0;
				for (int i = 0; i < listAdapter2.getCount(); i++) {

					View listItem = listAdapter2.getView(i, null, mListView2);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params2 = mListView2.getLayoutParams();
				params2.height = totalHeight
						+ (mListView2.getDividerHeight() * (listAdapter2
								.getCount() - 1));
				// 设置间隔
				((MarginLayoutParams) params2).setMargins(10, 10, 10, 10);
				mListView2.setLayoutParams(params2);
			}
		}
	}
	/**
	 * Records where a touch went down and, when it lifts, checks for a horizontal move of more
	 * than 8 px in either direction. For example, down at x=100 and up at x=85 gives a difference
	 * of 15, which counts as a left swipe.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x_tmp1 = x;
			y_tmp1 = y;
			break;
		case MotionEvent.ACTION_UP:
			x_tmp2 = x;
			y_tmp2 = y;
			Log.i(TAG, "滑动参值 x1=" + x_tmp1 + "; x2=" + x_tmp2);
			// Skips the check when the down position was exactly 0 on either axis, which also
			// covers an ACTION_UP with no ACTION_DOWN recorded since the fields start at 0.
			if (x_tmp1 != 0 && y_tmp1 != 0)
			{
				if (x_tmp1 - x_tmp2 > 8) {
					Log.i(TAG, "向左滑动");
					// Stops the ScrollView from taking over the gesture, so the horizontal swipe
					// stays with the view beneath.
					scrollView.requestDisallowInterceptTouchEvent(true);//scrollView的滑动事件屏蔽掉
				}
				if (x_tmp2 - x_tmp1 > 8) {
					scrollView.requestDisallowInterceptTouchEvent(true);//scrollView的滑动事件屏蔽掉
					Log.i(TAG, "向右滑动");
				}
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	private void initData() {
	 
	}

	/**
	 * The server sends times in seconds. Appending "000" turns the digit string into milliseconds,
	 * so "1500000000" becomes 1500000000000, and that is formatted as "yyyy-MM-dd HH:mm" in the
	 * device's default time zone. A non-numeric string throws NumberFormatException.
	 */
	private String initDate(String strtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long time = Long.valueOf(strtime + "000");
		Date date = new Date(time);
		return sdf.format(date);

	}

	/**
	 * Reads the stored family-relation JSON for this baby and keeps only the users whose entity_id
	 * equals the current device's entity id. It posts them as GET_NAME_SUCCEED, which replaces
	 * listName and the names used by both adapters.
	 */
	Runnable runBabyRelation = new Runnable() {
		@Override
		public void run() {
			String dResult = UserMessage.getInstance().getBabyRelationData(
					getApplicationContext(), baby_id);
			// A stored value of "0" means nothing to parse, so no message is sent.
			if (!dResult.equals("0")) {
				try {
					JSONObject jObject = new JSONObject(dResult);
					JSONArray ArrayData = jObject.getJSONArray("user");
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ArrayData.length(); i++) {
						String entity_id = ArrayData.getJSONObject(i)
								.getString("entity_id");
						if (entity_id.equals(DeviceMessage.getInstance()
								.getEntity_Id(Activity_Event_Remind__List.this))) {
							String id = ArrayData.getJSONObject(i).getString(
									"id");
							String uid = ArrayData.getJSONObject(i).getString(
									"uid");
							String num_phone = ArrayData.getJSONObject(i)
									.getString("num_phone");
							String into_time = ArrayData.getJSONObject(i)
									.getString("into_time");
							String entity_relation = ArrayData.getJSONObject(i)
									.getString("entity_relation");
							String admin = ArrayData.getJSONObject(i)
									.getString("admin");

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("uid", uid);
							map.put("entity_id", entity_id);
							map.put("num_phone", num_phone);
							map.put("into_time", into_time);
							map.put("entity_relation", entity_relation);
							map.put("admin", admin);
							list.add(map);
						}
					}
					Message msg = new Message();
					msg.what = GET_NAME_SUCCEED;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Reads the stored reminder JSON and turns each event_list entry into a string map that the
	 * adapters and later screens use.
	 */
	Runnable runEvent = new Runnable() {

		@Override
		public void run() {

			// 获取事件提醒列表
			String dResult = UserMessage.getInstance().getEventRemindData(
					getApplicationContext(), baby_id);
			LogUtils.e("  -----------222222222222------------:"+dResult);
			if (!dResult.equals("0")) {
				try {
					JSONObject jObject = new JSONObject(dResult);
					// The result is unused, but the call throws JSONException when "status" is
					// missing or not an object, which skips the whole list.
					jObject.getJSONObject("status");
					JSONArray ArrayData = jObject.getJSONArray("event_list");
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ArrayData.length(); i++) {
						String id = ArrayData.getJSONObject(i).getString("id");
						String uid = ArrayData.getJSONObject(i)
								.getString("uid");
						String entity_id = ArrayData.getJSONObject(i)
								.getString("entity_id");
						String title = ArrayData.getJSONObject(i).getString(
								"title");
						String date = ArrayData.getJSONObject(i).getString(
								"date");
						String prompt_date = ArrayData.getJSONObject(i)
								.getString("prompt_date");
						String prompt_phones = ArrayData.getJSONObject(i)
								.getString("prompt_phones");
						String create_at = ArrayData.getJSONObject(i)
								.getString("create_at");
						String update_at = ArrayData.getJSONObject(i)
								.getString("update_at");
						String notification = ArrayData.getJSONObject(i)
								.getString("notification");
						

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("uid", uid);
						map.put("entity_id", entity_id);
						map.put("title", title);
						// "date" holds the formatted text for display, while "date_time" keeps the
						// raw seconds, which the handler uses for sorting and the expired check.
						map.put("date", initDate(date));//时间戳转换成日期
						map.put("date_time", date);
						map.put("prompt_date", prompt_date);
						map.put("prompt_phones", prompt_phones);
						map.put("create_at", create_at);
						map.put("update_at", update_at);
						map.put("notification", notification);
						list.add(map);
					}
					Message msg = new Message();
					msg.what = REMIND_LIST_SUCCEED;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	};
	
	/**
	 * Created on the thread that builds the activity, so its messages run on the UI thread, where
	 * all the views and adapters here are changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMIND_LIST_SUCCEED:
				// Same shape as the list built in runEvent: one string map per reminder.
				listMessage = (ArrayList<HashMap<String, String>>) msg.obj;
				if (listMessage != null) {
					// Sorts ascending by raw seconds, so both split lists keep the order earliest
					// first.
					Collections.sort(listMessage, new SortByTime());
					oldList=new ArrayList<HashMap<String,String>>();
					nowList=new ArrayList<HashMap<String,String>>();
					long nowTime = Calendar.getInstance().getTime().getTime(); 
					for (int i = 0; i < listMessage.size(); i++) {
						// Converts the seconds to milliseconds the same way initDate does, so they
						// can be compared with the current time in milliseconds.
						Long remind_data=Long.valueOf(listMessage.get(i).get("date_time")+"000");
						long a=remind_data-nowTime;
						// A reminder due exactly now or earlier counts as expired. For example,
						// date_time "100" becomes 100000 ms, which is long past, so it goes to
						// oldList.
						if(0>=a){//当前时间大于预按时间
							oldList.add(listMessage.get(i));
						
						}else{
							nowList.add(listMessage.get(i));
						}
					
						}
					
					// Upcoming reminders fill the upper list and expired ones the lower list; the
					// "old" header is visible only while at least one expired reminder exists.
					mAdapter.addItems(nowList);
					textView_old.setVisibility(oldList.size() > 0 ? View.VISIBLE : View.GONE);
					mAdapter2.addItems(oldList);
					
					ListAdapter listAdapter = mListView.getAdapter();// 得到ListView对应的adapter
					if (listAdapter != null) {
						// 计算多有子项的高度之和
						int totalHeight = 0;
						for (int i = 0; i < listAdapter.getCount(); i++) {
							View listItem = listAdapter.getView(i, null,
									mListView);
							listItem.measure(0, 0);
							totalHeight += listItem.getMeasuredHeight();
						}
						LayoutParams params = mListView.getLayoutParams();
						params.height = totalHeight
								+ (mListView.getDividerHeight() * (listAdapter
										.getCount() - 1));
						// 设置间隔
						((MarginLayoutParams) params).setMargins(10, 0, 10, 0);
						mListView.setLayoutParams(params);
					} else {
						// Leaving the switch here also skips the scroll to top below.
						break;
					}

					ListAdapter listAdapter2 = mListView2.getAdapter();// 得到ListView对应的adapter
					if (listAdapter2 != null) {
						// 计算多有子项的高度之和
						int totalHeight = 0;
						for (int i = 0; i < listAdapter2.getCount(); i++) {

							View listItem = listAdapter2.getView(i, null,
									mListView2);
							listItem.measure(0, 0);
							totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
						}

						LayoutParams params2 = mListView2.getLayoutParams();
						params2.height = totalHeight
								+ (mListView2.getDividerHeight() * (listAdapter2
										.getCount() - 1));
						// 设置间隔
						((MarginLayoutParams) params2).setMargins(10, 10, 10,
								10);
						mListView2.setLayoutParams(params2);
					} else {
						break;
					}
				}
				// Scrolls to the top after the lists are resized; this also runs when the message
				// carried no list.
				scrollView.fullScroll(ScrollView.FOCUS_UP);
				break;
			case REMIND_LIST_NO_SUCCEED:
				Toast.makeText(Activity_Event_Remind__List.this, "获取列表失败", 0).show();
				break;
			case DELETE_REMIND_SUCCEED:
				Toast.makeText(Activity_Event_Remind__List.this,
						"删除成功!", 0).show();
				// Overwrites this baby's stored reminder data with an empty string before the row
				// is removed on screen.
				UserMessage.getInstance().setEventRemindData(Activity_Event_Remind__List.this,"",baby_id);
				deleteSucceed();
				break;
			case DELETE_REMIND_NO_SUCCEED:
				Toast.makeText(Activity_Event_Remind__List.this,
						"删除失败!", 0).show();
				break;
			case GET_NAME_SUCCEED:
				listName = (ArrayList<HashMap<String, String>>) msg.obj;
				mAdapter.setNameItems(listName);
				mAdapter2.setNameItems(listName);
				break;
			case GET_NAME_NO_SUCCEED:
				System.out.println("*******null---------");
				break;
			case REMIND_LIST_NO_DATA:
				Log.e(TAG, "没有事件提醒数据");
				break;
			case REMIND_NOT_DELETE:
				Toast.makeText(Activity_Event_Remind__List.this,
						"你没有权限删除!", 0).show();
				break;
			// Both the Gson read of stored data and Vaccin_Get_List_Data send this code. Each
			// arrival clears linearLayout and rebuilds it with only the nearest doses.
			case VACCINE_DATA:
				List<MyVaccin> vaccine_datas1 = (List<MyVaccin>) msg.obj;
				if(vaccine_datas1!=null){
					final List<MyVaccin> vaccine_datas=initVaccine(vaccine_datas1);
				linearLayout.removeAllViews();
				for (int i = 0; i < vaccine_datas.size(); i++) {
					View view = getLayoutInflater().inflate(R.layout.message_viccine_item, null);
					TextView data = (TextView) view.findViewById(R.id.data);
					TextView textView_event_time = (TextView) view.findViewById(R.id.textView_event_time);
					TextView text_1 = (TextView) view.findViewById(R.id.text_1);
					TextView text_2 = (TextView) view.findViewById(R.id.text_2);
					data.setText(vaccine_datas.get(i).getVaccine_name());
					textView_event_time.setText(vaccine_datas.get(i).getVaccine_time());
					
					
					// Label 1 is chosen by checking which resource text the assistant type
					// contains, checked in order. If neither matches, the view keeps its layout
					// text and is made visible.
					if (vaccine_datas.get(i).getAssistant_type().contains(getString(R.string.mianfei))) {
						text_1.setText(getString(R.string.mianfei));
					} else if (vaccine_datas.get(i).getAssistant_type().contains(getString(R.string.shoufei))) {
						text_1.setText(getString(R.string.shoufei));
					} else {
						text_1.setVisibility(View.VISIBLE);
					}

					if(vaccine_datas.get(i).getAssistant_type().contains(getString(R.string.bida))){
						text_2.setText(getString(R.string.bida));
					}else if(vaccine_datas.get(i).getAssistant_type().contains(getString(R.string.kexuan))){
						text_2.setText(getString(R.string.kexuan));
					}else {
						text_2.setVisibility(View.VISIBLE);
					}
					// Copied into a final local so that each click listener opens the vaccine at
					// its own row.
					final int item = i;
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Bundle bundleSerializable = new Bundle();
							bundleSerializable.putSerializable("MyVaccin", (Serializable) vaccine_datas.get(item));
							Intent intent = new Intent();
							intent.putExtras(bundleSerializable);
							intent.setClass(Activity_Event_Remind__List.this, Activity_Vaccin_Content_No_Edit.class);
							startActivity(intent);
						}
					});
					
					linearLayout.addView(view);
					// Adds a 1 px grey separator with 30 px side margins between rows, but not
					// after the last one.
					if(i!=vaccine_datas.size()-1){
					TextView tv=new TextView(Activity_Event_Remind__List.this);
					MarginLayoutParams params=new MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					params.setMargins(30, 0, 30, 0);
					tv.setLayoutParams(params);
					tv.setBackgroundResource(R.color.gray_999);
					linearLayout.addView(tv);
					}
				}
				}
				break;

			}
		}
	};
	/**
	 * Shared by both lists: each swipe shows a single red delete item 90 dp wide, whose clicks go
	 * to that list's OnMenuItemClickListener.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			// set item background
			deleteItem.setColor(getResources().getColor(
					R.color.red_bg));
			// set item width
			deleteItem.setWidth(dp2px(90));
			// set item title
			deleteItem.setTitle(getResources().getString(R.string.delete));
			// set item title fontsize
			deleteItem.setTitleSize(18);
			// set item title font color
			deleteItem.setTitleColor(Color.WHITE);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * Queues the uid-based name fetch and the full reminder fetch on every resume. They run behind
	 * any task already queued, so on first launch they come after the onCreate tasks. transThread
	 * already exists, since onCreate calls init() first.
	 */
	@Override
	protected void onResume() {
		// 获取用户列表
        transThread.execute(new ixtetro.qiwo.com.babycare.Thread.Family_Get_Name_List_Data_uid(Activity_Event_Remind__List.this,handler));

		// 获取事件提醒列表
		transThread.execute(new Event_Remind_Get_All_Data(this, handler));
		super.onResume();
	}


	/**
	 * Converts dp to pixels using the screen density; for example, 90 dp at density 2.0 gives 180
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	//时间比较，获取最近一针次的疫苗的集合
	private List<MyVaccin> initVaccine(List<MyVaccin> list) {
		// Starts at 1000 as an upper bound, so doses whose near_time is above 1000 are never kept.
		int neat_time = 1000;
		List<MyVaccin> list2 = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// Keeps every dose tied for the smallest non-negative near_time and drops negative
			// ones. For example, the sequence 5, 3, 3, -1, 7 ends with the two doses of 3: 3
			// replaces 5 by clearing the list, the second 3 is added as a tie, and -1 and 7 are
			// skipped.
			if (neat_time >= list.get(i).getNear_time()&&list.get(i).getNear_time()>=0) {
				if (neat_time > list.get(i).getNear_time()) {
					list2.clear();
					neat_time = list.get(i).getNear_time();
				}
				list2.add(list.get(i));
			}
		}
		return list2;
	}
	/**
	 * Shows the stored vaccine list at once through the handler, then queues a server fetch that
	 * posts VACCINE_DATA again.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String dResult_Number = UserMessage.getInstance().getVaccineData(
					getApplicationContext(), baby_id);
			if (!dResult_Number.equals("0")) {
				Gson gson = new Gson();
				// Assumes the stored string is JSON matching Bean; getVaccine_list supplies the
				// list that initVaccine filters.
				Bean bean = gson.fromJson(dResult_Number, Bean.class);
				Message message = new Message();
				message.what = VACCINE_DATA;
				message.obj = bean.getVaccine_list();
				handler.sendMessage(message);

				transThread
						.execute(new ixtetro.qiwo.com.babycare.Thread.Vaccin_Get_List_Data(
								DeviceMessage.getInstance().getEntity_Id(
										Activity_Event_Remind__List.this), 18,
								Activity_Event_Remind__List.this,handler, VACCINE_DATA));
			}
		}

	};

	/**
	 * Raw Comparator used to sort the reminder maps by their "date_time" strings.
	 */
	class SortByTime implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			HashMap<String, String> point1 = (HashMap<String, String>) obj1;
			HashMap<String, String> point2 = (HashMap<String, String>) obj2;

			// Compares the values as integers, so the order is ascending by raw seconds; a value
			// that is not a valid int throws NumberFormatException.
			return Integer.valueOf(point1.get("date_time")).compareTo(Integer
					.valueOf(point2.get("date_time")));
		}
	}
}
