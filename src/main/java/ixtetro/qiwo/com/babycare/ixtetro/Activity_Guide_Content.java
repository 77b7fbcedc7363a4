/*
 * Shows one guide article. onCreate reads the "map" extra put by the guide list, takes its "id",
 * and starts Guide_Get_Content on a new thread with this handler. When a GET_CONTER_SUCCESS
 * message carries a non-null map, the dialog is dismissed and initText fills in the HTML content,
 * title, publish time and tag buttons. The message is delivered on the main thread only after
 * onCreate returns, so initView has already bound the views even though the thread starts before
 * it. Each tag button opens Activity_Guide_Search_Tag_End with its full tag.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Guide_Get_Content;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Activity_Guide_Content extends Activity {
	private static final String TAG = "ContentActy";
	/**
	 * This value is independent of Activity_Guide's constant, since each handler receives only the
	 * messages sent to it.
	 */
	public static final int GET_CONTER_SUCCESS = 1;
	
	LoadingDialog loadingDialog = null;
	Button button_back,button_home;//返回键，home键
	LinearLayout linearLayout_tag;//标签
	TextView textView_content;//内容
	TextView textView_title;//标题
	TextView textView_date;
	TextView textView_name;//显示发布时间

	/*
	 * 监听事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:// 返回
				finish();
				break;
			// Uses the same BHALDApplication class that onCreate registers this activity with.
			case R.id.button_home:
				BHALDApplication.destructionActivity();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取内容回调
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CONTER_SUCCESS:
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				// A null map leaves the dialog and the views unchanged.
				if (map != null) {
					loadingDialog.dismiss();
					initText(map);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", TAG);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_content);
		BHALDApplication.addActivity(this);
		Bundle bundle = getIntent().getExtras();
		HashMap<String, String> mapObj = (HashMap<String, String>) bundle.getSerializable("map");
		// Without a map no fetch is started, and the views stay empty.
		if (mapObj != null) {
			loadingDialog = new LoadingDialog(this);
			new Thread(new Guide_Get_Content(mapObj.get("id"), handler)).start();
		}
		initView();
	}

	private void initView() {
		button_back = (Button) findViewById(R.id.button_back);
		button_home = (Button) findViewById(R.id.button_home);
		button_back.setOnClickListener(clickListener);
		button_home.setOnClickListener(clickListener);
		linearLayout_tag = (LinearLayout) findViewById(R.id.linearLayout_tag);
		
		textView_content = (TextView) findViewById(R.id.textView_content);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_name = (TextView) findViewById(R.id.textView_name);
		textView_date = (TextView) findViewById(R.id.textView_date);
	}

	/**
	 * 获取标签，标签过长，截断
	 * @param tag
	 * @return
	 */
	private String getTag(String tag) {
		// Length is counted in Java chars. Example: "abcdefgh" becomes the label "abcdef", while
		// tags of 6 or fewer chars are kept whole.
		char[] chars = tag.toCharArray();
		// Tag labels are cut to 6 chars; the click search uses the full tag.
		if (chars.length > 6) {
			return tag.substring(0, 6);
		}
		return tag;
	}
		
	/**
	 * 初始化文本数据
	 * @param map
	 */
	protected void initText(HashMap<String, String> map) {
		textView_content.setText(Html.fromHtml(map.get("content")));
		textView_title.setText(map.get("title"));
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// addtime is in seconds, and appending "000" turns it into milliseconds; example: "1234"
		// becomes 1234000 ms.
		Date date=new Date(Long.valueOf(map.get("addtime")+"000"));
		textView_name.setText(sdf.format(date));
		// Comma-separated tags, each of which becomes one button.
		String [] tagList=map.get("tag").split(",");
		LinearLayout layout_tag = null;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each button is a third of the screen width after removing 100 px; example: 1080 px gives
		// 326.
		int width=(dm.widthPixels-100)/3;
		for (int i = 0; i < tagList.length; i++) {
			// On the first tag, this row is built and then, because 0 % 3 == 0, added while still
			// empty, so the container first receives an empty row carrying the 20/10 margins.
			if (layout_tag == null) {
				layout_tag = new LinearLayout(this);
				layout_tag.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 10, 20, 10);
				layout_tag.setLayoutParams(params);
			}
			// Tags 0, 3, 6 and so on close the previous row and start a new one. Example: 7 tags
			// give the rows [0-2], [3-5] and [6].
			if (i % 3 == 0) {
				if (layout_tag!=null) {
					linearLayout_tag.addView(layout_tag);
					
				}
				layout_tag = new LinearLayout(this);
				layout_tag.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT	, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout_tag.setLayoutParams(params);
				Button bt1 = new Button(this);
				bt1.setText(getTag(tagList[i]));
				bt1.setTextColor(Color.WHITE);
				// params is already attached to the row, so setting margins on it still affects
				// that row.
				params.setMargins(20, 20, 20, 20);
				bt1.setBackgroundResource(R.drawable.guide_label_bg);
				LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams((width),LinearLayout.LayoutParams.WRAP_CONTENT);
				params2.setMargins(5, 5, 5, 5);
				bt1.setLayoutParams(params2);
				// The full tag is stored for the click handler, while the label shows the
				// truncated form.
				bt1.setTag(tagList[i]);
				bt1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String tag = (String)v.getTag();
						Intent intent=new Intent();
						intent.setClass(Activity_Guide_Content.this, Activity_Guide_Search_Tag_End.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
					}
				});
				layout_tag.addView(bt1);
			
			} else {
				Button bt1 = new Button(this);
				bt1.setText(getTag(tagList[i]));
				LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams((width),LinearLayout.LayoutParams.WRAP_CONTENT);
				params2.setMargins(10, 5, 10, 5);
				bt1.setTextColor(Color.WHITE);
				bt1.setBackgroundResource(R.drawable.guide_label_bg);
				bt1.setLayoutParams(params2);
				bt1.setTag(tagList[i]);
				bt1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String tag = (String)v.getTag();
						Intent  intent=new Intent();
						intent.setClass(Activity_Guide_Content.this, Activity_Guide_Search_Tag_End.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
					}
				});
				layout_tag.addView(bt1);
			}
			// The last row is added here because no later multiple of 3 would add it. Example:
			// with 3 tags, row [0, 1, 2] is added at i = 2.
			if (i==tagList.length-1) {
				linearLayout_tag.addView(layout_tag);
			}
		}
	}
}
