package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * ScrollView that starts the number roll of its registered MagicTextViews when they are on
 * screen: after each scroll, and when asked with sendScroll. A text view below the visible part
 * starts rolling when the user scrolls it into view.
 */
public class MagicScrollView extends ScrollView {

	/** Message code of sendScroll that checks the registered text views. */
	private static final int SCROLL = 1;

	private final ArrayList<MagicTextView> listeners = new ArrayList<MagicTextView>();
	private final Rect rect = new Rect();
	private boolean checkAfterLayout;

	/**
	 * Created on the UI thread with the view, so checkListeners runs there even when sendScroll is
	 * called from elsewhere.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL) {
				checkListeners();
			}
		}
	};

	public MagicScrollView(Context context) {
		super(context);
	}

	public MagicScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Registers a text view; registering one twice has no further effect. */
	public void AddListener(MagicTextView view) {
		if (!listeners.contains(view)) {
			listeners.add(view);
		}
	}

	/** Sends message what (SCROLL checks the text views) after delayMillis milliseconds. */
	public void sendScroll(int what, int delayMillis) {
		// Any what other than SCROLL is delivered and ignored.
		handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkListeners();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Set only when a check came before layout; it then runs once, on the next layout.
		if (checkAfterLayout) {
			checkAfterLayout = false;
			checkListeners();
		}
	}

	private void checkListeners() {
		if (getHeight() == 0) {
			// Not laid out yet: nothing can be judged visible, so check again after layout.
			checkAfterLayout = true;
			return;
		}
		for (MagicTextView view : listeners) {
			// getLocalVisibleRect is false when no part of the view is on screen. isPending keeps
			// a running or finished roll from restarting on every scroll.
			if (view.isPending() && view.isShown() && view.getLocalVisibleRect(rect)) {
				view.start();
			}
		}
	}
}
