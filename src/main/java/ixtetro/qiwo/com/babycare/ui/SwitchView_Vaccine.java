package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-part switch for a title bar, e.g. "疫苗 | 体检": checked means the left part is chosen (the
 * default), unchecked the right part. Tapping the part that is not chosen chooses it and reports
 * the new state to the OnCheckedChangeListener; setChecked and changeChecked set the state
 * without reporting it.
 */
public class SwitchView_Vaccine extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	private static final int COLOR = 0xFFE8507A;

	private final TextView left;
	private final TextView right;
	/**
	 * Starts checked, so the left part is chosen until told otherwise.
	 */
	private boolean checked = true;
	private OnCheckedChangeListener listener;

	public SwitchView_Vaccine(Context context) {
		this(context, null);
	}

	public SwitchView_Vaccine(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable border = new GradientDrawable();
		border.setCornerRadius(4 * density);
		// At least 1px, so the border still shows when density is below 1 (e.g. 0.75).
		border.setStroke((int) Math.max(1, density), COLOR);
		setBackground(border);
		left = addPart(context, density);
		right = addPart(context, density);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the part already chosen changes nothing, because changeByUser returns
				// early.
				changeByUser(true);
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeByUser(false);
			}
		});
		// Paints the initial state; the parts have no colours until this runs.
		refresh();
	}

	private TextView addPart(Context context, float density) {
		TextView part = new TextView(context);
		part.setGravity(Gravity.CENTER);
		part.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		part.setPadding((int) (16 * density), (int) (5 * density), (int) (16 * density), (int) (5 * density));
		addView(part, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return part;
	}

	/** Texts of the left (checked) and right (unchecked) parts. */
	public void setText(String leftText, String rightText) {
		left.setText(leftText);
		right.setText(rightText);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		refresh();
	}

	/** Moves the highlight to the part for this state; like setChecked, nothing is reported. */
	public void changeChecked(boolean checked) {
		setChecked(checked);
	}

	private void changeByUser(boolean checked) {
		// The early return keeps a tap on the chosen part from reporting.
		if (this.checked == checked) {
			return;
		}
		// The highlight is updated before the listener is called.
		setChecked(checked);
		if (listener != null) {
			listener.onCheckedChanged(checked);
		}
	}

	private void refresh() {
		// The chosen part is filled with white text. The other is transparent (0) with coloured
		// text, so the border shows around it.
		left.setBackgroundColor(checked ? COLOR : 0);
		left.setTextColor(checked ? 0xFFFFFFFF : COLOR);
		right.setBackgroundColor(checked ? 0 : COLOR);
		right.setTextColor(checked ? COLOR : 0xFFFFFFFF);
	}
}
