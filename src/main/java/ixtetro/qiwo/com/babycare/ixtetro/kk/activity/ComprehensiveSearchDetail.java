/*
 * Shows a paged list of content found for a keyword passed in the launching intent, and opens a
 * row's url in ComprehensiveWebView when it is tapped. Each response is merged into the shared
 * listData, which one adapter displays. The fields isRefresh, curpage and isData decide which page
 * getHttpData asks for and how getHttpResultForTag merges the reply. A pull-to-refresh reloads
 * every page seen so far in one request, and a load-more appends a single page.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.ComprehensiveNewsAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.cyrorel.custom.library.weight.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索详情综合页面
 * 
 * */
public class ComprehensiveSearchDetail extends BaseActivity {

	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.mListView)
	XListView listView;

	/**
	 * The tag marks the search request, so getHttpResultForTag and httpError act only on replies
	 * to it.
	 */
	private String[] httpTag = { "search" };
	ComprehensiveNewsAdapter mAdapter;
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private int pagesize = ConstantGloble.MAX_DATA;
	private int curpage = ConstantGloble.MIN_CURPAGE;
	boolean isRefresh = false;
	/**
	 * Stays true until a load-more page comes back with fewer than pagesize rows; after that
	 * onLoadMore sends no request.
	 */
	boolean isData = true;
	String name;
	HashMap<String, String> intentMap;
	int isDataType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referrer);
		intentMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"send_data");
		// With no "send_data" extra, no request is sent and the list stays empty.
		if (intentMap != null) {
			name = intentMap.get("name");
			getHttpData();
		}
	}

	@Override
	protected void initView() {
		tv_title.setText(R.string.zonghe);
		findViewById(R.id.ib_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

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
				if (isData) {
					// The page number advances before the request; httpError steps it back if the
					// request fails.
					curpage++;
					getHttpData();
				} else {
					GToast.show(ComprehensiveSearchDetail.this,
							getString(R.string.pull_to_refresh_footer_add_data_more_null));
				}

			}
		});
	}

	private void getHttpData() {
		HashMap<String, Object> heads = new HashMap<String, Object>();

		// a refresh reloads every page seen so far as page 1; load-more asks for page curpage
		heads.put("page", isRefresh ? 1 : curpage);
		// For example, with pagesize 10 after three pages, a refresh asks for page 1 with pagesize
		// 30, so all rows shown so far come back.
		heads.put("pagesize", isRefresh ? pagesize * curpage : pagesize);
		heads.put("keys", name);
		httpResquest(
				httpTag[0],
				"http://api.example/v1/helper/index.php?s=api&c=keys&a=getContentByKeys",
				heads);

	}

	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		// The indicator that matches the request kind is stopped before the tag or status is
		// checked.
		if (isRefresh) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(((HashMap<String, Object>) result
					.get("status")).get("code").toString()) == 200) {
				if (Utils.isNotNull(result.get("data"))) {
					ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
							.get("data");
					if (getData != null && getData.size() > 0) {
						// A refresh replaces the whole list with the reply and leaves the
						// pull-load setting unchanged.
						if (isRefresh) {
							if (listData != null) {
								listData.clear();
							}
							listData.addAll(getData);
							if (listData != null && listData.size() > 0) {
								setData();
							}
						} else {
							// If isData is already false, a load-more reply is dropped without
							// merging.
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
									GToast.show(
											ComprehensiveSearchDetail.this,
											R.string.ixtetro_30);
									listView.setPullLoadEnable(false);
								}
								setData();
							}
						}
					}
				} else {
					listView.setPullLoadEnable(false);
					GToast.show(ComprehensiveSearchDetail.this,
							R.string.pull_to_refresh_footer_add_data_more_null);
				}
			} else {
				listView.setPullLoadEnable(false);
				GToast.show(ComprehensiveSearchDetail.this, R.string.ixtetro_30);
			}

		}
		// The base handler runs after this class has handled the reply, for every tag.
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
	 * The adapter is created once over listData, and later calls only notify it. That is why
	 * listData is changed in place with clear and addAll rather than reassigned.
	 */
	private void setData() {
		if (mAdapter == null) {
			mAdapter = new ComprehensiveNewsAdapter(
					ComprehensiveSearchDetail.this, listData);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("linkUrl",
						String.valueOf(listData.get(position - 1).get("url")));
				IntentUtils.startActivity(ComprehensiveSearchDetail.this,
						ComprehensiveWebView.class, map);

			}
		});
	}

}
