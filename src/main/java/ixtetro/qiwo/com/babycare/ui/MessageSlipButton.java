package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the message settings screen: the same switch as SlipButton
 * (setCheck, setOnChangedListener(name, MessageSlipButton.OnChangedListener)) under the name that
 * screen's layout uses.
 */
public class MessageSlipButton extends SlipButton {

	public MessageSlipButton(Context context) {
		super(context);
	}

	/**
	 * The layout inflater uses this constructor.
	 */
	public MessageSlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
