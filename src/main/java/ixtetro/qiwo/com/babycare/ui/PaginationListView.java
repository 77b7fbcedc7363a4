package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that loads the next page by itself: when the user scrolls to its last row and stops,
 * it shows a "loading" footer and calls OnLoadListener.onLoad once; loadComplete hides the footer
 * and allows the next load. Nothing is asked for before a listener is set.
 */
public class PaginationListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener onLoadListener;
	private boolean loading;
	private int lastVisible;
	private int totalCount;
	private final LinearLayout footerContent;

	public PaginationListView(Context context) {
		this(context, null);
	}

	public PaginationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(pad, pad, pad, pad);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerContent.addView(progress);
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(pad, 0, 0, 0);
		footerContent.addView(text);
		footerContent.setVisibility(View.GONE);
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer row is added once and kept, with only its content hidden, so the row count
		// never changes. The row is not selectable.
		addFooterView(footer, null, false);
		// A caller that sets its own scroll listener replaces this one, and paging then stops.
		super.setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** The page asked for has arrived (or failed): hide the footer, allow the next load. */
	public void loadComplete() {
		loading = false;
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// totalCount includes the footer, so a list holding only the footer never loads. With 20
		// rows plus the footer, totalCount is 21, and loading starts once row 19 is the last
		// visible.
		if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadListener != null
				&& totalCount > getFooterViewsCount()
				&& lastVisible >= totalCount - 1 - getFooterViewsCount()) {
			// Set before onLoad, so no second load starts until loadComplete is called.
			loading = true;
			footerContent.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only recorded here; the load waits until scrolling stops.
		lastVisible = firstVisibleItem + visibleItemCount - 1;
		totalCount = totalItemCount;
	}
}
