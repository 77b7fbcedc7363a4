/*
 * Tracks two pulls in different ways: the header's visible height is the layout height of an
 * inflated container inside a bottom-aligned wrapper row, while the footer's pull is only a
 * running distance in mFooterPull that changes its hint. onTouchEvent grows the header while the
 * first row is shown, or adds to the footer pull while the last row is shown, each by the finger's
 * travel divided by OFFSET_RADIO. The end of the gesture then starts a refresh or a load or
 * resets. mPullRefreshing and mPullLoading hold a refresh or load open until stopRefresh or
 * stopLoadMore, and further header or footer pulls are ignored meanwhile.
 */
package com.cyrorel.custom.library.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down-to-refresh and load-more. Its own header (layout xlistview_header) is
 * row 0, so item positions of the caller's rows start at 1. Pulling the header past its full
 * height and letting go calls onRefresh; pulling up at the end of the list, or tapping the footer
 * (layout xlistview_footer), calls onLoadMore. Each runs once until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Normal is idle or short of the threshold, ready means letting go starts, loading waits for
	 * the stop call.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** The finger moves this many times farther than the header or footer. */
	private static final float OFFSET_RADIO = 1.8f;
	/** Pull-up distance in dp past which letting go loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks that no previous touch position is known.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderArrow;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full height of the header content; opening the header past it arms a refresh.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mIsFooterReady = false;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	/**
	 * Upward finger travel at the end of the list since the last down, already divided by
	 * OFFSET_RADIO.
	 */
	private float mFooterPull;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header row is a bottom-aligned wrapper whose child's height is the visible part.
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		// The container starts at height 0, so the header row takes no space until pulled.
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Falls back to the whole container when the layout has no content id; a zero measured
		// height falls back to 60 dp.
		View content = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		if (content == null) {
			content = mHeaderContainer;
		}
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = content.getMeasuredHeight();
		if (mHeaderViewHeight <= 0) {
			mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		}
		// Not selectable; being row 0, it moves the caller's rows to start at 1.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		if (mFooterContent == null) {
			mFooterContent = mFooterView;
		}
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Sets up the footer's look and tap handling now; the row itself is added in setAdapter.
		setPullLoadEnable(true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * Shows the footer and lets it load more, or hides it when there is nothing more to load.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// The footer row stays in the list but shows nothing and ignores taps.
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		} else {
			// Enabling also clears a load left in progress, so a tap can load again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** Ends a refresh: the header folds away. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/** Ends a load-more: the footer can load again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** The last-refresh time shown under the header hint (null shows nothing). */
	public void setRefreshTime(String time) {
		if (mHeaderTime != null) {
			mHeaderTime.setText(time);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Holds the header at full height while refreshing; the move branch skips the header while
		// mPullRefreshing is set.
		setHeaderVisibleHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guards taps and releases alike, so one load runs at a time and none while disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// The layout height, not the measured one, is the visible amount.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Never below 0, so dragging up past closed just keeps the header shut.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (mHeaderArrow != null) {
			mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
			mHeaderArrow.setRotation(state == STATE_READY ? 180f : 0f);
		}
		if (mHeaderHint != null) {
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: state == STATE_LOADING ? R.string.xlistview_header_hint_loading
							: R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		if (mFooterProgress != null) {
			mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		}
		if (mFooterHint != null) {
			mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a prior down, this event becomes the reference and the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At row 0 and not refreshing, a move grows the header once it is open or when the
			// finger moves down. A 90 px drag grows it 90 / 1.8 = 50 px; past its full height it
			// shows ready.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list scrolled to the header row while it grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// The footer row must be on screen, since getCount includes header and footer
				// rows. Upward moves add to the pull, downward ones take it back to 0 at least; at
				// density 2 the 50 dp threshold is 100 px, about 180 px of finger travel.
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				setFooterState(mFooterPull > pullLoadMoreDelta() ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// Up, cancel and any other action, such as a second finger, end the pull; the next
			// move starts from a new reference.
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				// Released past full height starts a refresh; any smaller opening closes.
				if (getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (mEnablePullLoad && !mPullLoading) {
				// Released past the threshold loads more; otherwise the ready hint goes back to
				// normal.
				if (mFooterPull > pullLoadMoreDelta()) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
			}
			mFooterPull = 0;
			break;
		}
		// The list still scrolls as usual for every event.
		return super.onTouchEvent(ev);
	}

	private float pullLoadMoreDelta() {
		return PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density;
	}
}
