package com.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The line chart of the quota screens: the same view as holograph.LineGraph, under the name
 * their layouts use.
 */
public class LineGraph extends ixtetro.qiwo.com.babycare.holograph.LineGraph {

	public LineGraph(Context context) {
		super(context);
	}

	/**
	 * This is the constructor layout inflation uses; it only passes through.
	 */
	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
