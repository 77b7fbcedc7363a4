/*
 * Two-step full-screen notice: the first panel and its button are shown, pressing that button
 * swaps in the second panel and button, and pressing the second button closes the activity.
 * addWidget sizes the frame to the display, sets the starting visibility and registers this
 * activity as the click listener for both buttons.
 */
package com.example.testsss;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ixtetro.qiwo.com.babycare.ixtetro.R;

public class TemperatureDialog extends Activity implements View.OnClickListener{
	private LinearLayout layout_temperature_a;
	private LinearLayout layout_temperature_b;
	private Button iknow_a;
	private Button iknow_b;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperature_dialog);
		addWidget();
	}
	private void addWidget() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		FrameLayout quota_dialog_frame = (FrameLayout) this
				.findViewById(R.id.quota_dialog_frame);
		FrameLayout.LayoutParams layouts = new FrameLayout.LayoutParams(
				screenWidth, screenHeight);
		quota_dialog_frame.setLayoutParams(layouts);
		layout_temperature_a = (LinearLayout)findViewById(R.id.layout_temperature_a);
		layout_temperature_b = (LinearLayout)findViewById(R.id.layout_temperature_b);
		iknow_a = (Button)findViewById(R.id.iknow_a);
		iknow_b = (Button)findViewById(R.id.iknow_b);
		// The second step starts as GONE, so it takes no space in the layout until the first
		// button is pressed.
		layout_temperature_b.setVisibility(View.GONE);
		iknow_b.setVisibility(View.GONE);
		layout_temperature_a.setVisibility(View.VISIBLE);
		iknow_a.setVisibility(View.VISIBLE);
		iknow_a.setOnClickListener(this);
		iknow_b.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iknow_a:
			// Showing b and hiding a in one step means only one panel and one button are ever
			// visible at a time.
			layout_temperature_b.setVisibility(View.VISIBLE);
			iknow_b.setVisibility(View.VISIBLE);
			layout_temperature_a.setVisibility(View.GONE);
			iknow_a.setVisibility(View.GONE);
			break;
		case R.id.iknow_b:
			finish();
			break;
		default:
			break;
		}
	}
}
