/*
 * Shows the scan_dialog layout and adds itself to BHALDApplication's activity list. Any click it
 * receives closes it, and only the start button is registered as a click source.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;

public class Activity_ScanDemo extends Activity implements View.OnClickListener {
	private Button scan_dialog_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_dialog);
		BHALDApplication.addActivity(this);
		scan_dialog_start = (Button) findViewById(R.id.scan_dialog_start);
		scan_dialog_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The switch has only a default branch, so the view id is never checked.
		default:
			finish();
			break;
		}
	}

}
