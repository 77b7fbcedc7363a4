/*
 * Shows one category of help articles as a horizontal row of titles above a WebView. addWidget
 * reads the title, catid (default 20) and a 1-based item index from the intent, then starts
 * getlistByCatidThread. That thread's reply reaches handler, which builds one title view per item
 * for catid 20 or 21 and shows the initial article. showtext highlights the chosen title, loads
 * its HTML and scrolls the row.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.getlistByCatidThread;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;
import ixtetro.qiwo.com.babycare.models.Helper_Information;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_GrowthCode extends Activity {
	private static final String Tag = "Activity_GrowthCode";
	private TextView text_title;
	private HorizontalScrollView horizontalView;
	private LinearLayout linear;
	private ImageView back;
	private int catid;
	/**
	 * Intent extra keys: screen title, category id, and the 1-based index of the article to open
	 * first.
	 */
	public static final String GrowthExtra = "GrowthExtra";
	public static final String GrowthCatidExtra = "GrowthCatidExtra";
	public static final String GrowthExtraID = "id";
	WebView webView1;
	private int id = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", Tag);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.growth);
		addWidget();
	}

	private void addWidget() {
		webView1 = (WebView) findViewById(R.id.webView1);
		String title = this.getIntent().getStringExtra(GrowthExtra);
		catid = this.getIntent().getIntExtra(GrowthCatidExtra, 20);
		// The incoming index is 1-based and converted to 0-based, so 3 becomes 2, while 0 stays 0.
		Choice = getIntent().getIntExtra(GrowthExtraID,0);
		if(Choice>0)Choice--;
		LogUtils.e(catid+"----------本周关注要点----------"+Choice);
		horizontalView = (HorizontalScrollView) this.findViewById(R.id.horizontalView);
		linear = (LinearLayout) this.findViewById(R.id.growth_linear);
		
		text_title = (TextView) this.findViewById(R.id.growth_title);
		back = (ImageView)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity_GrowthCode.this.finish();
			}
		});
		if (title != null) {
			text_title.setText(title);
		}
		getGrowthTitle();
		
		if(BHALD_CommonM.getDay(this) > 365 ){
			BHALD_CommonM.showBottom(R.color.info,
					this.getResources().getString(R.string.babyBig), this);
		}
	}

	private void getGrowthTitle() {
		// Fetches the list off the main thread; the handler reads the category back from msg.arg1.
		new Thread(new getlistByCatidThread(handler,catid)).start();
	}
	/**
	 * 选择列表
	 */
	private List<TextView> textlist;
	private int totalCount = 0;
	/**
	 *帮助信息列表
	 */
	private List<Helper_Information> helperlist = null;
	/**
	 * Zero-based index of the article shown first, clamped to the list size in the handler.
	 */
	private int Choice = 0;
	/**
	 * 消息回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json;
			try {
				if(msg!=null){
					json = new JSONObject(msg.obj.toString());
					if(json.getJSONObject("status").getInt("code")==200){
						
						// Only categories 20 and 21 build the title row; other values fall through
						// without any change.
						int catids = msg.arg1;
						switch(catids){
						case 20:
						case 21:

							JSONArray dataJson = json.getJSONArray("data");
							helperlist = Activity_Assistant.gethelperinformationbyJson(dataJson);
							LayoutInflater mLayoutInflater = LayoutInflater.from(Activity_GrowthCode.this);
							textlist = new ArrayList<TextView>();
							totalCount = helperlist.size();
							for(int i=0;i<helperlist.size();i++){
								View itemView = mLayoutInflater.inflate(R.layout.growth_item, null);
								final TextView textView = (TextView)itemView.findViewById(R.id.growth_item_text);
								Log.e("",i+":"+helperlist.get(i).getTitle());
								textlist.add(textView);
								textView.setTextSize(18);
								textView.setText(helperlist.get(i).getTitle());
								// The tag stores the item's position, so a click opens the article
								// at that index.
								textView.setTag(i);
								
								textView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										showtext(Integer.parseInt(textView.getTag().toString()));
									}
								});
								linear.addView(itemView);
							}
							//判断当前选择是否越界
							if(Choice>helperlist.size()-1)Choice = helperlist.size()-1;
							if(Choice<0)break;// 没有内容
							
							if(id==0){
								showtext(Choice);
							}else{
								for(int i=0;i<helperlist.size();i++){
									LogUtils.e(i+"__周关注要点___"+helperlist.get(i).getId());
									if(helperlist.get(i).getId()==id){
										showtext(i);
										break;
									}
								}
							}
							break;
						
						}
					}else{
						Toast.makeText(Activity_GrowthCode.this,"获取数据失败。", 0).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * 显示文本中的数据
	 */
	private void showtext(int ChoiceCount){
		// Resets every title to the default colours, then recolours the chosen one.
		if(textlist!=null&&textlist.size()>=ChoiceCount){
			for(int i=0;i<textlist.size();i++){
				//背景颜色
				textlist.get(i).setBackgroundColor(getResources().getColor(R.color.ChoiceDbgs));
				//字体颜色
				textlist.get(i).setTextColor(getResources().getColor(R.color.balck_s));
			}
			textlist.get(ChoiceCount).setTextColor(getResources().getColor(R.color.food_title_txt));
		}
		
		webView1.loadData(helperlist.get(ChoiceCount).getContent(),  "text/html; charset=UTF-8", null);
		LogUtils.d("web", "getContent:"+helperlist.get(ChoiceCount).getContent());
		Log.d("scroll", "get ChoiceCount:"+ChoiceCount);
		scrollToIndex(ChoiceCount);
	}
	
	/**
	 * Posted 10 ms later so the row has been measured after items are added. Each item's width is
	 * estimated as the row's measured width divided by totalCount, using integer division. With a
	 * width of 1000 and 5 items, Xoff is 200, and index 3 scrolls to 2*200 + 100 = 500. The
	 * WebView is then reloaded.
	 */
	private void scrollToIndex(final int index){
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int measureWidth = linear.getMeasuredWidth();
				Log.d("scroll", "get measureWidth:"+measureWidth);
				float Xoff = measureWidth/totalCount;
				int width = getResources().getDisplayMetrics().widthPixels;
				int scrollW = (int) (((float)(index-1))* Xoff) + (int)(Xoff/2) ;
				Log.d("scroll", "get scrollW:"+scrollW);
				horizontalView.scrollTo(scrollW, 0);
				webView1.reload();
				
			}
		}, 10);
	}
}
