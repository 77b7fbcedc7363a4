/*
 * Full-screen translucent popup with a cancel and an OK button, both routed to the caller's
 * listener, which tells them apart by view id. It also shows a text set through setContent.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

public class Delete_Data_Dialog extends PopupWindow {

	private Button but_cancel,but_ok;
	private View mMenuView;

	private LinearLayout layout;
	TextView text_time;

	@SuppressLint("WrongViewCast")
	public Delete_Data_Dialog(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_delete, null);

		but_cancel = (Button) mMenuView.findViewById(R.id.but_cancel);
		but_ok =(Button) mMenuView.findViewById(R.id.but_ok);
		text_time =(Button) mMenuView.findViewById(R.id.text_time);

		but_cancel.setOnClickListener(itemsOnClick);
		but_ok.setOnClickListener(itemsOnClick);

		// 导入布局
		this.setContentView(mMenuView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Every touch on the content view is consumed. A release above the top edge of pop_layout
		// dismisses the popup, so tapping the dimmed area closes it. Example: with pop_layout's
		// top at 800, a release at y 300 dismisses and one at y 900 does not.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height =  mMenuView.findViewById(R.id.pop_layout).getTop();

				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(y < height){dismiss();}
				}
				return true;
			}
		});

	}

	/**
	 * Replaces the text_time text; the view exists from construction on.
	 */
	public void setContent(String text){
		text_time.setText(text);
	}

}
