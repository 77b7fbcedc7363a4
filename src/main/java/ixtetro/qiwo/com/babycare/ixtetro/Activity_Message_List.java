/*
 * Shows the account's messages in a paged, pull-to-refresh list with three tabs, each sending its
 * own type value, and lets the user open a message, delete one, or clear every message of the
 * current tab. Each request goes through httpResquest with a tag from httpTag, and
 * getHttpResultForTag sorts the reply by that tag, edits listData and then shows either the list
 * or the empty-state text. listData is shared by the reply handling, the adapter and the click
 * handlers, while curpage, isData and isRefresh carry the paging state between requests. A second
 * path builds a swipe-menu list that loads and deletes through background tasks on a single-thread
 * executor, which report back through a Handler.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.MessageAdapter;
import ixtetro.qiwo.com.babycare.Thread.Message_Delete_Data;
import ixtetro.qiwo.com.babycare.Thread.Message_Get_List_Data;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;
import ixtetro.qiwo.com.babycare.listview.SwipeMenu;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuCreator;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuItem;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuListView;

import com.cyrorel.custom.library.weight.LoadingDialog;
import com.cyrorel.custom.library.weight.NestRadioGroup;
import com.cyrorel.custom.library.weight.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  消息列表
 */
public class Activity_Message_List extends BaseActivity {
	/**
	 * Holds this activity so the popup and background-task code can use it as a Context.
	 */
	private Context mContext;

	@InjectView(R.id.mListView)
	XListView listView;

	@InjectView(R.id.iv_back)
	ImageView iv_back;
	@InjectView(R.id.btn_message)
	ImageButton btn_message;
	@InjectView(R.id.rg_comprehensive_page)
	NestRadioGroup rg_comprehensive_page;
	@InjectView(R.id.tv_null_message)
	TextView tv_null_message;

	/**
	 * Replies and errors are told apart by comparing their tag with these entries: index 0 is the
	 * list load, 1 a single delete, 2 clear-all, so the order must stay in step with
	 * getHttpResultForTag.
	 */
	private String[] httpTag = { "get_message", "delete_nessage",
			"delete_all_nessage" };
	/**
	 * Rows of the current tab in the order received; list replies fill it, delete replies shrink
	 * it, and the adapter and click handlers read it by position.
	 */
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * curpage starts at MIN_CURPAGE, goes up by one on each load-more, is reset on a tab change
	 * and is stepped back when a load-more fails.
	 */
	private int pagesize = ConstantGloble.MAX_DATA;
	private int curpage = ConstantGloble.MIN_CURPAGE;
	/**
	 * Decides both the request form in getHttpData and whether a reply replaces or appends rows;
	 * onRefresh sets it, onLoadMore clears it, and a tab change leaves it as it is.
	 */
	boolean isRefresh = false;
	/**
	 * Turns false once a short page arrives, after which load-more only shows a toast until a tab
	 * change sets it back.
	 */
	boolean isData = true;
	/**
	 * Type value sent with the list and clear-all requests; 3 matches the first tab.
	 */
	int isDataType = 3;
	/**
	 * Position of the row whose delete request is in flight; the success reply removes exactly
	 * this position.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_message);
		mContext = this;
		// Loads the first page of the default tab as soon as the layout is set.
		getHttpData();
	}

	@Override
	protected void initView() {

		// Read once here and captured by the back-button listener below.
		final int Notification = getIntent().getIntExtra("Notification", 0);

		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity finishes first, and only when the launching intent carried
				// Notification 200 is the family-circle settings screen also started in a new
				// task.
				Activity_Message_List.this.finish();
				if (Notification == 200) {
					Intent intent = new Intent();
					intent.setClass(Activity_Message_List.this,
							Activity_Family_circle_Setting.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		});

		btn_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupMenuSort(btn_message);

			}
		});

		rg_comprehensive_page
				.setOnNestCheckedChangeListener(new NestRadioGroup.OnNestCheckedChangeListener() {
					@Override
					public void onCheckedChanged(NestRadioGroup group,
							int checkedId) {

						// Rows of the previous tab are dropped before the new type is fetched, so
						// the two types never mix in one list.
						if (listData != null) {
							listData.clear();
						}
						if (mAdapter != null) {
							mAdapter.clear();
						}
						switch (checkedId) {

						case R.id.rb_message_1:
							isDataType = 3;
							break;
						case R.id.rb_message_2:
							isDataType = 4;
							break;
						case R.id.rb_message_3:
							isDataType = 6;
							break;

						default:
							break;
						}
						// Paging starts over for the new tab: more data is assumed, load-more is
						// re-enabled and curpage goes back to the first page.
						isData = true;
						listView.setPullLoadEnable(true);
						curpage = ConstantGloble.MIN_CURPAGE;
						getHttpData();
					}
				});

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// curpage is left unchanged so the refresh request can reload every page fetched
				// so far in one reply.
				isRefresh = true;
				getHttpData();
			}

			@Override
			public void onLoadMore() {
				setIsNeedLoadPressdialog(false);
				isRefresh = false;
				// A new page is requested only while isData holds; otherwise curpage stays put and
				// a toast says there is no more data.
				if (isData) {
					curpage++;
					getHttpData();
				} else {
					GToast.show(Activity_Message_List.this,
							getString(R.string.pull_to_refresh_footer_add_data_more_null));
				}
			}
		});
	}

	private void getHttpData() {
        // Loads one page of messages for the current tab. On pull-to-refresh, page 1 with
        // page_size pagesize * curpage brings every row already loaded back in one reply. For
        // example, pagesize 10 after two load-mores (curpage 3) asks for rows 1-30. A plain load
        // asks for a single page.
        String url = "https://cloud.example/message/v1/get_account_message_list";
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("page_now", isRefresh ? ConstantGloble.MIN_CURPAGE : curpage);
		heads.put("type", isDataType);
		if (isRefresh) {
			heads.put("page_size", pagesize * curpage);
		} else {
			heads.put("page_size", pagesize);
		}
		httpResquest(httpTag[0], url, heads);
	}

	/**
	 * Sends one message id; the caller must store the row's position in index first, because the
	 * success reply removes the row by that position.
	 */
	private void getHttpDelete(String message_id) {
        String url = "https://cloud.example/message/v1/remove_message";
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("message_id", message_id);

		httpResquest(httpTag[1], url, heads);
	}

	/**
	 * Only the current type is sent, so the reply clears just the rows of the tab being shown.
	 */
	private void getHttpDeleteAll() {
        String url = "https://cloud.example/message/v1/clear_message";
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("type", isDataType);

		httpResquest(httpTag[2], url, heads);
	}

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Stops whichever spinner the request started, picked by the same isRefresh flag that
		// shaped the request.
		if (isRefresh) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		if (httpTag[0].equals(tag)) {
			// The status code arrives as an object, is turned into a string and parsed; only 16015
			// is taken as a list reply, and any other code disables load-more.
			if (Integer.parseInt(((HashMap<String, Object>) result
					.get("status")).get("code")
					.toString()) == 16015) {
				if (Utils.isNotNull(result.get("messages"))) {
					ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
							.get("messages");
					if (getData != null && getData.size() > 0) {

						// A refresh replaces every row with the reply, which already covers all
						// pages loaded so far.
						if (isRefresh) {
							if (listData != null) {
								listData.clear();
							}
							listData.addAll(getData);
							if (listData != null && listData.size() > 0) {
								setData();
							}
						} else {
							// With pagesize 10, a reply of 10 rows is appended and load-more stays
							// on; 7 rows are appended, isData turns false and load-more is
							// disabled; a reply longer than 10 reaches the last branch, which
							// shows a toast, disables load-more and appends nothing.
							if (isData) {
								if (getData.size() == pagesize) {
									isData = true;
									listData.addAll(getData);
									listView.setPullLoadEnable(true);
								} else if (getData.size() > 0
										&& getData.size() < pagesize) {
									isData = false;
									listData.addAll(getData);
									listView.setPullLoadEnable(false);
								} else {
									GToast.show(this, R.string.ixtetro_30);
									listView.setPullLoadEnable(false);
								}
								setData();
							}
						}
					}
				} else {
					// A reply without a messages entry ends paging for this tab.
					listView.setPullLoadEnable(false);
				}
			} else {
				listView.setPullLoadEnable(false);
			}

		} else if (httpTag[1].equals(tag)) {
			if (Integer.parseInt(((HashMap<String, Object>) result
					.get("status")).get("code")
					.toString()) == 200) {
				// On status 200 the row at the stored position is dropped and the adapter is told
				// to redraw.
				listData.remove(index);
				mAdapter.notifyDataSetChanged();
			}
		} else if (httpTag[2].equals(tag)) {
			if (Integer.parseInt(((HashMap<String, Object>) result
					.get("status")).get("code")
					.toString()) == 200) {
				// On status 200 both the backing rows and the adapter are emptied.
				if (listData != null) {
					listData.clear();
				}
				mAdapter.clear();
			}
		}
		// Runs after every reply so the empty-state text appears whenever listData ends up empty,
		// including after deletes.
		setViewXList();
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void httpError(String tag) {
		// A failed request still has to stop the spinner it started, or the list stays in its
		// loading state.
		if (isRefresh) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
			// A failed load-more gives its page back, so the next one asks for it again.
			if (httpTag[0].equals(tag) && curpage > ConstantGloble.MIN_CURPAGE) {
				curpage--;
			}
		}
		super.httpError(tag);
	}

	/**
	 * Stays null until the first list reply with rows reaches setData; the tab-change and
	 * clear-all code use it after that.
	 */
	MessageAdapter mAdapter;

	private void setViewXList() {
		// Either the list or the empty-state text is visible, never both.
		if (listData != null && listData.size() > 0) {
			tv_null_message.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			tv_null_message.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * The first call builds the adapter over listData and later calls only notify it; both click
	 * listeners are set again on every call, each replacing the one before.
	 */
	private void setData() {
		if (mAdapter == null) {
			// 设置adapter
			mAdapter = new MessageAdapter(this, listData);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Copies title, formatted time and content of the row one before the clicked
				// position into a map for the message content screen.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title",
						listData.get(position - 1).get("title"));
				if ( Utils.isNotNull(listData.get(position - 1).get("created_at"))) {
					// created_at is in seconds and is multiplied by 1000 to get milliseconds, so
					// 60 becomes 60000; the time entry is left out when created_at is empty.
					map.put("time", TimeUtils.getDateToString(
							Long.parseLong(listData.get(position - 1).get(
									"created_at").toString()) * 1000,
							getString(R.string.timeType_1)));
				}
				map.put("content",
						listData.get(position - 1).get("content"));
				IntentUtils.startActivity(
						Activity_Message_List.this,
						Activity_Message_Content.class, map);

			}

		});
		mAdapter.setDeleteOnClicklistener(new KkOnClicklistener() {
			@Override
			public void onItemClick(int type, int position) {
				// The position is stored before the request so the success reply knows which row
				// to remove.
				index = position;
				getHttpDelete(listData.get(position).get("message_id")
						.toString());
			}// end onItemClick
		});

	}

	/**
	 * Opens a drop-down menu under the given view, filled from the more_item string array, with
	 * one action per entry position.
	 */
	private void popupMenuSort(View view) {
		View contentView = View.inflate(this, R.layout.popupmenu, null);
		final ListView menuListView = (ListView) contentView;
		final ArrayList<String> list = new ArrayList<String>();
		String[] str = getResources().getStringArray(R.array.more_item);
		for (int i=0;i<str.length;i++){
			list.add(str[i]);
		}
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
				R.layout.popupmenu_list_item, android.R.id.text1, list);
		menuListView.setAdapter(listAdapter);

		// Width is 150dp turned into pixels for this screen, and height wraps the menu's rows.
		final PopupWindow popup = new PopupWindow(contentView,
				Utils.dip2px(150,this),
				LayoutParams.WRAP_CONTENT);

		// A transparent background together with focus lets the popup close on an outside touch or
		// the back key.
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popup.setFocusable(true);
		popup.showAsDropDown(view);
		menuListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					// The clear-all confirmation opens only when rows are present; with none, a
					// toast says there is nothing to delete.
					if (listData != null && listData.size() > 0) {
						deleteAll = new Dialog(Activity_Message_List.this,
								R.style.MyDialog_Fullscreen);
						deleteAll.setContentView(deletetDialog());
						deleteAll.getWindow().setLayout(
								LayoutParams.WRAP_CONTENT,
								Utils.dip2px(200, Activity_Message_List.this));
						deleteAll.getWindow()
								.setGravity(Gravity.CENTER);
						deleteAll.show();
					} else {
						GToast.show(mContext, R.string.no_message_delete);
					}
					break;
				case 1:
					IntentUtils.startActivity(Activity_Message_List.this,Activity_Message_Update.class);
					break;

				default:
					break;
				}
				// The popup closes after any pick, including positions with no action.
				popup.dismiss();

			}
		});

	}

	/**
	 * Kept as a field so the buttons built in deletetDialog can dismiss the dialog that holds
	 * them.
	 */
	Dialog deleteAll;

	/**
	 * Builds the confirmation view: OK closes the dialog and sends clear-all for the current type,
	 * and cancel only closes it.
	 */
	private View deletetDialog() {
		View productView = LayoutInflater.from(this).inflate(
				R.layout.dialog_delete, null);
		Button but_ok, btn_cancel;
		but_ok = (Button) productView.findViewById(R.id.but_ok);
		btn_cancel = (Button) productView.findViewById(R.id.but_cancel);

		TextView text_time = (TextView) productView
				.findViewById(R.id.text_time);
		text_time.setText(R.string.queren_delete);

		but_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteAll.dismiss();
				getHttpDeleteAll();

			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteAll.dismiss();
			}
		});
		return productView;

	}

	/**
	 * Single-thread executor created in init, so the list fetch and later delete tasks run one at
	 * a time in the order queued.
	 */
	private ExecutorService transThread = null;

	private LoadingDialog loadingDialog = null;
	/**
	 * Message codes the background tasks send to handler to report the list load and a single
	 * delete.
	 */
	final static public int MESSAGE_LIST_SUCCEED = 1;
	final static public int MESSAGE_LIST_NO_SUCCEED = 2;
	final static public int REMOVE_MESSAGE_SUCCEED = 3;
	final static public int REMOVE_MESSAGE_NO_SUCCEED = 4;

	private SwipeMenuListView mListView;

	// create a MenuCreator
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		// Gives every swipe row one red delete action, 90dp wide, with an 18-size white title.
		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			// set item background
			deleteItem.setBackground(getResources().getDrawable(
					R.drawable.btn_message_delete));
			// set item width
			deleteItem.setWidth(dp2px(90));
			// set background
			deleteItem.setColor(getResources().getColor(R.color.red_bg));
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
	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, Object>> message_list = null;
	String entity_Id;

	/**
	 * Created with the activity on the main thread, so background tasks post their results here
	 * and the handling runs where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MESSAGE_LIST_SUCCEED:

				message_list = (ArrayList<HashMap<String, Object>>) msg.obj;
				break;

			case MESSAGE_LIST_NO_SUCCEED:
				Toast.makeText(
						Activity_Message_List.this,
						Activity_Message_List.this.getResources().getString(
								R.string.get_data_no_succed), Toast.LENGTH_SHORT)
						.show();
				break;

			case REMOVE_MESSAGE_SUCCEED:
				loadingDialog.dismiss();
				// deleteItem is an int, so this removes by position, the one delete() stored.
				message_list.remove(deleteItem);
				break;
			case REMOVE_MESSAGE_NO_SUCCEED:
				loadingDialog.dismiss();
				Toast.makeText(
						Activity_Message_List.this,
						Activity_Message_List.this.getResources().getString(
								R.string.delete_no_succed), Toast.LENGTH_SHORT)
						.show();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Wires the swipe list's menu, click and long-click handlers, queues the background list
	 * fetch, and then parses the stored message-center data for the device's entity id.
	 */
	private void init() {
		getIntent().getIntExtra("Notification", 0);
		btn_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(Activity_Message_List.this,
						Activity_Message_Update.class);
				startActivity(intent);

			}
		});

		// This swipe list is a different view from listView, found by its own id.
		mListView = (SwipeMenuListView) findViewById(R.id.listView);

		mListView.setAdapter(mAdapter);

		// set creator
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						delete(position);

						return false;
					}
				});
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundleSerializable = new Bundle();

				// A row with no item passes a null map to the content screen instead of casting
				// null.
				if (mListView.getAdapter().getItem(position) == null) {
					bundleSerializable.putSerializable("map", null);
				} else {
					bundleSerializable.putSerializable("map", (Serializable) mListView.getAdapter()
							.getItem(position));
				}
				Intent intent = new Intent();
				intent.putExtras(bundleSerializable);
				intent.setClass(Activity_Message_List.this,
						Activity_Message_Content.class);
				startActivity(intent);
			}

		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplicationContext(),
						new StringBuilder().append(position).append(" long click")
								.toString(), Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		// The executor is created before its first use here and before any delete can be queued.
		transThread = Executors.newSingleThreadExecutor();

		transThread
				.execute(new Message_Get_List_Data(mContext, handler));

		entity_Id = DeviceMessage.getInstance().getEntity_Id(this);
		String data = null;

		data = UserMessage.getInstance().getMessageCenter(this, entity_Id);

		initData(data);
	}

	private void initData(String data) {
		if (data != null) {
			// The string "0" is treated like null: nothing is parsed and no message is sent.
			if (!data.equals("0")) {
				JSONObject ObjData = null;
				JSONArray ArrayData = null;

				try {
					ObjData = new JSONObject(data);
					ArrayData = ObjData.getJSONArray("messages");
					ArrayList<HashMap<String, String>> list = null;

					// Each message object becomes a string map whose created_at is split into a
					// date entry and a time entry.
					if (ArrayData != null && ArrayData.length() > 0) {
						list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < ArrayData.length(); i++) {

							String message_id = ArrayData.getJSONObject(i)
									.getString("message_id");
							String uid = ArrayData.getJSONObject(i).getString(
									"uid");
							String title = ArrayData.getJSONObject(i)
									.getString("title");
							String content = ArrayData.getJSONObject(i)
									.getString("content");
							String date = ArrayData.getJSONObject(i)
									.getString("created_at");
							String deleted_by_user = ArrayData.getJSONObject(i)
									.getString("deleted_by_user");

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("message_id", message_id);
							map.put("uid", uid);
							map.put("title", title);
							map.put("content", content);
							map.put("date", initDate(date));
							map.put("time", initTime(date));
							map.put("deleted_by_user", deleted_by_user);

							list.add(map);
						}
					}

					// The list is null when the array is empty, and it is still sent as a success
					// message.
					Message message = new Message();
					message.what = Activity_Message_List.MESSAGE_LIST_SUCCEED;
					message.obj = list;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stores the position for the handler's removal, reads message_id from that row, and queues
	 * the delete task on the same executor as the list fetch.
	 */
	private void delete(int position) {
		deleteItem = position;
		HashMap<String, String> map = (HashMap<String, String>) mAdapter
				.getItem(position);
		String message_id = map.get("message_id");
		System.out.println("message_id" + map.get("message_id"));
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		} else {
			loadingDialog.show();
		}
		transThread.execute(new Message_Delete_Data(mContext, handler,
				message_id));
	}

    /**
     * Stays -1 until delete() stores a position.
     */
    int deleteItem = -1;

	/**
	 * Converts dp to pixels with the screen density; at density 2.0, 90dp gives 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * 格式化时间(输出类似于 10:53:27 的形式)
	 * 
	 * @param time
	 *            秒级时间戳
	 * @return 返回类型：String
	 */
	private String initTime(String time) {
		// Appending "000" to the seconds string multiplies it by 1000, so "60" becomes 60000 ms;
		// it is formatted in the default time zone, and a string that is not a number throws
		// NumberFormatException.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Long l = Long.valueOf(time + "000");
		Date date = new Date(l);
		String times = sdf.format(date);
		return times;
	}

	/**
	 * 格式化时间(输出类似于 2015-05-05 10:53 的形式)
	 * 
	 * @param time
	 *            秒级时间戳
	 * @return 返回类型：String
	 */
	private String initDate(String time) {
		// Uses the same seconds-to-milliseconds step as initTime, with a date-and-minutes pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long l = Long.valueOf(time + "000");
		Date date = new Date(l);
		String times = sdf.format(date);
		return times;
	}
}
