/*
 * Shows one vaccination record passed as a serializable MyVaccin extra: name, date, a two-button
 * status highlight and HTML content in a web view. Tapping the date opens ViccineDialogFragment
 * seeded with the opening date. Choosing a different date updates the model and the label and
 * saves it on a Vaccin_Updata_Data thread, whose outcome comes back to handler by msg.what. Back
 * compares the model's date with the opening date and returns RESULT_OK with type 19 if it
 * changed, otherwise RESULT_CANCELED.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
public class Activity_Vaccin_Check_Content extends FragmentActivity implements ViccineDialogFragment.OnOptsClickListener {
	ImageButton image_back;
	TextView text_name, text_time, textView_content, vaccine_1, vaccine_2;
	WebView webView1;
	/**
	 * Date the screen opened with. It is assigned only in initView, so it serves as the baseline
	 * for the back result, for reverting after a failed save, and for seeding the date dialog.
	 */
	String Vaccine_Time = null;
	MyVaccin datas = null;
	/**
	 * One dialog instance is reused for every tap on the date.
	 */
	ViccineDialogFragment dialogFragment = new ViccineDialogFragment();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_vaccin_check_content);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		dialogFragment.setOnOptsClickListener(this);
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If a save failed, the handler has already restored the model's date, so back
				// returns RESULT_CANCELED. A kept change returns RESULT_OK with type 19.
				if(Vaccine_Time.equals(datas.getVaccine_time())){
					Activity_Vaccin_Check_Content.this.setResult(RESULT_CANCELED, new Intent());
				}else{
					Bundle bundleSerializable = new Bundle();
					bundleSerializable.putInt("type", 19);
					Intent intent = new Intent();
					intent.putExtras(bundleSerializable);
					Activity_Vaccin_Check_Content.this.setResult(RESULT_OK,intent);
				}
				Activity_Vaccin_Check_Content.this.finish();
			}
		});
		text_name = (TextView) findViewById(R.id.text_name);
		text_time = (TextView) findViewById(R.id.text_time);
		text_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle(1);
				// The dialog always starts from the opening date, not from the date most recently
				// chosen.
				bundle.putString("time", Vaccine_Time);
				dialogFragment.setArguments(bundle);
				dialogFragment.show(getSupportFragmentManager(),
						Activity_Vaccin_Check_Content.class.getSimpleName());
			}
		});
		webView1 = (WebView) findViewById(R.id.webView1);
		textView_content = (TextView) findViewById(R.id.textView_content);
		vaccine_1 = (TextView) findViewById(R.id.vaccine_1);
		vaccine_2 = (TextView) findViewById(R.id.vaccine_2);
		// The extras must contain a MyVaccin under "MyVaccin"; every later line reads from it.
		datas = (MyVaccin) this.getIntent().getExtras()
				.getSerializable("MyVaccin");
		// Status 0 highlights vaccine_1 and any other value highlights vaccine_2.
		initInt(datas.getVaccine_status());
		text_name.setText(datas.getVaccine_name());
		Vaccine_Time = datas.getVaccine_time();
		text_time.setText(datas.getVaccine_time());
		if (datas.getContent() != null) {
			System.out.println("---");
			System.out.println(datas.getContent());
			// The content is loaded as HTML only when present, otherwise the web view is left
			// empty.
			webView1.loadData(datas.getContent(), "text/html; charset=UTF-8", null);
		}
	}

	/**
	 * 初始化按钮状态
	 * @param opp 状态，为 0 时高亮第一个按钮，否则高亮第二个
	 */
	private void initInt(int opp) {
		if (opp == 0) {
			vaccine_1.setTextColor(getResources().getColor(R.color.white));
			vaccine_1.setBackground(getResources().getDrawable(
					R.drawable.btn_bg_vacc_pink));
			vaccine_2.setTextColor(getResources()
					.getColor(R.color.gray_999));
			vaccine_2
					.setBackground(getResources().getDrawable(
							R.drawable.btn_bg_bac));
		} else {
			vaccine_1.setTextColor(getResources()
					.getColor(R.color.gray_999));
			vaccine_1
					.setBackground(getResources().getDrawable(
							R.drawable.btn_bg_bac));
			vaccine_2.setTextColor(getResources().getColor(
					R.color.white));
			vaccine_2.setBackground(getResources().getDrawable(
					R.drawable.btn_bg_vacc_pink));
		}
	}

	@Override
	public void onCancelClick(ViccineDialogFragment dialogFragment) {

	}

	@Override
	public void onOKClick(String date) {
		// Picking the same date saves nothing, but the dialog is still dismissed.
		if (!date.equals(datas.getVaccine_time())) {
			text_time.setText(date);
			datas.setVaccine_time(date);
			// The model is updated before the save finishes. The handler passed here receives the
			// result, and on failure it undoes this change.
			new Thread(new Vaccin_Updata_Data(datas, this,handler)).start();
		}
		this.dialogFragment.dismiss();
	}
	
	Html.ImageGetter imgGetter = new Html.ImageGetter() {      
        public Drawable getDrawable(String source) {      
            Drawable drawable = Drawable.createFromPath(source);      
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable      
                    .getIntrinsicHeight());      
            return drawable;      
        }      
    };
    @SuppressLint("ShowToast")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// On failure the model and text_time go back to the date the screen opened with.
			case 250:
				// 保存失败，恢复原来的接种时间
				Toast.makeText(Activity_Vaccin_Check_Content.this, getResources()
						.getString(R.string.save_no_success), 1).show();
				datas.setVaccine_time(Vaccine_Time);
				text_time.setText(Vaccine_Time);
				break;
			case 251:
				// A duration of 1 is the value of Toast.LENGTH_LONG. On success the new date stays
				// in the model, so back will report RESULT_OK.
				Toast.makeText(Activity_Vaccin_Check_Content.this, getResources()
						.getString(R.string.save_success), 1).show();
				break;
			default:
				break;
			}
		}
	};
}
