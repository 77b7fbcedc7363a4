package ixtetro.qiwo.com.babycare.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView whose height wraps all its rows, so it can sit inside a scrolling form (the picked
 * photos of a diary entry) without a scroll of its own.
 */
public class AutoWrapGridView extends GridView {

    public AutoWrapGridView(Context context) {
        super(context);
    }

    public AutoWrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWrapGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolling is left to the enclosing container.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry, so every row gets laid out.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged. Under AT_MOST, GridView makes its height the
        // total of all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
