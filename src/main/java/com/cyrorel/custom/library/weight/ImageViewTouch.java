/*
 * Shows a drawable through two matrices: a base matrix that fits and centres the image inside the
 * padding, and a supplementary matrix that holds the user's zoom and pan on top of it. Pinches,
 * double taps and drags change only the supplementary matrix, through zoomTo or a translate, and
 * each then calls center. center clamps the image against the view edges and hands the product of
 * both matrices to setImageMatrix. A new image or a new view size rebuilds both matrices, so any
 * zoom or pan is lost then.
 */
package com.cyrorel.custom.library.weight;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and then lets the user zoom it with two fingers or a
 * double tap, and pan it while zoomed. The zoom, relative to the fitted size, stays between
 * setMinScale and setMaxScale. A single tap goes to the single-tap listener, a long press to the
 * view's long-click listener. While zoomed it reports that it can scroll sideways, so a ViewPager
 * lets it pan before turning the page.
 */
public class ImageViewTouch extends ImageView {

	/**
	 * Called only for a tap that the detector has confirmed is not the first half of a double tap.
	 */
	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	/** Double tap zooms to this many times the minimum, at most the maximum. */
	private static final float DOUBLE_TAP_ZOOM = 3f;

	/**
	 * Fit-to-view transform; only resetMatrix writes it.
	 */
	private Matrix mBaseMatrix;
	/**
	 * Zoom and pan applied after the base matrix; its x scale is the zoom level that is checked
	 * against the min and max.
	 */
	private Matrix mSuppMatrix;
	/**
	 * Scratch for base followed by supplementary, rebuilt in getDisplayRect and center.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private float mMinScale = 1f;
	private float mMaxScale = 3f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private OnImageViewTouchSingleTapListener mSingleTapListener;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the current zoom by the step measured since the detector's last
				// event, about the fingers' midpoint.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report taps, double taps and
				// scrolls for this gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above the minimum goes back to it; otherwise the image zooms in. With
				// min 1 and max 3, taps alternate 3 and 1; with min 1.5, 1.5 × 3 = 4.5 is capped
				// at 3.
				float target = getScale() > mMinScale ? mMinScale : Math.min(mMaxScale, mMinScale * DOUBLE_TAP_ZOOM);
				zoomTo(target, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are old minus new position, so negating them moves the image
				// with the finger; center then takes back any move past an edge.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				center();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
		resetMatrix();
	}

	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	public void setMinScale(float minScale) {
		mMinScale = minScale;
		// A new minimum above the current zoom zooms in about the view's centre; a lower one
		// leaves the zoom as it is.
		if (getScale() < minScale) {
			zoomTo(minScale, getWidth() / 2f, getHeight() / 2f);
		}
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a pinch is in progress the gesture detector gets nothing, so two-finger movement
		// does not also pan.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		// For a negative direction, true while the left edge lies off the view; otherwise while
		// the right edge lies past the content width. The half pixel absorbs float rounding.
		return direction < 0 ? rect.left < -0.5f : rect.right > vw + 0.5f;
	}

	/** Fits the image inside the view, centred, at the minimum zoom. */
	private void resetMatrix() {
		// Returns when called before init has created the matrices, as the ImageView constructor
		// may do; init calls this again at its end.
		if (mBaseMatrix == null) {
			return;
		}
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			// The smaller ratio fits the whole image: a 1000×800 area and a 500×500 image give
			// min(2, 1.6) = 1.6, an 800×800 image moved 100 px right.
			float scale = Math.min((float) vw / dw, (float) vh / dh);
			mBaseMatrix.setScale(scale, scale);
			mBaseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
			if (mMinScale != 1f) {
				mSuppMatrix.setScale(mMinScale, mMinScale, vw / 2f, vh / 2f);
			}
		}
		center();
	}

	private float getScale() {
		// Scaling is always uniform and never rotated here, so the x scale is the whole zoom.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		// Clamps, then scales by the ratio to the current zoom: at zoom 2, a target of 5 with max
		// 3 becomes 3, a factor of 1.5.
		scale = Math.max(mMinScale, Math.min(mMaxScale, scale));
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, focusX, focusY);
		center();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDisplayMatrix.mapRect(rect);
		return rect;
	}

	/** Keeps the image centred where it is smaller than the view and without gaps where larger. */
	private void center() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0, dy = 0;
			if (rect.width() <= vw) {
				dx = (vw - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < vw) {
				dx = vw - rect.right;
			}
			if (rect.height() <= vh) {
				dy = (vh - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < vh) {
				dy = vh - rect.bottom;
			}
			// Stored in the supplementary matrix so the correction carries into the next gesture.
			mSuppMatrix.postTranslate(dx, dy);
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
		}
		setImageMatrix(rect == null ? mBaseMatrix : mDisplayMatrix);
	}
}
