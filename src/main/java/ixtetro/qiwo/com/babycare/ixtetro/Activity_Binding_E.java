/*
 * Scan instruction screen registered in BHALDApplication's binding list. It opens
 * Activity_ScanDemo as soon as its views are found, and again from the demo link. The next button
 * starts Activity_Binding_F with every extra of the launching Intent copied over, so values given
 * to this screen travel on to the next step.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;

public class Activity_Binding_E extends Activity implements OnClickListener{
	private static final String Tag = "Activity_Binding_F";
	private ImageView scan_a_back;
	private ImageView scan_a_image;
	private TextView scan_a_demo;
	private Button scan_a_next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag", "Activity_Binding_F");
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.scan_a);
		BHALDApplication.addBindingActivity(this);
		addWidget();
	}
	
	
	public void addWidget(){
		scan_a_back = (ImageView) findViewById(R.id.scan_a_back);
		scan_a_image = (ImageView) findViewById(R.id.scan_a_image);
		scan_a_demo = (TextView) findViewById(R.id.scan_a_demo);
		scan_a_next = (Button) findViewById(R.id.scan_a_next);
		// The demo is started during onCreate, before the listeners below are attached, so it
		// appears on top immediately.
		showDemo();
		scan_a_back.setOnClickListener(this);
		scan_a_demo.setOnClickListener(this);
		scan_a_next.setOnClickListener(this);
	}
	
	public void showDemo(){
		startActivity(new Intent(Activity_Binding_E.this,Activity_ScanDemo.class));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_a_back:
			finish();
			break;
		case R.id.scan_a_demo:
			showDemo();
			break;
		case R.id.scan_a_next:
			// putExtras(Intent) copies all of the incoming extras into the new Intent.
			startActivity(new Intent(Activity_Binding_E.this,Activity_Binding_F.class).putExtras(getIntent()));
			break;

		default:
			break;
		}
		
	}
	
	

}
