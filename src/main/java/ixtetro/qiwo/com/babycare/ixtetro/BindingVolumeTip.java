/*
 * Shows one step of device binding with three exits: the next-step button opens BindingDevice, the
 * underlined scan-code text opens Qcode_Binding, and the back image just finishes. Both forward
 * paths pass on the incoming Wi-Fi SSID, password and baby id, then finish this screen so it does
 * not stay in the back stack.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.util.ToolBox;

public class BindingVolumeTip extends BaseActivity{
	@Override
	protected void initView() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_volumetip);
		
		// Wi-Fi credentials arrive and are forwarded as "wifi_ssid"/"wifi_pwd"; either value is null
		// if the caller omitted it.
		final String ssid=getIntent().getStringExtra("wifi_ssid");
		final String pwd=getIntent().getStringExtra("wifi_pwd");
		final Button nextStep=(Button) findViewById(R.id.btn_nextstep);
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(BindingVolumeTip.this, BindingDevice.class);
				intent.putExtra("wifi_ssid", ssid);
				intent.putExtra("wifi_pwd", pwd);
				// The baby id is read again from the launching intent on each click, and 0 is
				// passed on when it was absent.
				intent.putExtra("babyid", getIntent().getIntExtra("babyid", 0));
				startActivity(intent);
				finish();
			}
		});
		
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//扫二维码
		TextView qcode=(TextView) findViewById(R.id.text_scancode);
		ToolBox.addTextUnderLine(qcode);
		qcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nintent=new Intent();
				nintent.setClass(BindingVolumeTip.this, Qcode_Binding.class);
				nintent.putExtra("wifi_ssid", ssid);
				nintent.putExtra("wifi_pwd", pwd);
				nintent.putExtra("babyid", getIntent().getIntExtra("babyid", 0));
				startActivity(nintent);
				finish();
			}
		});
		// Runs on the main thread one second after onCreate and enables the next-step button;
		// nothing else in this class enables it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				nextStep.setEnabled(true);
			}
		}, 1000);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
