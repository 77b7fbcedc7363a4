package com.example.testsss;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's number-rolling scroll view (ui.MagicScrollView) under the name the quota screen and
 * its layout use.
 */
public class MagicScrollView extends ixtetro.qiwo.com.babycare.ui.MagicScrollView {

	public MagicScrollView(Context context) {
		super(context);
	}

	/**
	 * This is the constructor used when the view is inflated from a layout.
	 */
	public MagicScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
