/*
 * Builds a title bar inside a FrameLayout. init inflates a layout holding a middle text, left and
 * right buttons, an icon and a progress bar, applies styled attributes, and adds the inflated tree
 * as the child. A widget becomes visible only when it is given an image or non-empty text. Click
 * listeners attach only to views that are already visible, so content must be set first. Two
 * refresh styles exist: setRefresh swaps the right button for the spinner, while startRefresh and
 * endRefresh rotate the right button itself and swap its background.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

@TargetApi(16)
public class CustomTitleLayout extends FrameLayout {
	private LayoutInflater mLayoutInflater;
	private TextView mMidTextView;
	private Button mLeftButton;
	private Button mRightButton;
	/**
	 * Set only by the two-argument constructor; startRefresh and endRefresh read drawables through
	 * it.
	 */
	Context context;
	private ProgressBar mProgress;
	/**
	 * Loaded from R.anim.rotate in the two-argument constructor and reused by every startRefresh
	 * call.
	 */
	Animation anim;
	private ImageView mIcon;

	public CustomTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
		this.context = context;
		anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
	}

	public CustomTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);

	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// 从xml文件中填充布局文件
		mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.custom_title_layout, null);

		// 获得所有自定义属性集合
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomTitleLayout, defStyle, 0);

		mMidTextView = (TextView) view.findViewById(R.id.title_mid_textview);
		mLeftButton = (Button) view.findViewById(R.id.title_left_button);
		mRightButton = (Button) view.findViewById(R.id.title_right_button);
		mIcon = (ImageView) view.findViewById(R.id.app_icon);
		mProgress = (ProgressBar) view.findViewById(R.id.title_progress);

		// 提取中间textview所要显示的文本
		String title = typedArray.getString(0);
		// 提取左边按钮图片
		Drawable leftbutton = typedArray.getDrawable(3);
		// 提取左边按钮上显示的文本
		String leftbuttontext = typedArray.getString(2);
		// 提取右边按钮图片
		Drawable rightdrawable = typedArray.getDrawable(4);
		// 提取右边按钮上显示的文本
		String rightbutton = typedArray.getString(1);

		// The indexes read from typedArray are positions in the CustomTitleLayout styleable array,
		// so reordering that declaration changes what each read returns; a missing colour falls
		// back to R.color.title_mid_text.
		int middleTextColor = typedArray.getColor(7, context.getResources().getColor(R.color.title_mid_text));

		mMidTextView.setTextColor(middleTextColor);
		// Plain setTextSize takes scaled pixels, so the title starts at 20sp until setMidTextSize
		// is called.
		mMidTextView.setTextSize(20);

		setMidText(title);
		setLeftButton(leftbutton, leftbuttontext);
		setRightButton(rightdrawable, rightbutton);

		addView(view);
	}

	public void setRightButtonVisibi(int visibi) {
		mRightButton.setVisibility(visibi);
	}

	public void setMidTextColor(int color) {
		mMidTextView.setTextColor(color);
	}

	public void setRightButtonTextColor(int textcolor) {
		mRightButton.setTextColor(textcolor);
	}

	/**
	 * The value is a text size in scaled pixels, despite the parameter name.
	 */
	public void setRightButtonTextSize(int textcolor) {
		mRightButton.setTextSize(textcolor);
	}

	public void setRightButtonText(String text) {
		mRightButton.setText(text);
	}

	public void setMidTextSize(int size) {
		mMidTextView.setTextSize(size);
	}

	public void setIcon(int resid) {
		mIcon.setVisibility(View.VISIBLE);
		mIcon.setBackgroundResource(resid);
		// Returning true consumes the long press, so nothing else on the icon reacts to it.
		mIcon.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	/**
	 * The listener is attached only if the left button is visible at call time; otherwise the call
	 * does nothing, so call setLeftButton first.
	 */
	public void setLeftClickListener(OnClickListener listener) {
		if (mLeftButton.getVisibility() == View.VISIBLE)
			mLeftButton.setOnClickListener(listener);

	}

	public void setRightClickListener(OnClickListener listener) {
		if (mRightButton.getVisibility() == View.VISIBLE) {
			mRightButton.setOnClickListener(listener);
		}
	}

	public void setMidClickListener(OnClickListener listener) {
		if (mMidTextView.getVisibility() == View.VISIBLE) {
			mMidTextView.setOnClickListener(listener);
		}
	}

	// 自定义按钮显示的图片
	public void setLeftButton(Drawable image, String text) {
		// Either a non-null image or non-empty text makes the button visible. Passing null and
		// empty text leaves its visibility and content as they were rather than hiding it. The
		// drawable replaces the whole background.
		if (image != null) {
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setBackground(image);
		}
		if (!TextUtils.isEmpty(text)) {
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setText(text);
		}
	}

	/**
	 * Same rules as setLeftButton, applied to the right button.
	 */
	public void setRightButton(Drawable image, String text) {
		if (image != null) {
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setBackground(image);
		}
		if (!TextUtils.isEmpty(text)) {
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setText(text);
		}
	}

	public void setMidText(String text) {
		// Null or empty text is ignored, so the previous title stays.
		if (!TextUtils.isEmpty(text)) {
			mMidTextView.setVisibility(View.VISIBLE);
			mMidTextView.setText(text);
		}
	}

	/**
	 * Shows the spinner in place of the right button, or the button again.
	 */
	public void setRefresh(boolean arg) {
		if (arg) {
			mRightButton.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mRightButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Reflects only the spinner shown by setRefresh(true); a rotation started by startRefresh does
	 * not count.
	 */
	public boolean isRefreshing() {
		return mProgress.getVisibility() == View.VISIBLE;
	}

	public void startRefresh(String text) {

		// The button is disabled while it spins, so taps are ignored until endRefresh re-enables
		// it.
		mRightButton.setBackground(context.getResources().getDrawable(
				R.drawable.circle_refreshing_with_two_arrow));
		mRightButton.setEnabled(false);
		mRightButton.startAnimation(anim);

		if (!TextUtils.isEmpty(text)) {
			mMidTextView.setText(text);
		}
	}

	public void endRefresh(String text) {
		// Cancelling, clearing and zeroing the rotation together leave the button upright and
		// still. The background is then set to title_btn_refresh_bg, whatever it was before
		// startRefresh.
		anim.cancel();
		mRightButton.setEnabled(true);
		mRightButton.clearAnimation();
		mRightButton.setRotation(0);

		if (!TextUtils.isEmpty(text)) {
			mMidTextView.setText(text);
		}
		mRightButton.setBackground(context.getResources().getDrawable(
				R.drawable.title_btn_refresh_bg));
	}

	public void setRightButtonEnable(boolean b) {
		mRightButton.setEnabled(b);
	}

	public View getRightView(){
		return mRightButton;
	}
}
