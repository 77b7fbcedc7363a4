package com.example.testsss;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's rolling-number text view (ui.MagicTextView) under the name the quota screen and its
 * layout use.
 */
public class MagicTextView extends ixtetro.qiwo.com.babycare.ui.MagicTextView {

	public MagicTextView(Context context) {
		super(context);
	}

	/**
	 * This is the constructor layout inflation uses; it only passes through.
	 */
	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
