/*
 * Lets the user pick a label, either by typing it or by tapping one from a list of system tags
 * fetched when the screen opens. Either way the choice goes back to the caller with result code
 * 1000 and the screen closes. A typed label returns only "lable". A tapped tag returns its "id"
 * and its "define" text as "lable".
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.cyrorel.custom.library.adapter.CommAdapter;
import com.cyrorel.custom.library.adapter.CommViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加标签 搜索相关内容
 * 
 * 
 */
public class CreateKkAddLable extends BaseActivity {

	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.iv_delete)
	ImageView iv_delete;
	@InjectView(R.id.et_content)
	EditText et_content;
	@InjectView(R.id.tv_search)
	TextView tv_search;

	@InjectView(R.id.mListView)
	ListView listView;
	/**
	 * The tag marks the tag-list request so getHttpResultForTag handles only its reply.
	 */
	private String[] httpTag = { "lable_list" };
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_lable_search);
		// The tag list is requested as soon as the layout is set.
		getHttpData();
	}

	@Override
	protected void initView() {
		tv_title.setText(R.string.add_lable);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_content.setText(null);
			}
		});

		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed, so input made only of spaces counts as empty and shows a
				// toast instead of returning.
				String lable = et_content.getText().toString().trim();
				if (lable == null || TextUtils.isEmpty(lable)) {
					GToast.show(CreateKkAddLable.this, R.string.lable_body_null);
				} else {
					// The caller must check for result code 1000 and read the "lable" extra.
					setResult(1000, new Intent().putExtra("lable", lable));
					finish();
				}
			}
		});

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A warning is shown on every change once the text has 10 or more characters; the
				// text itself is not shortened.
				if (s.toString().length() >= 10) {
					GToast.show(getApplicationContext(),
							getString(R.string.ixtetro_numcount_max));
				}

			}
		});

	}

	// 获取网络数据
	private void getHttpData() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		// The request sends -1 for both ids and asks for the first page of 10 tags.
		heads.put("user_id", -1);
		heads.put("diary_id", -1);
		heads.put("page", 1);
		heads.put("size", 10);
		httpResquest(httpTag[0],
				"https://api.example/v1/api/diary/tag/get_tags_of_system",
				heads);
	}

	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(((HashMap<String, Object>) result
					.get("status")).get("code").toString()) == 200) {
				if (Utils.isNotNull(result.get("data"))) {
					if (result.get("data") != null
							&& Utils.isNotNull(result.get("data"))) {
						// The reply nests the tag list under a second "data" key. listData is
						// replaced by that list, which is safe here because setData builds a new
						// adapter each time.
						HashMap<String, Object> getData = (HashMap<String, Object>) result
								.get("data");
						if (getData.get("data") != null
								&& Utils.isNotNull(getData.get("data"))) {
							listData = (ArrayList<HashMap<String, Object>>) getData
									.get("data");
						}
						// An empty or missing tag list leaves the list view without an adapter and
						// shows no message.
						if (listData != null && listData.size() > 0) {
							setData();
						}
					} else {
						GToast.show(CreateKkAddLable.this, R.string.ixtetro_30);
					}
				} else {
					GToast.show(CreateKkAddLable.this, R.string.ixtetro_30);
				}
			} else {
				GToast.show(CreateKkAddLable.this, R.string.ixtetro_30);
			}
		}
		super.getHttpResultForTag(tag, result);
	}

	private void setData() {
		listView.setAdapter(new CommAdapter<HashMap<String, Object>>(
				CreateKkAddLable.this, listData, R.layout.list_item_text) {

			@Override
			public void convert(CommViewHolder helper, int position,
					HashMap<String, Object> item) {

				// Each row shows only the tag's "define" value.
				helper.setText(R.id.tv_name, "" + item.get("define"));

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int item_position, long id) {
				Intent intent = new Intent();
				// This list has no position shift, so item_position indexes listData directly;
				// both extras are passed as strings.
				intent.putExtra("id", "" + listData.get(item_position).get("id"));
				intent.putExtra("lable",
						"" + listData.get(item_position).get("define"));
				setResult(1000, intent);
				finish();
			}
		});

	}
}
