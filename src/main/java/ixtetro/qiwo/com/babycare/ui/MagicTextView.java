package ixtetro.qiwo.com.babycare.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * TextView that shows a number rolling up from the value it shows now to the value given with
 * setValue. The roll starts when the MagicScrollView it is registered with finds it on screen.
 * Whole numbers show without decimals ("1200"), others with up to two ("36.5").
 */
public class MagicTextView extends TextView {

	private static final long DURATION = 1000;
	private final DecimalFormat format = new DecimalFormat("0.##");
	private double value;
	/**
	 * This starts at 0, so the first roll always counts up from 0.
	 */
	private double shown;
	private double rollingTo;
	private ValueAnimator animator;

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The number to roll to; shown once the scroll view starts the roll. */
	public void setValue(double value) {
		this.value = value;
	}

	/** True when the value set is neither shown nor being rolled to. */
	boolean isPending() {
		if (animator != null && animator.isRunning()) {
			return rollingTo != value;
		}
		// Compares the formatted text, so setting 36.5 while "36.5" is displayed needs no roll.
		return !format.format(value).contentEquals(getText());
	}

	/** Rolls the shown number to the value set. Called by MagicScrollView. */
	void start() {
		// Cancels an earlier roll so its updates stop; the new roll starts from the number that
		// roll reached.
		if (animator != null) {
			animator.cancel();
		}
		final double from = shown;
		final double to = value;
		rollingTo = to;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// The last frame lands exactly on the target, so float steps cannot leave, say,
				// 1199.99. From 0 to 1200, f = 0.5 shows 600.
				shown = f >= 1f ? to : from + (to - from) * f;
				setText(format.format(shown));
			}
		});
		animator.start();
	}
}
