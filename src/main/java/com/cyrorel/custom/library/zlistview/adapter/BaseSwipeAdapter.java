package com.cyrorel.custom.library.zlistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrorel.custom.library.zlistview.ZSwipeItem;

/**
 * Adapter for rows that hold a ZSwipeItem. A subclass makes a row in generateView and fills it in
 * fillValues; a recycled row is closed before it is filled, so it never shows another row's open
 * state.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** The id of the ZSwipeItem inside the row (it may be the row itself). */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = generateView(position, parent);
		} else {
			// Only a recycled row can be open. A missing id, or a view that is not a ZSwipeItem,
			// is skipped.
			View swipe = view.findViewById(getSwipeLayoutResourceId(position));
			if (swipe instanceof ZSwipeItem) {
				((ZSwipeItem) swipe).close();
			}
		}
		// Runs for new and recycled rows alike.
		fillValues(position, view);
		return view;
	}
}
