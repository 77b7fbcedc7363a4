package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's full-height list (util.MyListView) under the name the layouts and screens in package
 * ui use.
 */
public class MyListView extends ixtetro.qiwo.com.babycare.util.MyListView {

	public MyListView(Context context) {
		super(context);
	}

	/**
	 * Both constructors only pass through; all behaviour comes from util.MyListView.
	 */
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
