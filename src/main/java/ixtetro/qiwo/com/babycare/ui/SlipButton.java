package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off slide switch drawn in code: a rounded track, green when on, with a white knob on the
 * right (on) or left (off). A tap toggles it; a drag sets it by which half the finger is let go
 * in. Only such a change by the user is reported to the OnChangedListener, with the name given at
 * registration; setCheck changes the state silently.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void onChanged(String name, boolean checkState);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private boolean checked;
	private String name;
	private OnChangedListener listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int touchSlop;
	private float downX;
	private float knobX = -1; // knob centre while dragging, -1 otherwise
	private boolean dragging;

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A finger that moves less than this since the down event still counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setCheck(boolean check) {
		checked = check;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnChangedListener(String name, OnChangedListener listener) {
		this.name = name;
		this.listener = listener;
	}

	/** A tap: toggles and reports the new state. */
	@Override
	public boolean performClick() {
		// Toggles before super.performClick, so a click listener already sees the new state.
		changeByUser(!checked);
		return super.performClick();
	}

	private void changeByUser(boolean check) {
		// No change means no report, so a drag released on the side it started on stays silent.
		if (check == checked) {
			return;
		}
		checked = check;
		invalidate();
		if (listener != null) {
			listener.onChanged(name, checked);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch takes no touches at all and returns false.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop, the gesture stays a drag until up or cancel, even if the finger
			// comes back.
			if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the gesture in the middle of a
					// drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				knobX = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// A drag is not a tap: let View drop its pressed state instead of clicking.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				dragging = false;
				knobX = -1;
				// Released right of the centre means on, e.g. released at 30dp on a 52dp-wide
				// switch.
				changeByUser(event.getX() > getWidth() / 2f);
				invalidate();
				// ACTION_UP does not reach View here, so no performClick toggles the state a
				// second time.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			knobX = -1;
			invalidate();
			break;
		}
		// The down and up of a tap go to View, which calls performClick on the up.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size is 52x30 dp. resolveSize lets an exact or smaller at-most size from the
		// parent win.
		int w = resolveSize((int) (52 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2f;
		// While dragging, the track colour previews the side the knob is on.
		boolean on = knobX >= 0 ? knobX > w / 2f : checked;
		paint.setColor(on ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// The knob centre is clamped to the range r to w - r so the circle stays inside the track.
		// Its radius is 2dp less than r to leave a margin.
		float cx = knobX >= 0 ? Math.max(r, Math.min(w - r, knobX)) : (checked ? w - r : r);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, paint);
	}
}
