/*
 * Draws a volume meter as a row of bars that step up in height from left to right. onSizeChanged
 * centers the row horizontally and anchors it to the bottom padding edge. onDraw paints every bar
 * with the background nine-patch, then paints the leftmost bars again with the foreground
 * nine-patch over the same rectangles. updateVolume stores the level and invalidates the view, and
 * onDraw turns that level into a count of filled bars.
 */
package ixtetro.qiwo.com.babycare.log;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import ixtetro.qiwo.com.babycare.ixtetro.R;

/** 
 * 
 *  Shows the current volume as a row of bars.
 */
public class VolumeMeterView extends View {

	private NinePatchDrawable bgBarNinePatchDrawable;
	
	private NinePatchDrawable fgBarNinePatchDrawable;

	private static final int DEFAULT_BARS = 10;
	
	private static final int DEFAULT_MAXIMUM_BAR_HEIGHT = 156;
	
	private static final int DEFAULT_MINIMUM_BAR_HEIGHT = 36;
	
	private static final int DEFAULT_MINIMUM_BAR_WIDTH = 24;
	
	private static final int DEFAULT_GAP = 20;
	
	/**
	 * Height added per bar: (156 - 36) / 10 = 12 px, so bar i is 12 * (i + 1) px tall, from 12 up
	 * to 120.
	 */
	private static final int DEFAULT_HEIGHT_DIFF = (Math.abs(DEFAULT_MAXIMUM_BAR_HEIGHT - DEFAULT_MINIMUM_BAR_HEIGHT)) / DEFAULT_BARS;
	
	private int numOfBars = DEFAULT_BARS;
	
	/**
	 * Static, so one Rect is shared by every instance and every bar; each draw sets all four edges
	 * before use.
	 */
	private static Rect barRect = new Rect();
	
	/**
	 * Volume span per bar, 127 / 10 = 12.7, set in every constructor.
	 */
	private double divider = 0d;
	
	private int drawXStart, drawYStart;
	
	private double volume;
	
	public VolumeMeterView(Context context) {
		super(context);
		// The casts require both resources to be nine-patch drawables; any other drawable type
		// throws ClassCastException.
		bgBarNinePatchDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.bg_volume);
		fgBarNinePatchDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.fg_volume);
		divider = 127d / numOfBars;
	}
	
	public VolumeMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgBarNinePatchDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.bg_volume);
		fgBarNinePatchDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.fg_volume);
		divider = 127d / numOfBars;
	}
	
	public VolumeMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		bgBarNinePatchDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.bg_volume);
		fgBarNinePatchDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.fg_volume);
		divider = 127d / numOfBars;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		
		int availableDrawWidth = w - (left + right);
		int availableDrawHeight = h - (top + bottom);
		
		// Ten bars need 10 * 24 + 9 * 20 = 420 px, so a 500 px wide view with no padding starts
		// the row at 40. Bars grow upward from drawYStart, the top edge of the bottom padding.
		drawXStart = (availableDrawWidth - getOccupiedWidth(numOfBars)) / 2 + left;
		drawYStart = h - bottom;
	}
	
	private int getOccupiedWidth(int numOfBars) {
		return (numOfBars * DEFAULT_MINIMUM_BAR_WIDTH + (numOfBars - 1) * DEFAULT_GAP);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Start draw background.
		for (int i = 0; i < numOfBars; i++) {
			int barLeft = drawXStart + i * DEFAULT_MINIMUM_BAR_WIDTH + i * DEFAULT_GAP;
			int barRight = barLeft + DEFAULT_MINIMUM_BAR_WIDTH;
			int barTop = drawYStart - DEFAULT_HEIGHT_DIFF * (i + 1);
			int barBottom = drawYStart;
			barRect.set(barLeft, barTop, barRight, barBottom);
			bgBarNinePatchDrawable.setBounds(barRect);
			bgBarNinePatchDrawable.draw(canvas);
		}
		
		// Start draw volume.
		int volumeLevel = getVolumeGroundIndex(volume);
		// Uses the same geometry as the background loop, so each filled bar exactly covers its
		// background bar.
		for (int i = 0; i < volumeLevel; i++) {
			int barLeft = drawXStart + i * DEFAULT_MINIMUM_BAR_WIDTH + i * DEFAULT_GAP;
			int barRight = barLeft + DEFAULT_MINIMUM_BAR_WIDTH;
			int barTop = drawYStart - DEFAULT_HEIGHT_DIFF * (i + 1);
			int barBottom = drawYStart;
			barRect.set(barLeft, barTop, barRight, barBottom);
			fgBarNinePatchDrawable.setBounds(barRect);
			fgBarNinePatchDrawable.draw(canvas);
		}
	}

	/**
	 * Update volume height.
	 */
	public void updateVolume(double volume) {
		this.volume = volume;
		invalidate();
	}

	/**
	 * Get volume ground index: the number of bars to fill, rounded up.
	 */
	private int getVolumeGroundIndex(double volume) {
		int level = 0;

		if (volume == 0) {
			level = 0;
		} else {
			// Counts whole steps and rounds any remainder up: volume 30 gives 30 / 12.7 = 2.36,
			// truncated to 2, plus 1 for the remainder, so 3 bars fill. A negative volume yields
			// zero or less, so no bar fills.
			level = (int) (volume / divider);

			if ((volume % divider) > 0) {
				level += 1;
			}
		}

		return level;
	}
}
