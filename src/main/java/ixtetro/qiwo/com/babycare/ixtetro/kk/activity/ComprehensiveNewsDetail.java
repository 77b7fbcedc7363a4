/*
 * Lists the content for one tag, which is chosen by the item_id passed in the send_data map, with
 * pull-to-refresh and load-more. onCreate reads title, type_id and item_id from that map and sends
 * the first request. getHttpData puts the paging values and tags_id into the heads map handed to
 * httpResquest under the single tag in httpTag. getHttpResultForTag merges rows into listData,
 * which the adapter wraps. As in Comprehensive, onLoadMore advances curpage, the result decides
 * whether more pages exist, and httpError moves curpage back on failure.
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

public class ComprehensiveNewsDetail extends BaseActivity {

	private String[] httpTag = new String[] { "ComprehensiveTagsDetail", };

	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.mListView)
	XListView listView;

	ComprehensiveNewsAdapter mAdapter;
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	HashMap<String, String> intentMap;
	String title, type_id, item_id;

	private int pagesize = ConstantGloble.MAX_DATA;
	private int curpage = ConstantGloble.MIN_CURPAGE;// 加载的页数
	boolean isRefresh = false; // 是否下拉刷新
	boolean isData = true;
	int isDataType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referrer);
		intentMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"send_data");
		// Without send_data no request is sent and the title stays unset.
		if (intentMap != null) {
			title = intentMap.get("title");
			type_id = intentMap.get("type_id");
			item_id = intentMap.get("item_id");
			tv_title.setText(title);
			getHttpData();
		}
	}

	@Override
	protected void initView() {

		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh keeps curpage and reloads all pages seen so far in one request.
				isRefresh = true;
				getHttpData();

			}

			@Override
			public void onLoadMore() {
				setIsNeedLoadPressdialog(false);
				isRefresh = false;
				if (isData) {
					// Advanced before the request; httpError moves it back if the request fails.
					curpage++;
					getHttpData();
				} else {
					GToast.show(ComprehensiveNewsDetail.this,
							getString(R.string.pull_to_refresh_footer_add_data_more_null));
				}
			}
		});
	}

	/**
	 * item_id goes in the request as tags_id; a refresh reloads every page seen so far as page 1,
	 * load-more asks for page curpage.
	 */
	private void getHttpData() {
		HashMap<String, Object> heads = new HashMap<>();
		// With pagesize 10 and curpage 3, a load-more sends page 3 with size 10, and a refresh
		// sends page 1 with size 30.
		heads.put("page", isRefresh ? 1 : curpage);
		heads.put("pagesize", isRefresh ? pagesize * curpage : pagesize);
		heads.put("tags_id", item_id);
		httpResquest(httpTag[0], "http://helper.example/v1/helper/index.php?s=api&c=tags&"
				+ "a=getContentByTagsId", heads);
	}

	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		// The indicator is stopped before the tag check, so it stops even for a response that is
		// ignored.
		if (isRefresh) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(((HashMap<String, Object>) result.get("status"))
					.get("code").toString()) == 200) {
				// 200 列表有数据
				if (Utils.isNotNull(result.get("data"))) {
					ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
							.get("data");
					if (getData != null && getData.size() > 0) {
						// A refresh replaces listData without recomputing isData or the load-more
						// state.
						if (isRefresh) {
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
							if (isData) {

								// A full page means more may follow, and a short page marks the
								// end. A response larger than pagesize is not merged: it shows the
								// server-error toast and disables load-more, while setData still
								// runs.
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
									GToast.show(ComprehensiveNewsDetail.this,
											R.string.ixtetro_30);
									listView.setPullLoadEnable(false);
								}
								setData();
							}

						}
					}
				} else {
					listView.setPullLoadEnable(false);
					GToast.show(
							ComprehensiveNewsDetail.this,
							R.string.pull_to_refresh_footer_add_data_more_null);
				}
			} else {
				listView.setPullLoadEnable(false);
				// 服务器出错
				GToast.show(ComprehensiveNewsDetail.this, R.string.ixtetro_30);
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
		// The adapter is built over listData once and is set on the list only then; later calls
		// notify it of changes to listData. The click listener is set again on every call.
		if (mAdapter == null) {
			mAdapter = new ComprehensiveNewsAdapter(ComprehensiveNewsDetail.this,
					listData);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// arg2 is one above the listData index, so list position 1 opens the url of
				// listData.get(0).
				map.put("linkUrl", String
						.valueOf(listData.get(arg2 - 1).get("url")));
				IntentUtils.startActivity(ComprehensiveNewsDetail.this,
						ComprehensiveWebView.class, map);
			}
		});
	}
}
