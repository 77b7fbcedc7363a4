package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells its StatusLayout when the soft keyboard opens (state 0) or closes
 * (state 1), judged from the part of the window left visible: the keyboard is taken as open when
 * it hides more than a quarter of the window. Each change is reported once.
 */
public class LinearLayoutView extends LinearLayout {

	private static final int KEYBOARD_SHOWN = 0;
	private static final int KEYBOARD_HIDDEN = 1;

	public interface StatusLayout {
		void stateChange(int state);
	}

	private StatusLayout statusLayout;
	/**
	 * Starts as hidden, so a first layout without the keyboard reports nothing and one with it
	 * reports 0.
	 */
	private int state = KEYBOARD_HIDDEN;
	private final Rect visible = new Rect();

	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int rootHeight = getRootView().getHeight();
			// Nothing can be judged before the root view is laid out.
			if (rootHeight == 0) {
				return;
			}
			getWindowVisibleDisplayFrame(visible);
			int hidden = rootHeight - visible.bottom;
			// Example: root 1920 px and visible bottom 1100 give 820 hidden, which is over 480, so
			// the keyboard is shown. A bottom of 1800 gives 120, so it is hidden.
			int newState = hidden > rootHeight / 4 ? KEYBOARD_SHOWN : KEYBOARD_HIDDEN;
			if (newState != state) {
				state = newState;
				if (statusLayout != null) {
					statusLayout.stateChange(state);
				}
			}
		}
	};

	public LinearLayoutView(Context context) {
		super(context);
	}

	public LinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStatusLayout(StatusLayout statusLayout) {
		this.statusLayout = statusLayout;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed on detach, so the observer no longer calls into a view that has left the window.
		getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		super.onDetachedFromWindow();
	}
}
