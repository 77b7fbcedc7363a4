/*
 * Shows a paged list of a user's fans, each with a follow or unfollow button. The user is the
 * "uid" from the "send_data" intent map, or the logged-in user when that map is absent.
 * getHttpData builds either a refresh request, which reloads every page loaded so far, or a
 * load-more request for the next page. getHttpResultForTag handles three tags, for the list,
 * follow and unfollow. Any successful follow change sets Result_Ok, so leaving by back reports
 * RESULT_OK (-1).
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.AttentionAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.cyrorel.custom.library.weight.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Fans extends BaseActivity {
	// 粉丝列表
	TextView tv_title;
	XListView listView;
	HashMap<String, String> intentMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referrer);
		intentMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"send_data");
		if (intentMap != null) {
			userid = intentMap.get("uid");
		} else {
			userid = DeviceMessage.getInstance().getUid(this) + "";
		}
		// The first load runs with isRefresh false, so it asks for the page at curpage.
		getHttpData();
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.ixtetro_11));
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// -1 is Activity.RESULT_OK. It is returned only after at least one follow change
				// succeeded.
				if (Result_Ok) {
					setResult(-1);
				}
				finish();
			}
		});
		listView = (XListView) findViewById(R.id.mListView);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				getHttpData();
			}

			@Override
			public void onLoadMore() {
				setIsNeedLoadPressdialog(false);
				isRefresh = false;
				// curpage advances only while the server may have more rows; once it may not, a
				// toast is shown instead.
				if (isData) {
					curpage++;
					getHttpData();
				} else {
					GToast.show(Fans.this,
							getString(R.string.pull_to_refresh_footer_add_data_more_null));
				}
			}
		});
	}

	boolean Result_Ok;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && Result_Ok) {
			setResult(-1);
		}
		return super.onKeyDown(keyCode, event);
	}

	private String[] httpTag = { "fans", "add_attention", "del_attention" };
	String userid;
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private int pagesize = ConstantGloble.MAX_DATA;
	private int curpage = ConstantGloble.MIN_CURPAGE;
	// 是否刷新
	boolean isRefresh = false;
	// 是否有数据
	boolean isData = true;
	// 当前操作的条目位置
	int index = -1;

	private void getHttpData() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", userid);
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		// A refresh reloads from row 0 up to everything paged so far, e.g. pagesize 10 and curpage
		// 3 ask for local 0, len 30. A load-more asks for one page, e.g. curpage 3 gives local 20,
		// len 10.
		if (isRefresh) {
			heads.put("local", 0 + "");
			heads.put("len", pagesize * curpage + "");
		} else {
			heads.put("local", pagesize * (curpage - 1) + "");
			heads.put("len", pagesize + "");
		}
		httpResquest(httpTag[0], "https://api.example/v1/api/diary/fans/list", heads);
	}

	private void getHttpAdd(int type, String follow_uid) {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("follow_uid", follow_uid);
		if (type == 1) {
			// 关注
			httpResquest(httpTag[1], "https://api.example/v1/api/diary/follow/add", heads);
		} else {
			// 取消关注
			httpResquest(httpTag[2], "https://api.example/v1/api/diary/follow/cancel", heads);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		// The running refresh or load-more indicator is stopped for every tag, based on isRefresh.
		if (isRefresh) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(((HashMap<String, Object>) result
					.get("_status")).get("_code").toString()) == 200) {
				ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
						.get("fans_list");
				if (getData != null && getData.size() > 0) {

					if (isRefresh) {
						// After a refresh, more pages are possible only if every requested row
						// came back, e.g. 27 rows for len 30 turns load-more off. The list is then
						// replaced, not appended.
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
							// A full page keeps load-more on; a short page is appended and turns
							// it off.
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
					// A missing or empty fans_list turns load-more off.
					listView.setPullLoadEnable(false);
					GToast.show(this, R.string.ixtetro_30);
				}
			}
		} else if (httpTag[1].equals(tag)) {
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result
					.get("_status");
			// Code 3001 gets its own message, separate from other failures.
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				setMapData(index, 1);
				Result_Ok = true;
				GToast.show(Fans.this, R.string.ixtetro_19);
			} else if (Integer.parseInt(getStatus.get("_code").toString()) == 3001) {
				GToast.show(Fans.this, R.string.ixtetro_44);
			} else {
				GToast.show(Fans.this, R.string.ixtetro_20);
			}
		} else if (httpTag[2].equals(tag)) {
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result
					.get("_status");
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				Result_Ok = true;
				setMapData(index, 0);
				GToast.show(Fans.this, R.string.ixtetro_18);
			} else if (Integer.parseInt(getStatus.get("_code").toString()) == 3001) {
				GToast.show(Fans.this, R.string.ixtetro_45);
			} else {
				GToast.show(Fans.this, R.string.ixtetro_20);
			}
		}
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void httpError(String tag) {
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
	 * Writes the new "followed" flag into the row at index and redraws. It needs the adapter to
	 * exist.
	 */
	private void setMapData(int index, int followed) {
		HashMap<String, Object> map = listData.get(index);
		map.put("followed", followed);
		listData.set(index, map);
		mAdapter.notifyDataSetChanged();
	}

	AttentionAdapter mAdapter;

	private void setData() {
		if (mAdapter == null) {
			// The adapter gets userid as an int, so userid must be numeric.
			mAdapter = new AttentionAdapter(this, listData,
					Integer.parseInt(userid));
		}
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is one higher than the data index because the list counts its
				// header row.
				index = arg2 - 1;
				HashMap<String, String> map = new HashMap<>();
				map.put("title", String.valueOf(listData.get(index).get("nickname")));
				map.put("uid", String.valueOf(listData.get(index).get("uid")));
				// Opens Daily for the tapped fan, and each row must carry a "baby" map with
				// baby_id.
				map.put("baby_id", String.valueOf(((HashMap<String, Object>)listData.get(index).get("baby")).get("baby_id")));
				IntentUtils.startActivity(Fans.this, Daily.class, map);
			}
		});
		mAdapter.setKkClickListener(new KkOnClicklistener() {

			@Override
			public void onItemClick(int type, int postion) {
				index = postion;
				int followed = Integer.parseInt(String.valueOf(listData.get(index)
						.get("followed")));
				// A row already followed (1) sends the cancel request (type 0). Any other value
				// sends the follow request (type 1).
				if (followed == 1) {
					getHttpAdd(0, String.valueOf(listData.get(index)
							.get("uid")));
				} else {
					getHttpAdd(1, String.valueOf(listData.get(index)
							.get("uid")));
				}
			}
		});
	}
}
