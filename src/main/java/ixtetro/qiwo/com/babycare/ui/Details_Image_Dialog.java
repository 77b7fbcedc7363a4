/*
 * Builds its whole view in code: a screen-filling RelativeLayout over a translucent dark
 * background, with a white vertical sheet of three buttons pinned to its bottom, and a touch
 * listener on the root that decides when a tap outside the sheet closes the popup.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import ixtetro.qiwo.com.babycare.ixtetro.R;

/**
 * Full-screen popup like Details_Sex_Dialog for choosing where a picture comes from: the camera
 * (R.id.btn_photo) or the gallery (R.id.btn_pick_photo). The caller's listener tells them apart
 * by view id and dismisses the popup; the cancel button and a touch above the sheet dismiss it.
 */
public class Details_Image_Dialog extends PopupWindow {

	private final LinearLayout layout;

	public Details_Image_Dialog(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		final RelativeLayout root = new RelativeLayout(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		int pad = (int) (8 * density);
		layout.setPadding(pad, pad, pad, pad);

		Button btn_photo = addButton(context, R.id.btn_photo, "拍照");
		Button btn_pick_photo = addButton(context, R.id.btn_pick_photo, "从相册选择");
		// View.NO_ID leaves cancel without an id, so the caller's listener never receives it;
		// cancel gets its own listener that only dismisses.
		Button btn_cancel = addButton(context, View.NO_ID, "取消");
		btn_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(layout, params);

		setContentView(root);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getY is in root's coordinates, as is layout.getTop(); with a 1920px root and a
				// 480px sheet the top is 1440, so lifting a finger at y 1000 dismisses and at y
				// 1500 does not.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < layout.getTop()) {
					dismiss();
				}
				// Consuming every touch, ACTION_DOWN included, keeps root receiving the ACTION_UP
				// that the check above needs.
				return true;
			}
		});
	}

	private Button addButton(Activity context, int id, String text) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		layout.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		return button;
	}
}
