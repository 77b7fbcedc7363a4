/*
 * Draws a ring progress indicator with a centred percentage, sized to the smaller side of the
 * view. setMax, setProgress and incrementProgressBy clamp and store their values under the
 * object's lock and ask for a redraw with postInvalidate, so they can be called from another
 * thread. onDraw copies both values under the same lock before drawing.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress bar with the percentage written in its middle ("60%"): a grey ring, with the
 * done part of it in blue, clockwise from the top. Progress is kept between 0 and max (100 by
 * default).
 */
public class NumberCircleProgressBar extends View {

	private int max = 100;
	private int progress;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Ring width in pixels: 8 dp times density, so density 2 gives 16 px; onDraw insets the oval
	 * by half of it so the stroke stays inside the view.
	 */
	private final float stroke;

	public NumberCircleProgressBar(Context context) {
		this(context, null);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		stroke = 8 * density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setColor(0xFF3D8BD8);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24 * density);
	}

	public synchronized void setMax(int max) {
		// max is kept at least 1 so the divisions in onDraw never divide by zero. Lowering max
		// also pulls progress down to it.
		this.max = Math.max(1, max);
		if (progress > this.max) {
			progress = this.max;
		}
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void incrementProgressBy(int diff) {
		setProgress(progress + diff);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int p;
		int m;
		// Both values are read together under the lock, so a concurrent setMax cannot leave p
		// above m for this frame.
		synchronized (this) {
			p = progress;
			m = max;
		}
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		ringPaint.setColor(0xFFE0E0E0);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(0xFF3D8BD8);
		canvas.drawArc(oval, -90, 360f * p / m, false, ringPaint);
		// For example, p = 3 and m = 7 gives 42.86, which rounds to 43%.
		int percent = Math.round(100f * p / m);
		// ascent is negative, so subtracting half of ascent plus descent moves the baseline to
		// centre the glyphs vertically.
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(percent + "%", getWidth() / 2f, baseline, textPaint);
	}
}
