package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped progress bar (0 to 100) drawn behind a counter: a grey ring with the done part in
 * green, clockwise from the top. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private volatile int progress;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float stroke;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		stroke = 10 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
	}

	public void setProgress(int progress) {
		// Clamped, so -5 becomes 0 and 150 becomes 100. postInvalidate, unlike invalidate, may be
		// called off the UI thread.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// The stroke is centred on the oval's edge, so the oval is inset by half a stroke inside a
		// centred square. Example: a 200x100 view with a 10px stroke gives an oval from (55,5) to
		// (145,95).
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		paint.setColor(0xFFE0E0E0);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF2E7D32);
		// -90 starts at the top, since 0 degrees is three o'clock. Progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
