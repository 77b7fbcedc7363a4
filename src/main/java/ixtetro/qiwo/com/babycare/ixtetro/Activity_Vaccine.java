/*
 * Shows a baby's vaccination records and check-up records as two pages of a ViewPager, switched by
 * a SwitchView_Vaccine placed in the title bar. initView builds both ListViews with their
 * adapters, keeps the switch and the pager in step, and starts background loads keyed by baby_id.
 * Each load posts a what=1 message whose arg1 names the list it fills. Tapping a row opens a
 * detail screen for result, and a RESULT_OK reply reloads only that row's list. A what=250
 * message, for a failed save, flips a row's status back and redraws both lists.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.VaccinAdapter;
import ixtetro.qiwo.com.babycare.Adapter.VaccinCheckAdapter;
import ixtetro.qiwo.com.babycare.Thread.Vaccin_Get_List_Data;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;
import ixtetro.qiwo.com.babycare.models.Bean;
import ixtetro.qiwo.com.babycare.models.MyVaccin;
import ixtetro.qiwo.com.babycare.ui.SwitchView_Vaccine;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 疫苗 */
public class Activity_Vaccine extends Activity {
	ImageButton image_back;
	/**
	 * 18 and 19 serve twice: as request codes for startActivityForResult, and as the arg1 tag the
	 * handler uses to choose which list receives loaded data.
	 */
	private static final int GET_VACCINE_CONTENT = 18;// 返回到疫苗页面
	private static final int GET_CHECK_CONTENT = 19;// 返回到体检页面
	SwitchView_Vaccine btn_switch;
	ViewPager page_view;
	ListView list_Vaccine;// 疫苗接种记录
	ListView list_Physical;// 体检记录
	VaccinAdapter vaccinAdapter1;
	VaccinCheckAdapter vaccinAdapter2;
	/**
	 * Holds whichever list arrived last; each what=1 message overwrites it before passing it to
	 * one adapter.
	 */
	List<MyVaccin> vaccine_datas = null;
	RelativeLayout relativeLayout_title;
	String baby_id;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_vaccine);
		initView();
	}

	private void initView() {
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relativeLayout_title = (RelativeLayout) findViewById(R.id.relativeLayout_title);
		// The switch is built in code and added to the title layout, centred, rather than declared
		// in the layout file.
		btn_switch = new SwitchView_Vaccine(this);
		btn_switch.setText("疫苗", "体检");
		btn_switch
				.setOnCheckedChangeListener(new SwitchView_Vaccine.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(boolean isChecked) {
						// Checked means page 0 (vaccines) and unchecked means page 1 (check-ups);
						// onPageSelected maps back the other way, so swipes and taps keep the two
						// in agreement.
						if (isChecked) {
							System.out.println("**isChecked:" + isChecked);
							page_view.setCurrentItem(0);
						} else {
							System.out.println("**isChecked:" + isChecked);
							page_view.setCurrentItem(1);
						}
					}
				});
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, -2);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		param.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		param.setMargins(5, 0, 0, 0);
		relativeLayout_title.addView(btn_switch, param);

		page_view = (ViewPager) findViewById(R.id.page_view);
		List<ListView> views = new ArrayList<ListView>();
		list_Vaccine = new ListView(this);
		list_Vaccine.setDivider(new ColorDrawable(getResources().getColor(
				R.color.remind_line_bg_color)));
		list_Vaccine.setDividerHeight(1);
		list_Vaccine.setVerticalScrollBarEnabled(false);
		vaccinAdapter1 = new VaccinAdapter(this, handler);
		list_Vaccine.setAdapter(vaccinAdapter1);
		list_Vaccine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				position = arg2;
				Bundle data = new Bundle();
				// The row is sent by serialization under "MyVaccin", the key the detail screen
				// reads; the index comes straight from the click, so it must match the adapter's
				// current data.
				data.putSerializable("MyVaccin", (Serializable) vaccinAdapter1
						.getDatas().get(arg2));
				Intent intent = new Intent();
				intent.putExtras(data);
				intent.setClass(Activity_Vaccine.this,
						Activity_Vaccin_Content.class);
				Activity_Vaccine.this.startActivityForResult(intent,
						GET_VACCINE_CONTENT);
			}
		});

		list_Physical = new ListView(this);
		list_Physical.setDivider(new ColorDrawable(getResources().getColor(
				R.color.remind_line_bg_color)));
		list_Physical.setDividerHeight(1);
		vaccinAdapter2 = new VaccinCheckAdapter(this, handler);
		list_Physical.setAdapter(vaccinAdapter2);
		list_Physical.setVerticalScrollBarEnabled(false);
		list_Physical.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				position = arg2;
				Bundle data = new Bundle();
				data.putSerializable("MyVaccin", (Serializable) vaccinAdapter2
						.getDatas().get(arg2));
				Intent intent = new Intent();
				intent.putExtras(data);
				// Check-up rows open Activity_Vaccin_Check_Content under request code 19, so its
				// result reloads only the check-up list.
				intent.setClass(Activity_Vaccine.this,
						Activity_Vaccin_Check_Content.class);
				Activity_Vaccine.this.startActivityForResult(intent,
						GET_CHECK_CONTENT);
			}
		});

		// The order of adding fixes the page indexes: 0 is vaccines and 1 is check-ups, matching
		// the switch and onPageSelected.
		views.add(list_Vaccine);
		views.add(list_Physical);
		MyAdapter adapter = new MyAdapter(views);
		page_view.setAdapter(adapter);
		page_view.setOnPageChangeListener(pageChangeListener);

		// baby_id must be set before the threads start, because each one reads it.
		baby_id = DeviceMessage.getInstance().getEntity_Id(Activity_Vaccine.this);
		// Three loads start together: runnable fetches both lists in turn, and each
		// Vaccin_Get_List_Data is given one request code. Replies can arrive in any order, and
		// each one replaces that list's data.
		new Thread(runnable).start();
		new Thread(new Vaccin_Get_List_Data(baby_id, GET_VACCINE_CONTENT, Activity_Vaccine.this,
				handler, 1)).start();
		new Thread(new Vaccin_Get_List_Data(baby_id, GET_CHECK_CONTENT, Activity_Vaccine.this,
						handler, 1)).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_VACCINE_CONTENT) {
			// -1 is Activity.RESULT_OK, which the detail screens return when the date changed; any
			// other code, including RESULT_CANCELED from the system back key, leaves the list as
			// it is.
			if (resultCode == -1) {
				System.out.println("有改变");
				// 重新获取疫苗接种记录
				new Thread(new Vaccin_Get_List_Data(baby_id, GET_VACCINE_CONTENT, Activity_Vaccine.this,
						handler, 1)).start();
			} else {
				System.out.println("没有改变");
			}
		} else if (requestCode == GET_CHECK_CONTENT) {
			if (resultCode == -1) {
				System.out.println("有改变");
				// 重新获取体检记录
				new Thread(new Vaccin_Get_List_Data(baby_id, GET_CHECK_CONTENT, Activity_Vaccine.this,
						handler, 1)).start();
			} else {
				System.out.println("没有改变");
			}
		}

	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				btn_switch.setChecked(true);
			} else {
				btn_switch.setChecked(false);
			}

		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};

	// viewpage
	public class MyAdapter extends PagerAdapter {
		private List<ListView> views = null;

		public MyAdapter(List<ListView> views) {
			this.views = views;
		}

		/**
		 * 初始换position位置界面
		 */
		@Override
		public Object instantiateItem(View container, int positon) {
			((ViewPager) container).addView(views.get(positon), 0);
			// The ListView itself is returned as the page key, so isViewFromObject can match page
			// and key by identity.
			return views.get(positon);
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			// Two pages here, since initView adds exactly two lists.
			return views.size();
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/** 数据获取线程 **/
	Runnable runnable = new Runnable() {
		// 获取疫苗列表
		@Override
		public void run() {
			String result = UserMessage.getInstance().getVaccineData(
					getApplicationContext(), baby_id);
			System.out.println("  -----------------------  " + result);
			// "0" marks a failed fetch. No message is sent, and the check-up fetch is skipped as
			// well, because it is nested inside this branch.
			if (!(result.equals("0"))) {
				Gson gson = new Gson();
				// Both responses parse into Bean, and their rows come from getVaccine_list.
				Bean json = gson.fromJson(result, Bean.class);
				// A fresh Message is built for each send, because a sent Message belongs to the
				// queue until it is handled and then recycled.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getVaccine_list();
				// The handler routes on this tag: 18 fills the vaccine list and 19 the check-up
				// list.
				msg.arg1 = GET_VACCINE_CONTENT;
				handler.sendMessage(msg);
				// 体检项目列表
				result = UserMessage.getInstance().getVaccinePhysicalData(
						getApplicationContext(), baby_id);
				System.out.println("  -----------------------  " + result);
				if (!(result.equals("0"))) {
					Bean json_p = gson.fromJson(result, Bean.class);
					msg = new Message();
					msg.what = 1;
					msg.obj = json_p.getVaccine_list();
					msg.arg1 = GET_CHECK_CONTENT;
					handler.sendMessage(msg);
				}
			}
		}
	};

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				vaccine_datas = (List<MyVaccin>) msg.obj;
				// A null list or an arg1 of -1 is ignored. Otherwise 18 goes to the vaccine
				// adapter and any other value to the check-up adapter.
				if (vaccine_datas != null && msg.arg1 != -1) {
					if (msg.arg1 == GET_VACCINE_CONTENT) {
						vaccinAdapter1.setData(vaccine_datas);
						// After new data is set, the list scrolls to the index chosen by the
						// adapter's getSelectIndex.
						list_Vaccine.setSelection(vaccinAdapter1.getSelectIndex(vaccine_datas));
					} else {
						vaccinAdapter2.setData(vaccine_datas);
						list_Physical.setSelection(vaccinAdapter2.getSelectIndex(vaccine_datas));
					}
					System.out.println("-----------vaccinAdapter1.setData(vaccine_list);");
				}
				break;

			case 250:// 保存失败，回复原样
				Toast.makeText(
						Activity_Vaccine.this,
						Activity_Vaccine.this.getResources().getString(
								R.string.save_no_success), Toast.LENGTH_LONG)
						.show();
				// arg1 carries the row index, arg2 the status that failed to save and obj that row
				// (from either list). The flip turns 1 into 0 and anything else into 1, reverting it.
				int position = msg.arg1;
				int flag = msg.arg2;
				if (flag == 1) {
					flag = 0;
				} else {
					flag = 1;
				}
				System.out.println(position + "错误前：" + ((MyVaccin) msg.obj).getVaccine_status());
				((MyVaccin) msg.obj).setVaccine_status(flag);
				System.out.println(position + "错误后：" + ((MyVaccin) msg.obj).getVaccine_status());
				// Both adapters are notified because the row's owning list is not recorded in the
				// message; redrawing both covers either case.
				vaccinAdapter1.notifyDataSetChanged();
				vaccinAdapter2.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
}
