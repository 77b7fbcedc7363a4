/*
 * Wraps an AlertDialog that shows a looping frame animation and a text label. The constructor
 * shows it at once, and the other methods act on that same dialog.
 */
package com.cyrorel.custom.library.weight;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog {
	Context context;
	AlertDialog ad;
	ImageView mImageView;
	TextView tv_loading_text;
	AnimationDrawable  animationDrawable;

	public LoadingDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window content is replaced, so AlertDialog's own layout,
		// set up on first show, does not overwrite the custom layout.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.loading);
		mImageView = (ImageView) window.findViewById(R.id.imageView1);
		tv_loading_text = (TextView) window.findViewById(R.id.tv_loading_text);
		
		mImageView.setImageResource(R.drawable.loading);
		// The cast requires R.drawable.loading to be a frame animation, and start begins its loop.
		animationDrawable = (AnimationDrawable) mImageView.getDrawable();
		animationDrawable.start();
	}

	public void setDialogText(String content) {
		tv_loading_text.setText(content);
	}

	public boolean isShowing() {
		return ad.isShowing();
	}

	public void show() {
		ad.show();
	}

	public void dismiss() {
		ad.dismiss();
	}

	public void setCancelable(boolean b) {
		ad.setCancelable(b);
	}
}
