/*
 * Shows pull-to-refresh and pull-to-load by moving one margin. The header sits at index 0 with a
 * top margin of minus its height; raising that margin drags it into view, and lowering it further
 * pushes the content up and reveals the footer appended last. onInterceptTouchEvent takes over a
 * drag only when the content child cannot scroll further that way, and onTouchEvent then moves the
 * margin by half the finger's travel and switches the header or footer between pull and release
 * states. Letting go past the threshold holds the header or footer open as refreshing and calls
 * the listener; no new pull starts until the matching complete call.
 */
package com.cyrorel.custom.library.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorel.custom.library.weight.utils.TimeUtils;

/**
 * Vertical layout around one scrolling child (a ScrollView or a list) with a refresh header above
 * it (layout refresh_header) and a load-more footer below it (layout refresh_footer). Pulling
 * down at the child's top past the header's height calls onHeaderRefresh; pulling up at its end
 * past the footer's height calls onFooterRefresh. The header or footer stays shown until
 * onHeaderRefreshComplete / onFooterRefreshComplete; onHiddenFooter turns loading more off.
 * The header and footer are shown by shifting the header's top margin.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Shared by header and footer: pull means idle or short of the threshold, release means
	 * letting go now refreshes, refreshing waits for the complete call.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/**
	 * Which way the current gesture was taken over; set in isRefreshViewScroll, cleared on down
	 * and on release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private View mHeaderImage;
	private View mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdated;
	private int mHeaderViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;

	private View mFooterView;
	private View mFooterProgress;
	private TextView mFooterText;
	private int mFooterViewHeight;
	private int mFooterState = PULL_TO_REFRESH;
	private boolean mFooterEnabled = true;

	private View mContentView;
	private int mPullState = PULL_NONE;
	private int mLastMotionY;
	/**
	 * Smallest move that counts as a drag rather than a tap.
	 */
	private final int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// Inflated without attaching so its natural height can be measured before it is added.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A top margin of minus its height hides the header just above the layout's top edge.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the XML children, so the children then run header, content, footer.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterProgress = mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// More than header and footer means an XML child exists, and the one at index 1 becomes
		// the content. With none, mContentView stays null and no pull ever starts.
		if (getChildCount() > 2) {
			mContentView = getChildAt(1);
		}
	}

	private static int measureHeight(View view) {
		// Unlimited specs give the layout's natural height before any layout pass.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** Folds the header away and shows the time of this refresh under its label. */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderState = PULL_TO_REFRESH;
		showHeaderState();
		if (mHeaderUpdated != null) {
			mHeaderUpdated.setText(getContext().getString(R.string.pull_to_refresh_footer_time)
					+ TimeUtils.getTime(getContext()));
			mHeaderUpdated.setVisibility(View.VISIBLE);
		}
	}

	/** Folds the footer away; pulling up can load again. */
	public void onFooterRefreshComplete() {
		// The footer is revealed through the header margin too, so resetting that margin folds
		// both away.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterState = PULL_TO_REFRESH;
		showFooterState();
	}

	/** No more to load: the footer goes away and pulling up does nothing. */
	public void onHiddenFooter() {
		mFooterEnabled = false;
		// A footer still pulled or loading is folded back first so the margin returns to rest.
		if (mFooterState != PULL_TO_REFRESH) {
			onFooterRefreshComplete();
		}
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// From here the rest of the gesture goes to onTouchEvent; the last y is reset so its
			// first delta starts at this point, not at the down point.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private boolean isRefreshViewScroll(int deltaY) {
		// No content, a refresh in progress or a move under the slop never starts a pull. Until
		// the slop is passed, mLastMotionY stays at the down point, so the whole drag so far is
		// measured.
		if (mContentView == null || mHeaderState == REFRESHING || mFooterState == REFRESHING
				|| Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && isContentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mFooterEnabled && isContentAtBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			// A list with no rows shown counts as at its top; otherwise its first row must be
			// position 0 and not above the top padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		// Any other child is at its top when it cannot scroll up.
		return !mContentView.canScrollVertically(-1);
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// The last shown row must be the adapter's last item with its bottom inside the bottom
			// padding.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		return !mContentView.canScrollVertically(1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			mLastMotionY = y;
			if (mPullState == PULL_DOWN) {
				// Half the finger's travel moves the margin, never above the resting value. With a
				// 60 px header, a 140 px drag takes it from -60 to 10, at or past 0, so the state
				// becomes release.
				int top = Math.max(-mHeaderViewHeight, getHeaderTopMargin() + deltaY / 2);
				setHeaderTopMargin(top);
				int state = top >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				// Arrow and text are only updated when the state changes.
				if (state != mHeaderState) {
					mHeaderState = state;
					showHeaderState();
				}
			} else if (mPullState == PULL_UP) {
				// The margin may only go more negative than rest; each extra pixel shifts the
				// content up to show more footer.
				int top = Math.min(-mHeaderViewHeight, getHeaderTopMargin() + deltaY / 2);
				setHeaderTopMargin(top);
				// Release once the footer is fully shown: with a 60 px header and a 50 px footer,
				// the margin must reach -110.
				int state = -top >= mHeaderViewHeight + mFooterViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (state != mFooterState) {
					mFooterState = state;
					showFooterState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like up so an interrupted pull still settles.
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = PULL_NONE;
			break;
		default:
			break;
		}
		// Consuming every event keeps the rest of a taken-over gesture here.
		return true;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// A margin of 0 keeps the whole header shown while refreshing; isRefreshViewScroll refuses
		// new pulls in this state.
		setHeaderTopMargin(0);
		showHeaderState();
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Keeps the content pushed up by exactly the footer's height so the footer stays fully
		// shown.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		showFooterState();
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void showHeaderState() {
		if (mHeaderImage != null) {
			mHeaderImage.setVisibility(mHeaderState == REFRESHING ? View.GONE : View.VISIBLE);
			// The arrow turns half round in the release state and is hidden while refreshing, when
			// the progress view shows instead.
			mHeaderImage.setRotation(mHeaderState == RELEASE_TO_REFRESH ? 180f : 0f);
		}
		if (mHeaderProgress != null) {
			mHeaderProgress.setVisibility(mHeaderState == REFRESHING ? View.VISIBLE : View.GONE);
		}
		if (mHeaderText != null) {
			mHeaderText.setText(mHeaderState == REFRESHING ? R.string.pull_to_refresh_refreshing_label
					: mHeaderState == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
		}
	}

	private void showFooterState() {
		if (mFooterProgress != null) {
			mFooterProgress.setVisibility(mFooterState == REFRESHING ? View.VISIBLE : View.GONE);
		}
		if (mFooterText != null) {
			mFooterText.setText(mFooterState == REFRESHING ? R.string.pull_to_refresh_footer_refreshing_label
					: mFooterState == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_footer_release_label
							: R.string.pull_to_refresh_footer_pull_label);
		}
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again makes the changed margin apply at the next layout.
		mHeaderView.setLayoutParams(params);
		invalidate();
	}
}
