/*
 * Shows a set of birth details for a baby: six text fields plus three HTML pages in a three-page
 * ViewPager. On start, a Get_MingYun_Date thread is given the handler and code 1, and posts back a
 * MingYun object. Handler case 1 copies its fields into the text views and loads its three HTML
 * contents into the WebViews. The radio group and the pager drive each other: checking a button
 * moves the pager, and selecting a page checks the matching button, so the two stay matched
 * whichever one the user touches.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Get_MingYun_Date;
import ixtetro.qiwo.com.babycare.common.UserMessage;
import ixtetro.qiwo.com.babycare.models.Bean;
import ixtetro.qiwo.com.babycare.models.MingYun;
import ixtetro.qiwo.com.babycare.models.MyVaccin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Activity_Numerology extends Activity {

	ImageButton image_back;
	TextView text_yangli, text_shengchen, text_xingzuo, text_yinli,
			text_xuexing, text_shuxiang;
	RadioGroup radioGroup1;
	RadioButton radioButton1, radioButton2, radioButton3;
	ViewPager page_view;
	WebView text1, text2, text3;
	String baby_id;
	int position;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_destiny);
		initView();
	}

	private void initView() {
		text_yangli = (TextView) findViewById(R.id.text_yangli);
		text_shengchen = (TextView) findViewById(R.id.text_shengchen);
		text_xingzuo = (TextView) findViewById(R.id.text_xingzuo);
		text_yinli = (TextView) findViewById(R.id.text_yinli);
		text_xuexing = (TextView) findViewById(R.id.text_xuexing);
		text_shuxiang = (TextView) findViewById(R.id.text_shuxiang);

		image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();
			}
		});

		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup1
				.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		page_view = (ViewPager) findViewById(R.id.page_view);
		// All three pages come from the same layout, so each WebView is looked up under its own
		// page root to keep the shared id apart.
		View view_zodiac = LayoutInflater.from(this).inflate(R.layout.view_v,
				null);
		View view_bloodtype = LayoutInflater.from(this).inflate(R.layout.view_v,
				null);
		View view_animal = LayoutInflater.from(this).inflate(R.layout.view_v,
				null);
		text1 = (WebView) view_zodiac.findViewById(R.id.webView1);
		text2 = (WebView) view_bloodtype.findViewById(R.id.webView1);
		text3 = (WebView) view_animal.findViewById(R.id.webView1);

		// List order is the page index: 0 zodiac, 1 blood type, 2 animal, matching radioButton1 to
		// 3 and text1 to text3.
		final List<View> views = new ArrayList<View>();
		views.add(view_zodiac);
		views.add(view_bloodtype);
		views.add(view_animal);
		MyAdapter adapter = new MyAdapter(views);
		page_view.setAdapter(adapter);
		page_view.setOnPageChangeListener(pageChangeListener);
		// The group listener is already attached, so this check also calls setCurrentItem(0)
		// through it.
		radioButton1.setChecked(true);
		// The code 1 passed here is the one handled by case 1 of the handler.
		new Thread(new Get_MingYun_Date(handler, 1, this)).start();
	}

	List<MyVaccin> vaccine_datas = null;

	
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String vaccine_data = UserMessage.getInstance().getVaccineData(
					getApplicationContext(), baby_id);
			System.out.println("  -----------------------  " + vaccine_data);

			if (!vaccine_data.equals("0")) {
				Gson gson = new Gson();
				Bean bean = gson.fromJson(vaccine_data, Bean.class);
				Message message = new Message();
				message.what = 1;
				message.obj = bean.getVaccine_list();
				message.arg1 = MONTH;
				handler.sendMessage(message);
			}
		}
	};
	static final int MONTH = 18;
	/**
	 * Built on the main thread, so the data posted from the worker thread is applied to views on
	 * that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out
						.println("-----------vaccinAdapter1.setData(vaccine_list);");

				MingYun mingYun = (MingYun) msg.obj;
				// A null object leaves every view showing its layout default.
				if (mingYun != null) {
					text_yangli.setText(mingYun.getDate());
					text_shengchen.setText(mingYun.getTime());
					text_xingzuo.setText(mingYun.getZodiac());
					text_yinli.setText(mingYun.getLunarday());
					text_xuexing.setText(mingYun.getBloodtype());
					text_shuxiang.setText(mingYun.getAnimal());
					// The charset in the MIME type makes the WebView read the HTML as UTF-8; a
					// null encoding means the string is not base64.
					text1.loadData(mingYun.getZodiac_content(),
							"text/html; charset=UTF-8", null);
					text2.loadData(mingYun.getBloodtype_content(),
							"text/html; charset=UTF-8", null);
					text3.loadData(mingYun.getAnimal_content(),
							"text/html; charset=UTF-8", null);
				}
				break;
			}
		}
	};

	/**
	 * Serves a fixed list of already inflated views, with each page index equal to its list index.
	 * Views are added and removed but never recreated, so page content survives paging.
	 */
	public class MyAdapter extends PagerAdapter {
		private List<View> views = null;

		public MyAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager view = ((ViewPager) container);
			view.removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the page's view to the pager and returns that same view as the page key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager view = ((ViewPager) container);
			View view2 = views.get(position);
			view.addView(view2, 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int arg0) {

			if (arg0 == 0) {
				radioButton1.setChecked(true);
			} else if (arg0 == 1) {
				radioButton2.setChecked(true);
			} else if (arg0 == 2) {
				radioButton3.setChecked(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	class MyRadioGroupOnCheckedChangedListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids other than the three buttons are ignored.
			switch (checkedId) {
			case R.id.radioButton1:
				page_view.setCurrentItem(0);
				break;
			case R.id.radioButton2:
				page_view.setCurrentItem(1);
				break;
			case R.id.radioButton3:
				page_view.setCurrentItem(2);
				break;
			default:
				break;
			}
		}

	}

}
