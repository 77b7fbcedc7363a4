/*
 * Shows one vaccination record, passed in as a serialized MyVaccin, and lets the user change its
 * date. initView fills the name, the two assistant labels, the two status buttons and the HTML
 * content from the record, and keeps the opening date in Vaccine_Time. Tapping the date opens
 * ViccineDialogFragment. Its OK callback writes the new date into the record and saves it on a
 * background thread, which replies through handler. On back, the opening date is compared with the
 * record's current date to choose the result sent to the caller.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Vaccin_Updata_Data;
import ixtetro.qiwo.com.babycare.models.MyVaccin;
import ixtetro.qiwo.com.babycare.ui.ViccineDialogFragment;

@SuppressLint("NewApi")
public class Activity_Vaccin_Content extends FragmentActivity implements
		ViccineDialogFragment.OnOptsClickListener {
	ImageButton image_back;
	TextView vaccine_1, vaccine_2, text_1, text_2, text_time, text_name;// 左右按钮
	WebView webView1;
	TextView textView_content;
	String Vaccine_Time = null;
	MyVaccin datas = null;
	/**
	 * A single dialog instance serves every tap on the date; its arguments Bundle is replaced
	 * before each show.
	 */
	ViccineDialogFragment dialogFragment = new ViccineDialogFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because the framework
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_vaccin_content);
		initView();
	}

	private void initView() {
		dialogFragment.setOnOptsClickListener(this);
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 接种时间发生变化后返回数据
				if (Vaccine_Time.equals(datas.getVaccine_time())) {
					Intent backIntent = new Intent();
					// 0 is Activity.RESULT_CANCELED, which the caller treats as "no change".
					Activity_Vaccin_Content.this.setResult(0, backIntent);
				} else {
					Bundle int_data = new Bundle();
					int_data.putInt("type", 18);
					Intent intent = new Intent();
					intent.putExtras(int_data);
					// -1 is Activity.RESULT_OK; type 18 equals GET_VACCINE_CONTENT in
					// Activity_Vaccine, which reloads its vaccine list on this result.
					Activity_Vaccin_Content.this.setResult(-1, intent);
				}
				finish();
			}
		});

		text_name = (TextView) findViewById(R.id.text_name);
		text_time = (TextView) findViewById(R.id.text_time);
		text_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(1);
				// The dialog starts from the opening date held in Vaccine_Time, not from the
				// record's current date, which may already have been saved as a new value.
				bundle.putString("time", Vaccine_Time);
				dialogFragment.setArguments(bundle);
				dialogFragment.show(getSupportFragmentManager(),
						Activity_Vaccin_Content.class.getSimpleName());
			}
		});
		webView1 = (WebView) findViewById(R.id.webView1);
		textView_content = (TextView) findViewById(R.id.textView_content);
		text_1 = (TextView) findViewById(R.id.text_1);
		text_2 = (TextView) findViewById(R.id.text_2);
		vaccine_1 = (TextView) findViewById(R.id.vaccine_1);
		vaccine_2 = (TextView) findViewById(R.id.vaccine_2);

		// 获取传递过来的数据
		Bundle int_data = this.getIntent().getExtras();
		// Every later step reads this record, so the caller must put a MyVaccin under the key
		// "MyVaccin".
		datas = (MyVaccin) int_data.getSerializable("MyVaccin");
		// 辅助信息
		initString(datas.getAssistant_type());
		// 是否接种
		initInt(datas.getVaccine_status());

		text_name.setText(datas.getVaccine_name());

		// Vaccine_Time is set only here and never on a successful save, so the back button and the
		// failure rollback both use the date as it was on opening.
		Vaccine_Time = datas.getVaccine_time();
		text_time.setText(datas.getVaccine_time());
		if (datas.getContent() != null) {
			System.out.println("---");
			System.out.println(datas.getContent());
			// The encoding argument is null because the charset is already given in the MIME type;
			// when the content is null, nothing is loaded and the WebView stays blank.
			webView1.loadData(datas.getContent(), "text/html; charset=UTF-8",
					null);
		}
	}

	private void initString(String type) {
		// Each label tests the assistant text for two resource strings in order, and the first
		// match wins. If neither string appears, the label is made INVISIBLE, so it keeps its
		// space in the layout.
		if (type.contains(getString(R.string.mianfei))) {
			text_1.setText(getString(R.string.mianfei));
		} else if (type.contains(getString(R.string.shoufei))) {
			text_1.setText(getString(R.string.shoufei));
		} else {
			text_1.setVisibility(View.INVISIBLE);
		}
		if (type.contains(getString(R.string.bida))) {
			text_2.setText(getString(R.string.bida));
		} else if (type.contains(getString(R.string.kexuan))) {
			text_2.setText(getString(R.string.kexuan));
		} else {
			text_2.setVisibility(View.INVISIBLE);
		}
	}

	private void initInt(int type) {
		// Status 0 highlights vaccine_1 (white text on the pink background) and any other value
		// highlights vaccine_2, so only one button of the pair looks selected.
		if (type == 0) {
			vaccine_1.setTextColor(getResources().getColor(R.color.white));
			vaccine_1.setBackground(getResources().getDrawable(
					R.drawable.btn_bg_vacc_pink));
			vaccine_2.setTextColor(getResources().getColor(R.color.gray_999));
			vaccine_2.setBackground(getResources().getDrawable(
					R.drawable.btn_bg_bac));
		} else {
			vaccine_1.setTextColor(getResources().getColor(R.color.gray_999));
			vaccine_1.setBackground(getResources().getDrawable(
					R.drawable.btn_bg_bac));
			vaccine_2.setTextColor(getResources().getColor(R.color.white));
			vaccine_2.setBackground(getResources().getDrawable(
					R.drawable.btn_bg_vacc_pink));
		}
	}

	@Override
	public void onCancelClick(ViccineDialogFragment dialogFragment) {

	}

	@Override
	public void onOKClick(String selectedTime) {
		// 若两次时间不同
		if (!selectedTime.equals(datas.getVaccine_time())) {
			text_time.setText(selectedTime);
			// The record and text_time change before the save finishes, so the screen shows the
			// new date at once; handler undoes both if the save fails.
			datas.setVaccine_time(selectedTime);
			new Thread(new Vaccin_Updata_Data(datas, this, handler)).start();
		}
		dialogFragment.dismiss();
	}

	@SuppressLint("ShowToast")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 250:// 保存失败，回复原样
				Toast.makeText(
						Activity_Vaccin_Content.this,
						Activity_Vaccin_Content.this.getResources().getString(
								R.string.save_no_success), Toast.LENGTH_LONG)
						.show();
				// Rolls the record and text_time back to the opening date.
				datas.setVaccine_time(Vaccine_Time);
				text_time.setText(Vaccine_Time);
				break;
			case 251:// 保存成功
				Toast.makeText(
						Activity_Vaccin_Content.this,
						Activity_Vaccin_Content.this.getResources().getString(
								R.string.save_success), Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
		}
	};
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// The drawable's bounds are set to its intrinsic size because Html.fromHtml only draws
			// images whose bounds are set.
			Drawable bmp = Drawable.createFromPath(source);
			bmp.setBounds(0, 0, bmp.getIntrinsicWidth(),
					bmp.getIntrinsicHeight());
			return bmp;
		}
	};
}
