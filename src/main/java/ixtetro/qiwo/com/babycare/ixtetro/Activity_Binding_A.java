/*
 * First screen of a binding flow, registered in BHALDApplication's binding list. The
 * "bindingacode" Intent extra decides its navigation. With 0, it shows a home link that tears down
 * the registered activities and opens Activity_Main. With 1, it shows a back button and lets the
 * back key close the screen. The main button opens Activity_Binding_B_s.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;

public class Activity_Binding_A extends Activity implements OnClickListener{
	private static final String Tag = "Activity_Binding_A";
	private ImageView binding_a_back;
	private TextView binding_a_home;
	private Button binding_a_btn;
	private int bindingacode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag", "Activity_Binding_A");
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.binding_a);
		BHALDApplication.addBindingActivity(this);
		addWidget();
	}
	
	
	public void addWidget(){
		// Any other value, including the missing-extra default of -1, leaves both views at their
		// layout visibility.
		int bindingacode = getIntent().getIntExtra("bindingacode", -1);
		binding_a_back = (ImageView) findViewById(R.id.binding_a_back);
		binding_a_home = (TextView) findViewById(R.id.binding_a_home);
		binding_a_btn = (Button) findViewById(R.id.binding_a_btn);
		binding_a_back.setOnClickListener(this);
		binding_a_home.setOnClickListener(this);
		binding_a_btn.setOnClickListener(this);
		if (bindingacode == 0) {
			binding_a_back.setVisibility(View.GONE);
			binding_a_home.setVisibility(View.VISIBLE);
		}else if(bindingacode == 1){
			binding_a_back.setVisibility(View.VISIBLE);
			binding_a_home.setVisibility(View.GONE);
		}

	}
	

	/**
	 * The back key is always consumed but only closes the screen when bindingacode is 1, so with 0
	 * or no extra it does nothing. Other keys report not handled.
	 */
	public boolean onKeyDown(int keycCode,KeyEvent event){
		boolean res = true;
		switch (keycCode) {
		case KeyEvent.KEYCODE_BACK:
			
			bindingacode = getIntent().getIntExtra("bindingacode", -1);
			if (bindingacode == 1) {
				finish();
			}
			break;
		
		default:
			res = false;
			break;
		}
		return res;
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_a_back:
			finish();
			break;
		case R.id.binding_a_home:
			// Registered binding activities are torn down first; then Activity_Main is started and
			// this screen is finished.
			BHALDApplication.destructionActivity();
			startActivity(new Intent(Activity_Binding_A.this,Activity_Main.class));
			finish();
			break;
		case R.id.binding_a_btn:
			startActivity(new Intent(Activity_Binding_A.this,Activity_Binding_B_s.class));
			
			break;

		default:
			break;
		}
		
	}
	
	
	
	
}
