package ixtetro.qiwo.com.babycare.log;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of two children: the main content, and a panel docked at the bottom. Collapsed, only
 * the panel's top strip (its header, 48dp) shows below the content; expanded, the panel slides up
 * over the content and fills the layout. expandPanel and collapsePanel animate between the two.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int DEFAULT_PANEL_HEIGHT_DP = 48;
    private static final int SLIDE_DURATION_MS = 250;

    /** Height of the strip the collapsed panel shows. */
    private int panelHeight;
    /** 0 = collapsed, 1 = expanded; in between while sliding. */
    private float slideOffset = 0f;
    /**
     * Set when the call is made, not when the slide ends. isPanelExpanded is true from the first
     * frame of expandPanel.
     */
    private boolean expanded = false;
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts dp to px, with +0.5 rounding. Examples: 48 × 2.0 density = 96 px; 48 × 1.5 = 72
        // px.
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public boolean isPanelExpanded() {
        return expanded;
    }

    public void expandPanel() {
        expanded = true;
        slideTo(1f);
    }

    public void collapsePanel() {
        expanded = false;
        slideTo(0f);
    }

    private void slideTo(float target) {
        // Cancelled so two animations never both write slideOffset. The new one starts from the
        // current offset, so reversing mid-slide doesn't jump.
        if (animator != null) {
            animator.cancel();
        }
        // Height is 0 before the first layout, so there is no distance to animate.
        if (getHeight() == 0) {
            // Not laid out yet: jump straight to the end state.
            slideOffset = target;
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        // The duration is fixed whatever the distance; a reverse from half-way still takes 250 ms.
        animator.setDuration(SLIDE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideOffset = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring fails fast unless the layout has exactly one content view and one panel.
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout needs exactly 2 children: content and panel");
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View content = getChildAt(0);
        View panel = getChildAt(1);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int collapsedTop = Math.max(0, height - panelHeight);
        getChildAt(0).layout(0, 0, width, collapsedTop);
        // Example: height 800 and panelHeight 96 give collapsedTop 704. Offset 0.5 gives 704 - 352
        // = 352; offset 1 gives 0.
        int panelTop = collapsedTop - (int) (slideOffset * collapsedTop);
        // The part of the panel below the bottom edge is clipped away.
        getChildAt(1).layout(0, panelTop, width, panelTop + height);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the updates so a detached view stops calling requestLayout.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
