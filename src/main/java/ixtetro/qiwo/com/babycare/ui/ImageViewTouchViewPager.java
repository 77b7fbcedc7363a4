package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages holding zoomable images (ImageViewTouch). A zoomed image that can still
 * scroll sideways keeps the swipe, because ViewPager asks each page's views through
 * canScrollHorizontally. The pointer-index errors ViewPager throws when a pinch lifts one finger
 * are swallowed, so they do not close the screen.
 */
public class ImageViewTouchViewPager extends ViewPager {

	public ImageViewTouchViewPager(Context context) {
		super(context);
	}

	public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false drops just this event and keeps the gesture going instead of crashing.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Same as in onInterceptTouchEvent: the bad event is dropped and nothing is consumed.
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
