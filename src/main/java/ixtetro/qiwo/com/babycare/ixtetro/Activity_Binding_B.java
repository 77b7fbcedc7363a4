/*
 * Binding step screen registered with BHALDApplication. Both the back key and the back icon set
 * result -1 (Activity.RESULT_OK) for the caller. The main button forwards the "babyid" extra,
 * default 0, to Activity_Binding_B_s. back_main tears down the registered binding activities and
 * opens Activity_Auto_Login.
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

import ixtetro.qiwo.com.babycare.application.BHALDApplication;

public class Activity_Binding_B extends Activity implements OnClickListener{
	private static final String Tag = "Activity_Binding_B";
	private ImageView binding_b_back;
	private Button binding_b_btn;
	private Button back_main;
	private int babyid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag", "Activity_Binding_B");
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.binding_b);
		BHALDApplication.addBindingActivity(this);
		addWidget();
	}
	
	
	public void addWidget(){
		binding_b_back = (ImageView) findViewById(R.id.binding_b_back);
		binding_b_btn = (Button) findViewById(R.id.binding_b_btn);
		back_main = (Button) findViewById(R.id.back_main);
		binding_b_back.setOnClickListener(this);
		binding_b_btn.setOnClickListener(this);
		back_main.setOnClickListener(this);
	}
	
	//监听返回键
	public boolean onKeyDown(int keycCode,KeyEvent event){
		switch (keycCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result is set before super.onKeyDown, because the default back handling finishes
			// the activity.
			setResult(-1);
			break;
		default:
			break;
		}
		
		return  super.onKeyDown(keycCode, event);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_b_back:
			setResult(-1);
			finish();
			break;
		case R.id.back_main:
			// This branch does not call finish() itself; it relies on destructionActivity for
			// closing screens.
			BHALDApplication.destructionActivity();
			startActivity(new Intent(Activity_Binding_B.this,Activity_Auto_Login.class));
			break;
		case R.id.binding_b_btn:
			startActivity(new Intent(Activity_Binding_B.this,Activity_Binding_B_s.class).putExtra("babyid", getIntent().getIntExtra("babyid", 0)));
			break;

		default:
			break;
		}
		
	}
	

}
