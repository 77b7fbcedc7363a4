/*
 * Shows the same vaccination screen as Activity_Vaccin_Content, but read-only: the edit icon is
 * hidden and the date gets no click listener. The record arrives as a serialized MyVaccin.
 * initView fills the labels, the status buttons and the HTML content from it and stores the
 * opening date in Vaccine_Time. Assistant labels come from splitting the text on commas rather
 * than from matching resource strings. The dialog callback, the save thread and handler are wired
 * the same way as in the editable screen. Back returns RESULT_OK with type 18 only when the
 * record's date differs from the opening one.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Vaccin_Updata_Data;
import ixtetro.qiwo.com.babycare.models.MyVaccin;
import ixtetro.qiwo.com.babycare.ui.ViccineDialogFragment;

@SuppressLint("NewApi")
public class Activity_Vaccin_Content_No_Edit extends FragmentActivity implements
		ViccineDialogFragment.OnOptsClickListener {
	ImageButton image_back;
	ImageView image_edit;
	TextView vaccine_1, vaccine_2, text_1, text_2, text_time, text_name;// 左右按钮
	WebView webView1;
	TextView textView_content;
	String Vaccine_Time = null;
	MyVaccin datas = null;
	/**
	 * The listener is registered in initView, but the dialog is only shown from a click listener,
	 * and this screen attaches none to the date.
	 */
	ViccineDialogFragment dialogFragment = new ViccineDialogFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is shared with the editable screen, which is why image_edit must be hidden in
		// code below.
		setContentView(R.layout.acty_vaccin_content);
		initView();
	}

	private void initView() {
		dialogFragment.setOnOptsClickListener(this);
		image_edit = (ImageView) findViewById(R.id.image_edit);
		// GONE rather than INVISIBLE, so the hidden icon takes no space in the title row.
		image_edit.setVisibility(View.GONE);
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 接种时间发生变化后返回数据
				if (Vaccine_Time.equals(datas.getVaccine_time())) {
					Intent backIntent = new Intent();
					Activity_Vaccin_Content_No_Edit.this.setResult(0,
							backIntent);
				} else {
					Bundle int_data = new Bundle();
					int_data.putInt("type", 18);
					Intent intent = new Intent();
					intent.putExtras(int_data);
					// The caller reads -1 (RESULT_OK) as a change and reloads its vaccine list; 18
					// matches its GET_VACCINE_CONTENT.
					Activity_Vaccin_Content_No_Edit.this.setResult(-1, intent);
				}
				finish();
			}
		});

		text_name = (TextView) findViewById(R.id.text_name);
		text_time = (TextView) findViewById(R.id.text_time);
		webView1 = (WebView) findViewById(R.id.webView1);
		textView_content = (TextView) findViewById(R.id.textView_content);
		text_1 = (TextView) findViewById(R.id.text_1);
		text_2 = (TextView) findViewById(R.id.text_2);
		vaccine_1 = (TextView) findViewById(R.id.vaccine_1);
		vaccine_2 = (TextView) findViewById(R.id.vaccine_2);

		// 获取传递过来的数据
		Bundle int_data = this.getIntent().getExtras();
		// The caller must supply a MyVaccin under the key "MyVaccin"; the rest of initView reads
		// from this object.
		datas = (MyVaccin) int_data.getSerializable("MyVaccin");
		// 辅助信息
		initString(datas.getAssistant_type());
		// 是否接种
		initInt(datas.getVaccine_status());

		text_name.setText(datas.getVaccine_name());

		// This is the only place Vaccine_Time is set, so it stays the date as opened.
		Vaccine_Time = datas.getVaccine_time();
		text_time.setText(datas.getVaccine_time());
		if (datas.getContent() != null) {
			System.out.println("---");
			System.out.println(datas.getContent());
			// The charset is carried in the MIME type, so the encoding argument is null; the
			// WebView is left blank when there is no content.
			webView1.loadData(datas.getContent(), "text/html; charset=UTF-8",
					null);
		}
	}

	/**
	 * Splits the assistant text on commas. For example "A,B" shows A and B. Text without a comma
	 * shows as a single label, and the second label is GONE. Only the first two parts are used.
	 * Text ending in a comma, such as "A,", yields an empty second part.
	 */
	private void initString(String type) {
		if (type.contains(",")) {
			// The contains check plus a limit of -1 guarantees at least two parts, so ss[1] is
			// always in range.
			String ss[] = type.split(",", -1);
			text_1.setText(ss[0]);
			// Visibility is set in both branches, so the label's state depends only on the text
			// passed to this call.
			text_2.setVisibility(View.VISIBLE);
			text_2.setText(ss[1]);
		} else {
			text_1.setText(type);
			text_2.setVisibility(View.GONE);
		}
	}

	private void initInt(int type) {
		// 0 lights vaccine_1 and any other status lights vaccine_2, leaving exactly one of the
		// pair highlighted.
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
			datas.setVaccine_time(selectedTime);
			// Handler is bound to the main thread, so whatever the save thread sends is handled on
			// the UI thread.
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
						Activity_Vaccin_Content_No_Edit.this,
						Activity_Vaccin_Content_No_Edit.this.getResources()
								.getString(R.string.save_no_success),
						Toast.LENGTH_LONG).show();
				// Only the record's date is reset here. This makes the back button see no change
				// and return RESULT_CANCELED.
				datas.setVaccine_time(Vaccine_Time);
				break;
			case 251:// 保存成功
				Toast.makeText(
						Activity_Vaccin_Content_No_Edit.this,
						Activity_Vaccin_Content_No_Edit.this.getResources()
								.getString(R.string.save_success),
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// Bounds are set to the image's own size because Html.fromHtml draws nothing for a
			// drawable without bounds.
			Drawable bmp = Drawable.createFromPath(source);
			bmp.setBounds(0, 0, bmp.getIntrinsicWidth(),
					bmp.getIntrinsicHeight());
			return bmp;
		}
	};
}
