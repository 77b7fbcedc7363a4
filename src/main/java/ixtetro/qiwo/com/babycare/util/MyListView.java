/*
 * A ListView that measures with an AT_MOST height far larger than any screen, so it reports its
 * full content height. It also wraps any touch listener so that the listener always receives this
 * list as its view.
 */
package ixtetro.qiwo.com.babycare.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView{

public MyListView(Context context) {
super(context);
}

public MyListView(Context context, AttributeSet attrs) {
super(context, attrs);
}

// As tall as all its rows, so every row shows inside a ScrollView.
@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
// The size is shifted right by two because the top two bits of a measure spec hold the mode, and a
// larger size would spill into them.
super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
}

@SuppressWarnings("deprecation")
@Override
public void setOnTouchListener(final OnTouchListener l) {
if (null != l) {
super.setOnTouchListener(new OnTouchListener() {
@Override
public boolean onTouch(View v, MotionEvent event) {
return l.onTouch(MyListView.this, event);
}
});
}else{
super.setOnTouchListener(null);
}
}

public MyListView getWrappedList() {
return this;
}
}
