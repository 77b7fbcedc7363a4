/*
 * Shows a paged list of the accounts a user follows, and switches to a recommendation list when
 * that list is empty or its request fails. getHttpData builds the paged request from curpage,
 * pagesize and isRefresh, and getHttpResultForTag handles each reply by its tag: it fills
 * listData, sets up the adapter and decides whether more pages may be loaded. Follow and unfollow
 * taps on a row go through getHttpAdd; the reply updates that row's followed flag through the
 * shared index field. Any successful change sets Result_Ok, which is handed back as result -1 when
 * the screen is left.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.AttentionAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.cyrorel.custom.library.weight.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Attention extends BaseActivity {
	/**
	 * Reply tags are matched by position: entries 0 and 1 are the two list requests and entries 2
	 * and 3 are follow add and cancel, so this order must stay in step with the handlers below.
	 */
	private String[] httpTag = { "attention", "recommendation_list",
			"add_attention", "del_attention", };

	LinearLayout layout_page;
	HashMap<String, String> intentMap;
	String userid;
	XListView listView;
	AttentionAdapter mAdapter;
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * curpage counts pages starting at MIN_CURPAGE; load-more raises it before it sends a request.
	 */
	private int pagesize = ConstantGloble.MAX_DATA;
	private int curpage = ConstantGloble.MIN_CURPAGE;
	/**
	 * Picks the request window in getHttpData and also which XListView indicator is stopped when a
	 * reply or error arrives.
	 */
	boolean isRefresh = false;
	/**
	 * True while more pages may exist; onLoadMore only sends a request while it is set.
	 */
	boolean isData = true;
	/**
	 * 0 asks for the follow list and 1 for recommendations; nothing in this class sets it back to
	 * 0, so later refreshes keep fetching recommendations.
	 */
	int isType = 0;
	/**
	 * Row position saved by the click handlers and read by setMapData when a follow add or cancel
	 * reply comes back.
	 */
	int index = -1;
	String isOwner = null;
	boolean Result_Ok = false;

	int numCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention);

		// A send_data map from the starter supplies the uid; without one, the logged-in uid from
		// DeviceMessage is used, turned into a string.
		intentMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"send_data");
		if (intentMap != null) {
			userid = intentMap.get("uid");
		} else {
			userid = DeviceMessage.getInstance().getUid(this) + "";
		}
		isOwner = getIntent().getStringExtra("owner");
		// The first load runs with isRefresh false, so it uses the load-more window for page
		// MIN_CURPAGE.
		getHttpData();
	}

	@Override
	protected void initView() {

		layout_page = (LinearLayout) findViewById(R.id.layout_page);
		findViewById(R.id.ib_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// -1 is Activity.RESULT_OK, which tells the caller that follow data
						// changed.
						if (Result_Ok)
							setResult(-1);
						finish();
					}

				});

		findViewById(R.id.ib_list).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With an owner extra, Referrer is started for a result (request code 0),
						// so its return can trigger a refresh in onActivityResult.
						if (isOwner == null)
							IntentUtils.startActivity(Attention.this,
									Referrer.class);
						else
							IntentUtils.startResultActivity(Attention.this,
									Referrer.class, 0);
					}
				});

		listView = (XListView) findViewById(R.id.mListView);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh asks for every page loaded so far in one request, while load-more asks
				// only for the next page.
				isRefresh = true;
				getHttpData();

			}

			@Override
			public void onLoadMore() {
				setIsNeedLoadPressdialog(false);
				isRefresh = false;
				if (isData) {
					curpage++;
					getHttpData();
				} else {
					GToast.show(Attention.this, getString(R.string.pull_to_refresh_footer_add_data_more_null));
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any child that returns -1 marks the data as changed and reloads the whole list.
		if (resultCode == -1) {
			Result_Ok = true;
			isRefresh = true;
			getHttpData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Result_Ok)
				setResult(-1);
		}
		return super.onKeyDown(keyCode, event);
	}

	boolean isSearch = true;

	View view = null;

	private void setPage() {

		// The previous search bar or empty-list header is removed first, so repeated replies do
		// not stack views.
		if (view != null) {
			layout_page.removeAllViews();
			listView.removeHeaderView(view);
		}

		// With follow rows, the search bar sits above the list in layout_page. With
		// recommendations, an attention_null view is added as a list header instead, which moves
		// every row down by one.
		if (isSearch) {
			view = getLayoutInflater().inflate(R.layout.search_title, null);
			layout_page.addView(view);
			view.findViewById(R.id.tv_content).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							IntentUtils.startActivity(Attention.this,
									Search.class);

						}
					});
		} else {
			view = getLayoutInflater()
					.inflate(R.layout.attention_null, null);
			listView.addHeaderView(view);

		}

	}

	private void getHttpData() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", userid);
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		// Example with pagesize 10 and curpage 3: a refresh sends local 0 and len 30, and a
		// load-more sends local 20 and len 10.
		if (isRefresh) {
			heads.put("local", "0");
			heads.put("len", (pagesize * curpage) + "");
		} else {
			heads.put("local", pagesize * (curpage - 1) + "");
			heads.put("len", pagesize + "");
		}
		if (isType == 1) {
			httpResquest(httpTag[1],
					"https://diary-api.example/v1/api/diary/recommendation/list", heads);
		} else {
			httpResquest(httpTag[0],
					"https://diary-api.example/v1/api/diary/follow/list", heads);
		}
	}

	private void getHttpAdd(int type, String follow_uid) {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		// Always sends the logged-in uid, not userid, because the change applies to the current
		// account.
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("follow_uid", follow_uid);
		// type 1 adds a follow; any other value cancels one.
		if (type == 1) {
			httpResquest(httpTag[2],
					"https://diary-api.example/v1/api/diary/follow/add", heads);
		} else {
			httpResquest(httpTag[3],
					"https://diary-api.example/v1/api/diary/follow/cancel", heads);
		}
	}

	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		// Runs for every tag, including follow add and cancel replies.
		if (isRefresh) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}

		if (httpTag[0].equals(tag)) {
			LogUtils.e("getHttpResultForTag:" + result.toString());
			// Any status other than 200 falls through to the recommendation request.
			if (Integer.parseInt(((HashMap) result.get("_status")).get("_code")
					.toString()) == 200) {
				ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
						.get("follow_list");

				if (getData != null && getData.size() > 0) {
					isSearch = true;
					setPage();
					if (isRefresh) {
						// After a refresh, more rows may exist only if the reply filled every
						// loaded page: with pagesize 10 and curpage 3, 30 rows keeps paging on and
						// 25 turns it off.
						isData = getData.size() >= pagesize * curpage;
						listView.setPullLoadEnable(isData);
						if (listData != null) {
							listData.clear();
						}

						listData.addAll(getData);

						if (listData != null && listData.size() > 0) {
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							} else {
								setData();
							}
						}

					} else {
						if (isData) {
							// A full page keeps paging on, and a short page adds its rows and ends
							// paging.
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
								// Only reached when the reply holds more rows than pagesize,
								// because empty replies never enter this branch.
								GToast.show(this, R.string.ixtetro_30);
								listView.setPullLoadEnable(false);
							}

							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							} else {
								setData();
							}
						}
					}

				} else if (!isRefresh && !listData.isEmpty()) {
					// An empty page after follow rows were loaded ends paging.
					isData = false;
					GToast.show(this, R.string.ixtetro_30);
					listView.setPullLoadEnable(false);
				} else {
					// An empty follow list on the first load or a refresh switches to
					// recommendations and resends with the same paging state.
					isType = 1;
					getHttpData();

				}
			} else {
				isType = 1;
				getHttpData();
			}

		} else if (httpTag[1].equals(tag)) {
			if (Integer.parseInt(((HashMap) result.get("_status")).get("_code")
					.toString()) == 200) {
				ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
						.get("recommendation_list");

				if (getData != null && getData.size() > 0) {
					isSearch = false;
					setPage();
					// Unlike the follow branch, a refresh here leaves isData and the pull-load
					// setting unchanged.
					if (isRefresh) {
						if (listData != null) {
							listData.clear();
						}

						listData.addAll(getData);

						if (listData != null && listData.size() > 0) {
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							} else {
								setData();
							}
						}

					} else {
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

							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							} else {
								setData();
							}
						}
					}

				} else {
					listView.setPullLoadEnable(false);
					GToast.show(this, R.string.ixtetro_30);
				}

			}
		} else if (httpTag[2].equals(tag)) {
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result
					.get("_status");
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				Result_Ok = true;
				setMapData(index, 1);
				GToast.show(this, R.string.ixtetro_19);
			} else if (Integer.parseInt(getStatus.get("_code").toString()) == 3001) {
				GToast.show(this, R.string.ixtetro_44);
			} else {
				GToast.show(this, R.string.ixtetro_20);
			}
		} else if (httpTag[3].equals(tag)) {
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result
					.get("_status");
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				setMapData(index, 0);
				Result_Ok = true;
				GToast.show(this, R.string.ixtetro_18);
			} else if (Integer.parseInt(getStatus.get("_code").toString()) == 3001) {
				GToast.show(this, R.string.ixtetro_45);
			} else {
				GToast.show(this, R.string.ixtetro_20);
			}
		}
		// The base class is called only after this screen has handled the reply.
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void httpError(String tag) {
		if (isRefresh) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
			// A failed load-more gives its page back, so the next one asks for it again.
			if ((httpTag[0].equals(tag) || httpTag[1].equals(tag)) && curpage > ConstantGloble.MIN_CURPAGE) {
				curpage--;
			}
		}
		super.httpError(tag);
	}

	/**
	 * Writes the new followed value into the row's map and redraws the list; it relies on setData
	 * having already created mAdapter.
	 */
	private void setMapData(int index, int followed) {
		HashMap<String, Object> map = listData.get(index);
		map.put("followed", followed);
		listData.set(index, map);
		mAdapter.notifyDataSetChanged();
	}

	private void setData() {
		if (mAdapter == null) {
			// userid must be numeric here, because Integer.parseInt throws on any other string.
			mAdapter = new AttentionAdapter(Attention.this, listData,
					Integer.parseInt(userid));
		}

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				HashMap<String, Object> mapData = null;

				// list headers shift the clicked position
				index = position - 1;
				// The attention_null header takes one more row, so the data row is one lower. For
				// example, position 3 maps to row 2 under the search bar and to row 1 under that
				// header. Positions outside listData, such as headers, are ignored.
				int dataIndex = isSearch ? index : index - 1;
				if (dataIndex < 0 || dataIndex >= listData.size())
					return;
				if (isSearch) {
					mapData = listData.get(index);
				} else {
					mapData = listData.get(index - 1);
				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", mapData.get("nickname") + "");
				map.put("uid", mapData.get("uid") + "");

				// Daily gets the row's nickname as its title and the row's uid.
				IntentUtils.startActivity(Attention.this, Daily.class, map);
			}

		});

		mAdapter.setKkClickListener(new KkOnClicklistener() {

			@Override
			public void onItemClick(int type, int postion) {
				// The adapter reports its own row index, so it is used directly with no header
				// offset.
				index = postion;
				int followed = Integer.parseInt(String.valueOf(listData.get(
						index).get("followed")));
				// A row with followed 1 sends a cancel request; any other value sends an add
				// request.
				if (followed == 1) {
					getHttpAdd(0,
							String.valueOf(listData.get(index).get("uid")));
				} else {
					getHttpAdd(1, String.valueOf(listData.get(index)
							.get("uid")));
				}
			}
		});

	}
}
