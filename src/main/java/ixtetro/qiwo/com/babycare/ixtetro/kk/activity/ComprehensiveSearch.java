/*
 * Search entry screen with two tag grids. mGridView shows keywords loaded by the getKeys request
 * sent in onCreate. mGridView2 shows past searches, kept as one comma-separated string through
 * DeviceMessage. Pressing tv_search with typed text, or tapping a grid item, opens
 * ComprehensiveSearchDetail with that name. A typed term is also stored in the history, which then
 * rebuilds mGridView2. setData binds either grid to its own list and click handler.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.ComprehensiveGridAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.cyrorel.custom.library.weight.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class ComprehensiveSearch extends BaseActivity {

	private String[] httpTag = new String[] { "ComprehensiveSearch", };

	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.iv_delete)
	ImageView iv_delete;
	@InjectView(R.id.mGridView)
	MyGridView mGridView;
	@InjectView(R.id.et_content)
	EditText et_content;
	@InjectView(R.id.tv_search)
	TextView tv_search;
	@InjectView(R.id.mGridView2)
	MyGridView mGridView2;

	/**
	 * Holds the adapter of whichever grid setData bound last.
	 */
	ComprehensiveGridAdapter mAdapter;
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rebuilt from the stored history string on each setHistoryLable call.
	 */
	ArrayList<HashMap<String, Object>> listTimesData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comprehensive_search);
		getHttpData();

	}

	@Override
	protected void initView() {

		tv_title.setText(R.string.zonghe);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_content.setText(null);

			}
		});

		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is trimmed, so input made only of spaces counts as empty and shows the
				// search_body_null toast.
				String body = et_content.getText().toString().trim();
				if (body != null && !TextUtils.isEmpty(body)) {
					searchDetail(body);
					setHistoryItem(body);
				} else {
					GToast.show(ComprehensiveSearch.this,
							R.string.search_body_null);
				}
			}
		});
		// The history grid is filled from storage at start-up, before any search is made.
		setHistoryLable();
	}

	/**
	 * item 搜索出来保存在本地
	 * 
	 * @param item
	 */
	private void setHistoryItem(String item) {
		String listTimes = DeviceMessage.getInstance().getHistoryData(this);
		if (!TextUtils.isEmpty(item)) {
			// Duplicates are found by substring match on the whole stored string: with history
			// milk,rice, a search for mil is not stored again. New terms go in front, so the
			// history runs newest first.
			if (listTimes == null || !listTimes.contains(item)) {
				DeviceMessage.getInstance().setHistoryData(this,
						listTimes == null ? item : item + "," + listTimes);
				setHistoryLable();
			}
		}

	}

	private void setHistoryLable() {

		String listTimes = DeviceMessage.getInstance().getHistoryData(this);
		LogUtils.e("listTimes==" + listTimes);
		if (listTimes != null) {
			// Empty entries from the split are skipped. A term that itself contains a comma shows
			// up as separate labels.
			String[] times = listTimes.split(",");
			if (listTimesData != null) {
				listTimesData.clear();
			}
			for (String time : times) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (time != null && Utils.isNotNull(time)) {
					map.put("name", time);
					listTimesData.add(map);
				}
			}
			setData(mGridView2, listTimesData);
		}
	}

	private void getHttpData() {
		HashMap<String, Object> heads = new HashMap<>();
		httpResquest(httpTag[0], "http://helper.example/v1/helper/index.php?s=api&c=keys&"
				+ "a=getKeys", heads);
	}

	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(((HashMap<String, Object>) result.get("status"))
					.get("code").toString()) == 200) {
				// 200 列表有数据
				if (Utils.isNotNull(result.get("data"))) {
					// listData is replaced by the response list, not merged into.
					listData = (ArrayList<HashMap<String, Object>>) result
							.get("data");
					if (listData != null && listData.size() > 0) {
						setData(mGridView, listData);
					}
				} else {
					GToast.show(ComprehensiveSearch.this,
							R.string.pull_to_refresh_footer_add_data_more_null);
				}
			} else {
				// 服务器出错
				GToast.show(ComprehensiveSearch.this, R.string.ixtetro_30);
			}

		}
		super.getHttpResultForTag(tag, result);
	}

	private void setData(MyGridView mGridView,
			final ArrayList<HashMap<String, Object>> listData) {
		// each grid gets an adapter bound to its own list
		mAdapter = new ComprehensiveGridAdapter(this, listData);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int item_position, long id) {
				// The click reads the list passed to setData, not the field, so each grid resolves
				// taps from its own data.
				String name = ((HashMap<String, Object>) listData
						.get(item_position)).get("name").toString();
				searchDetail(name);
			}
		});
	}

	private void searchDetail(String name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		IntentUtils.startActivity(ComprehensiveSearch.this,
				ComprehensiveSearchDetail.class, map);
	}
}
