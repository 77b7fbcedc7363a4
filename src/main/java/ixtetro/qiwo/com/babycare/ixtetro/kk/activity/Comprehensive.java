/*
 * Shows a two-tab list screen. Tab rb_zuixin pages through articles of category catid, and tab
 * rb_fenlei loads one list of hot tags. Each pull, tab switch or load-more goes through
 * getHttpData. Its response comes back in getHttpResultForTag, or in httpError, and is matched
 * against httpTag[isDataType]. Rows are merged into the shared listData, which both adapters wrap,
 * and setData binds the adapter for the active tab. curpage, isRefresh and isData carry the paging
 * state between calls: onLoadMore advances curpage, the result handler decides from the row count
 * whether more pages exist, and httpError moves curpage back.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.ComprehensiveAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.ComprehensiveNewsAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.ListItemOnClick;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.cyrorel.custom.library.weight.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Comprehensive extends BaseActivity {

	/**
	 * Index 0 tags the paged list request and index 1 the hot-tags request; getHttpResultForTag
	 * accepts only the one for the active tab.
	 */
	private String[] httpTag = new String[] { "Comprehensive",
			"ComprehensiveTags" };

	XListView listView;

	ImageButton ib_search;
	TextView tv_title;

	ComprehensiveAdapter mAdapter;
	ComprehensiveNewsAdapter mAdapterNews;
	RadioGroup rg_comprehensive_page;
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Read from the intent in onCreate, defaulting to 24 when the extra is absent, and sent as the
	 * catid query parameter of the article request.
	 */
	int catid;

	private int pagesize = ConstantGloble.MAX_DATA;
	private int curpage = ConstantGloble.MIN_CURPAGE;// 加载的页数
	boolean isRefresh = false; // 是否下拉刷新
	/**
	 * Cleared once a response shows the last page was reached; onLoadMore then shows a toast
	 * instead of sending a request.
	 */
	boolean isData = true;
	/**
	 * 0 for the paged article tab and 1 for the hot-tags tab; it picks the URL, the expected
	 * response tag and the adapter.
	 */
	int isDataType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referrer);
		catid = getIntent().getIntExtra(
				"ComplementaryFoodCatidExtra", 24);
		// The first request runs with isRefresh false, so it takes the load-more path in
		// getHttpResultForTag, and the page-size check there decides whether load-more stays
		// enabled.
		getHttpData();
	}

	@Override
	protected void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.zonghe); // 综合主界面
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		ib_search.setVisibility(View.VISIBLE);
		rg_comprehensive_page = (RadioGroup) findViewById(R.id.rg_comprehensive_page);
		rg_comprehensive_page.setVisibility(View.VISIBLE);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ib_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IntentUtils.startActivity(Comprehensive.this,
						ComprehensiveSearch.class);
			}
		});
		rg_comprehensive_page
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// listData is shared by both adapters, so it is emptied before the new
						// tab's data is fetched.
						if (listData != null) {
							listData.clear();
						}
						switch (checkedId) {
						case R.id.rb_zuixin:
							isDataType = 0;
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							listView.setPullLoadEnable(true);
							break;
						case R.id.rb_fenlei:
							isDataType = 1;
							if (mAdapterNews != null) {
								mAdapterNews.notifyDataSetChanged();
							}
							listView.setPullLoadEnable(false);
							break;
						default:
							break;

						}
						// Resetting isData and curpage makes the new tab start from its first
						// page; isRefresh keeps its last value.
						isData = true;
						curpage = ConstantGloble.MIN_CURPAGE;
						getHttpData();
					}
				});
		listView = (XListView) findViewById(R.id.mListView);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh leaves curpage unchanged and instead reloads all pages up to it in one
				// request.
				isRefresh = true;
				getHttpData();

			}

			@Override
			public void onLoadMore() {
				setIsNeedLoadPressdialog(false);
				isRefresh = false;
				if (isData) {
					// curpage is advanced before the request; httpError moves it back if the
					// request fails.
					curpage++;
					getHttpData();
				} else {
					GToast.show(Comprehensive.this,
							getString(R.string.pull_to_refresh_footer_add_data_more_null));
				}

			}
		});
	}

	/**
	 * Refresh reloads every page seen so far as one request: page 1 with pagesize times curpage.
	 */
	private void getHttpData() {
		HashMap<String, Object> heads = new HashMap<>();
		// Worked example with pagesize 10 and curpage 3: a load-more asks page=3&pagesize=10, and
		// a refresh asks page=1&pagesize=30. The hot-tags request carries no paging parameters.
		if (isDataType == 0) {
			httpResquest(httpTag[0], "http://helper.example/v1/helper/api.php?c=helper&"
					+ "a=getlist&catid=" + catid + "&page=" + (isRefresh ? 1 : curpage)
					+ "&pagesize=" + (isRefresh ? pagesize * curpage : pagesize), heads);
		} else {
			httpResquest(httpTag[1], "http://helper.example/v1/helper/index.php?s=api&c=tags&"
					+ "a=getHotTags", heads);
		}

	}

	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		// The pull indicator is stopped before the tag check, so it also stops for a response that
		// is then ignored.
		if (isRefresh) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		// Only a response tagged for the current tab is used; a late response for the tab just
		// left is dropped.
		if (httpTag[isDataType].equals(tag)) {
			// The code inside the status map is parsed as an int; any value other than 200
			// disables load-more and shows the server-error toast.
			if (Integer.parseInt(((HashMap<String, Object>) result.get("status"))
					.get("code").toString()) == 200) {
				// 200 列表有数据
				if (Utils.isNotNull(result.get("data"))) {
					ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
							.get("data");
					if (getData != null && getData.size() > 0) {
						if (isRefresh) {
							// A refresh expects pagesize * curpage rows. With pagesize 10 and
							// curpage 3, 30 or more rows keep load-more on, while 25 rows turn it
							// off.
							isData = getData.size() >= pagesize * curpage;
							listView.setPullLoadEnable(isData);
							if (listData != null) {
								listData.clear();
							}
							listData.addAll(getData);
							if (listData != null) {
								if (listData.size() > 0) {
									setData();
								}
							}
						} else {
							// When isData is already false, a load-more result is not merged.
							if (isData) {

								// A full page means more may follow, and a short page (0 < size <
								// pagesize) marks the end. The last branch is reached only when
								// more than pagesize rows arrive.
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
									listData.addAll(getData);
									listView.setPullLoadEnable(false);
								}
								// setData runs on each load-more that reaches this branch,
								// including a response larger than a page.
								setData();
							}

						}
					}
				} else {
					listView.setPullLoadEnable(false);
					GToast.show(
							Comprehensive.this,
							R.string.pull_to_refresh_footer_add_data_more_null);
				}
			} else {
				listView.setPullLoadEnable(false);
				// 服务器出错
				GToast.show(Comprehensive.this, R.string.ixtetro_30);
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

	private void setData() {
		// Type 0 rows are flat items whose url opens in ComprehensiveWebView. Type 1 rows each
		// hold a type map and a nested list of items. Each adapter is created once over listData
		// and is only notified after that, but the adapter and click listener are set again on
		// every call.
		if (isDataType == 0) {
			if (mAdapterNews == null) {
				mAdapterNews = new ComprehensiveNewsAdapter(Comprehensive.this,
						listData);
			} else {
				mAdapterNews.notifyDataSetChanged();
			}
			listView.setAdapter(mAdapterNews);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (isDataType == 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// arg2 is one above the listData index: the row at list position 1 reads
						// listData.get(0).
						map.put("linkUrl", String
								.valueOf(listData.get(arg2 - 1).get("url")));
						IntentUtils.startActivity(Comprehensive.this,
								ComprehensiveWebView.class, map);
					}
				}
			});
		} else {
			if (mAdapter == null) {
				mAdapter = new ComprehensiveAdapter(Comprehensive.this,
						listData);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			listView.setAdapter(mAdapter);
			mAdapter.setListItemClickListener(new ListItemOnClick() {

				@Override
				public void onViewItemClick(int type, int position,
						int itemposition) {
					LogUtils.e(type + "-----" + position + "------"
							+ itemposition + "===" + listData.get(position));

					// position picks the row in listData and itemposition the item inside that
					// row's list. The detail screen gets the row's type_id, plus the item's id and
					// name as item_id and title.
					String type_id = ((HashMap<String, Object>) listData.get(
							position).get("type")).get("type_id").toString();
					ArrayList<HashMap<String, Object>> mapList = (ArrayList<HashMap<String, Object>>) listData
							.get(position).get("list");
					String item_id = mapList.get(itemposition).get("id")
							.toString();

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", mapList.get(itemposition).get("name")
							.toString());
					map.put("type_id", type_id);
					map.put("item_id", item_id);
					IntentUtils.startActivity(Comprehensive.this,
							ComprehensiveNewsDetail.class, map);
				}
			});
		}

	}
}
