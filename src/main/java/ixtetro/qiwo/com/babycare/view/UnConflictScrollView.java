/*
 * A ScrollView that stops intercepting touch events while a TagLable reports that it is moving, so
 * the child keeps its drag instead of the view scrolling. Once the view is registered as the
 * TagLable's move listener, onMoveChanged() sets the flag that onInterceptTouchEvent() reads.
 */
package ixtetro.qiwo.com.babycare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.cyrorel.custom.library.weight.TagLable;

public class UnConflictScrollView extends ScrollView implements TagLable.onMoveListener {

    private boolean isMove = false;

    public UnConflictScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        Log.d("sss", "ParentView onInterceptTouchEvent up--->");

        // Returning false while moving leaves the events to the child; otherwise the normal
        // ScrollView interception applies.
        return isMove ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMoveChanged(boolean isMoving) {
        isMove = isMoving;
    }

}
