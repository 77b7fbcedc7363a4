package ixtetro.qiwo.com.babycare.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView{

public MyListView(Context context) {
super(context);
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
