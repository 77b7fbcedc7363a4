// Stand-in of the pull-to-refresh widget library: a vertical layout with a header that a pull from the top opens, for running without the library
package library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a refreshable view under a header. Dragging down while the view is at its top opens the
 * header; letting go past the threshold shows "refreshing" and calls the OnRefreshListener, and
 * onRefreshComplete() closes the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Drag distance is halved so the header follows the finger with some resistance. */
    private static final float FRICTION = 2.0f;

    private static final String LABEL_PULL = "下拉刷新";
    private static final String LABEL_RELEASE = "松开刷新";
    private static final String LABEL_REFRESHING = "正在刷新…";

    private final T refreshableView;
    private final TextView header;
    private final int threshold;
    private final int touchSlop;

    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(LABEL_PULL);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the wrapped view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its top, so a downward drag is a pull. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Ends a refresh: the header closes. */
    public final void onRefreshComplete() {
        refreshing = false;
        // Closes the header at once; the library's onRefreshComplete() scrolls it back smoothly
        // instead.
        setHeaderHeight(0);
        header.setText(LABEL_PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only pulls from the top are handled here; the library can also pull from the
                // end, chosen by its Mode.
                if (!dragging && event.getY() - downY > touchSlop && isReadyForPull()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = isReadyForPull();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                int height = (int) (Math.max(0, event.getY() - downY) / FRICTION);
                setHeaderHeight(height);
                header.setText(height >= threshold ? LABEL_RELEASE : LABEL_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                boolean release = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (event.getY() - downY) / FRICTION >= threshold;
                if (release) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                    header.setText(LABEL_PULL);
                }
                return true;
            default:
                return dragging;
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(threshold);
        header.setText(LABEL_REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }
}
