/*
 * Full-screen translucent popup with two choice buttons that both report to the caller's listener;
 * nothing here dismisses it after a choice, only a tap outside pop_layout does.
 */
package ixtetro.qiwo.com.babycare.ui;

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

import ixtetro.qiwo.com.babycare.ixtetro.R;

public class Details_Sex_Dialog extends PopupWindow {

	private Button btn_man,btn_woman;
	private View mMenuView;

	private LinearLayout layout;

	public Details_Sex_Dialog(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.details_sex, null);

		btn_man = (Button) mMenuView.findViewById(R.id.btn_man);
		btn_woman =(Button) mMenuView.findViewById(R.id.btn_woman);

		// Both buttons share one listener, so the caller tells them apart by R.id.btn_man and
		// R.id.btn_woman.
		btn_man.setOnClickListener(itemsOnClick);
		btn_woman.setOnClickListener(itemsOnClick);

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
		// Consumes every touch. On release, a y coordinate above pop_layout's top, measured in the
		// content view, dismisses the popup.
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

}
