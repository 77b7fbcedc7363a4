package ixtetro.qiwo.com.babycare.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown inside the activity's own window (not a system toast): a coloured strip
 * with white text laid over the content at the top, or where setLayoutGravity puts it, and
 * removed again after the style's duration.
 */
public class AppMsg {

	/** How long the message stays, in milliseconds, and its background colour resource. */
	public static class Style {
		private final int duration;
		private final int background;

		public Style(int duration, int colorResId) {
			this.duration = duration;
			this.background = colorResId;
		}
	}

	private final Activity activity;
	private final TextView view;
	private final int duration;
	private int gravity = Gravity.TOP;
	/**
	 * This handler is bound to the main looper, so the timed removal always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AppMsg(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.duration = style.duration;
		view = new TextView(activity);
		view.setText(text);
		view.setTextColor(0xFFFFFFFF);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		view.setGravity(Gravity.CENTER);
		// This converts 10dp to pixels: 10 at density 1, 30 at density 3.
		int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setBackgroundResource(style.background);
	}

	public static AppMsg makeText(Activity context, CharSequence text, Style style) {
		return new AppMsg(context, text, style);
	}

	/** Gravity.TOP (the default) or Gravity.BOTTOM of the content area. */
	public void setLayoutGravity(int gravity) {
		this.gravity = gravity;
	}

	public void show() {
		// A finishing activity can no longer take the view. A view already on screen has a parent,
		// so a second show() while it is up does nothing.
		if (activity.isFinishing() || view.getParent() != null) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		activity.addContentView(view, params);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cancel();
			}
		}, duration);
	}

	private void cancel() {
		// Drops any pending removal first. Once detached, the view has no parent again, so show()
		// can display it once more.
		handler.removeCallbacksAndMessages(null);
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
}
