package com.cyrorel.custom.library.zlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.cyrorel.custom.library.zlistview.enums.DragEdge;
import com.cyrorel.custom.library.zlistview.enums.ShowMode;

/**
 * A row that swipes sideways to reveal a bottom view. Its first child is the bottom view, its
 * last child the surface. Swiping from the drag edge past half the bottom view's width opens it;
 * a shorter swipe, a tap on the open surface or close() closes it. A tap on the closed surface
 * counts as a click on the list row that holds it.
 */
public class ZSwipeItem extends FrameLayout {

	/**
	 * PullOut and Right are the defaults, so by default mOffset runs from minus the bottom view's
	 * width up to 0.
	 */
	private ShowMode mShowMode = ShowMode.PullOut;
	private DragEdge mDragEdge = DragEdge.Right;
	/** How far the surface is moved sideways; 0 is closed. */
	private int mOffset = 0;
	/**
	 * Finger travel up to this many pixels still counts as a tap.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Offset at ACTION_DOWN. A drag sets the offset to this plus the finger travel, so an open row
	 * drags on from where it lies.
	 */
	private int mStartOffset;
	private boolean mDragging;

	public ZSwipeItem(Context context) {
		this(context, null);
	}

	public ZSwipeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setShowMode(ShowMode mode) {
		mShowMode = mode;
		layoutChildren();
	}

	public void setDragEdge(DragEdge edge) {
		if (mDragEdge != edge) {
			mDragEdge = edge;
			// The sign of an open offset depends on the edge, so switching edges resets the row to
			// closed.
			mOffset = 0;
		}
		layoutChildren();
	}

	public void close() {
		setOffset(0);
	}

	private void open() {
		// The Right edge moves the surface left. A 120 px bottom view opens at -120.
		setOffset(mDragEdge == DragEdge.Right ? -getBottomWidth() : getBottomWidth());
	}

	private View getSurfaceView() {
		// The surface is the last child, so it is drawn above the bottom view.
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private View getBottomView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private int getBottomWidth() {
		View bottom = getBottomView();
		return bottom == null ? 0 : bottom.getMeasuredWidth();
	}

	private void setOffset(int offset) {
		int width = getBottomWidth();
		if (mDragEdge == DragEdge.Right) {
			// Clamps to [-width, 0] for Right and [0, width] for Left. With no bottom view the
			// width is 0, so the offset stays 0.
			offset = Math.max(-width, Math.min(0, offset));
		} else {
			offset = Math.max(0, Math.min(width, offset));
		}
		mOffset = offset;
		layoutChildren();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// FrameLayout places the children first. Only the horizontal position is changed
		// afterwards.
		super.onLayout(changed, left, top, right, bottom);
		layoutChildren();
	}

	/** Places the surface at its offset and the bottom view beside it or under it. */
	private void layoutChildren() {
		View surface = getSurfaceView();
		// Before the first layout nothing has a size. The stored offset is applied in onLayout.
		if (surface == null || getWidth() == 0) {
			return;
		}
		int surfaceLeft = getPaddingLeft() + mOffset;
		int surfaceRight = surfaceLeft + surface.getMeasuredWidth();
		surface.layout(surfaceLeft, surface.getTop(), surfaceRight, surface.getBottom());
		View bottom = getBottomView();
		if (bottom == null) {
			return;
		}
		int width = bottom.getMeasuredWidth();
		int left;
		if (mDragEdge == DragEdge.Right) {
			left = mShowMode == ShowMode.PullOut ? surfaceRight : getWidth() - getPaddingRight() - width;
		} else {
			left = mShowMode == ShowMode.PullOut ? surfaceLeft - width : getPaddingLeft();
		}
		bottom.layout(left, bottom.getTop(), left + width, bottom.getBottom());
		// A closed bottom view takes no touches, so a tap under the surface never reaches it.
		bottom.setVisibility(mOffset == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	private boolean shouldStartDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Horizontal travel must pass the slop and exceed vertical travel, so vertical list
		// scrolls are left alone.
		return getBottomView() != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	private void startDrag() {
		mDragging = true;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = mOffset;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && shouldStartDrag(ev)) {
				startDrag();
			}
			break;
		default:
			break;
		}
		// Children get the touches until a drag starts.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = mOffset;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && shouldStartDrag(ev)) {
				startDrag();
			}
			if (mDragging) {
				setOffset(mStartOffset + (int) (ev.getX() - mDownX));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (mOffset != 0) {
				// A tap on an open row only closes it; it is not a click.
				close();
			} else {
				performAdapterViewItemClick();
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			mDragging = false;
			break;
		default:
			break;
		}
		// Always consumes, so the rest of the gesture after ACTION_DOWN comes here.
		return true;
	}

	private void settle() {
		// Past half the width opens. With a 120 px bottom view, 61 px opens and 60 px closes.
		if (Math.abs(mOffset) > getBottomWidth() / 2) {
			open();
		} else {
			close();
		}
	}

	/** The row consumes its touches, so a tap is handed on to the list as an item click. */
	private void performAdapterViewItemClick() {
		View child = this;
		ViewParent parent = getParent();
		// The list knows positions only for its direct children, so the walk keeps the child just
		// below the AdapterView.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			child = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			int position = adapterView.getPositionForView(child);
			if (position != AdapterView.INVALID_POSITION) {
				adapterView.performItemClick(child, position, adapterView.getItemIdAtPosition(position));
			}
		}
	}
}
