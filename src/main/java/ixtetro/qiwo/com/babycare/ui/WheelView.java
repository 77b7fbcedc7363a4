package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling picker wheel: a column of text rows of which 2 * offset + 1 are visible, the middle one
 * being the selection (dark, the others grey). When the user's scroll comes to rest the wheel
 * snaps to the nearest row and reports it to OnWheelViewListener.onSelected. The index reported
 * counts the offset blank rows above the first item: with offset 1, items.get(0) is reported as
 * index 1. setSeletion takes a position in the items list (0 = first item) and reports nothing.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int COLOR_SELECTED = 0xFF333333;
	private static final int COLOR_OTHER = 0xFFBBBBBB;
	/**
	 * Milliseconds between checks of whether the scroll has come to rest.
	 */
	private static final int CHECK_DELAY = 50;

	private final LinearLayout column;
	private final List<String> rows = new ArrayList<String>();
	private final int itemHeight;
	private int offset = 1;
	/**
	 * Index 1 with the default offset 1 is the first item.
	 */
	private int selectedIndex = 1;
	private int pendingScrollY = -1;
	private int lastScrollY;
	private OnWheelViewListener onWheelViewListener;

	private final Runnable scrollCheck = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			// Still moving, e.g. a fling after the finger lifted. The wheel counts as at rest only
			// when two checks 50ms apart see the same Y.
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			// Nearest row to the top of the window. Example: with itemHeight 120px, y 190 gives
			// 1.58, which rounds to 2.
			int position = Math.round((float) y / itemHeight);
			// Keeps the top row in 0 to items.size() - 1. With 5 items and offset 1 (7 rows), the
			// top row can be 0 to 4.
			position = Math.max(0, Math.min(position, rows.size() - 2 * offset - 1));
			if (position * itemHeight != y) {
				// This scroll does not post another check, since checks are posted only at touch
				// end. The report below uses the target row at once.
				smoothScrollTo(0, position * itemHeight);
			}
			// The middle visible row is offset rows below the top one.
			selectedIndex = position + offset;
			refresh();
			// With no items, the selection lands on a bottom blank row and nothing is reported.
			if (onWheelViewListener != null && selectedIndex < rows.size() - offset) {
				onWheelViewListener.onSelected(selectedIndex, rows.get(selectedIndex));
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column);
	}

	/** Number of rows shown above and below the selection; set it before setItems. */
	public void setOffset(int offset) {
		this.offset = offset;
		// Resets the selection to the first item for the new padding.
		this.selectedIndex = offset;
	}

	public void setItems(List<String> items) {
		rows.clear();
		// Blank rows above and below let the first and last items reach the middle row.
		for (int i = 0; i < offset; i++) {
			rows.add("");
		}
		rows.addAll(items);
		for (int i = 0; i < offset; i++) {
			rows.add("");
		}
		column.removeAllViews();
		for (String text : rows) {
			TextView row = new TextView(getContext());
			row.setText(text);
			row.setGravity(Gravity.CENTER);
			row.setSingleLine(true);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		refresh();
		requestLayout();
	}

	/** Selects items.get(position) without reporting it. */
	public void setSeletion(int position) {
		selectedIndex = position + offset;
		// Applied in onLayout: before layout the column has no height, and ScrollView clamps
		// scrollTo to the content.
		pendingScrollY = position * itemHeight;
		lastScrollY = pendingScrollY;
		refresh();
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to exactly 2 * offset + 1 rows, e.g. 120dp for offset 1 at 40dp a
		// row. The parent's height spec is ignored.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (2 * offset + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingScrollY >= 0) {
			scrollTo(0, pendingScrollY);
			pendingScrollY = -1;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Live highlight while scrolling; nothing is reported here.
		selectedIndex = Math.round((float) t / itemHeight) + offset;
		refresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			lastScrollY = getScrollY();
			// Drops a check still pending, so only one check chain runs per gesture.
			removeCallbacks(scrollCheck);
			postDelayed(scrollCheck, CHECK_DELAY);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Assumes every child is a TextView added by setItems.
	 */
	private void refresh() {
		for (int i = 0; i < column.getChildCount(); i++) {
			((TextView) column.getChildAt(i)).setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_OTHER);
		}
	}
}
