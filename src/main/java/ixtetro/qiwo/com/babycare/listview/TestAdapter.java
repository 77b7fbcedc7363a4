package ixtetro.qiwo.com.babycare.listview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ixtetro.qiwo.com.babycare.ixtetro.R;

/**
 * List of article rows, each showing its "title". Pages are appended with addItems; the row last
 * tapped (setClickItem) is shown in the highlight colour.
 */
public class TestAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<HashMap<String, String>> mItems = new ArrayList<HashMap<String, String>>();
	/**
	 * -1 means no row is highlighted, since row positions start at 0. clear() leaves this index as
	 * it is, so the same position is still highlighted once new rows load.
	 */
	private int mClickItem = -1;

	public TestAdapter(Context context) {
		mContext = context;
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	/** Appends a page of rows; null or empty adds nothing. */
	public void addItems(ArrayList<HashMap<String, String>> items) {
		if (items != null && items.size() > 0) {
			mItems.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void setClickItem(int position) {
		mClickItem = position;
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, not a copy. Changes made through it reach the ListView only
	 * after a later notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, String>> getTestItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move whenever rows are cleared and loaded again.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
			title = (TextView) convertView.findViewById(android.R.id.text1);
			// The row's own colours, to restore on a recycled row that was highlighted.
			convertView.setTag(title.getTextColors());
		} else {
			title = (TextView) convertView.findViewById(android.R.id.text1);
		}
		title.setText(mItems.get(position).get("title"));
		if (position == mClickItem) {
			title.setTextColor(mContext.getResources().getColor(R.color.pink_background));
		} else {
			// The tag is the ColorStateList saved when this row was inflated above. Only rows made
			// by this adapter carry it.
			title.setTextColor((ColorStateList) convertView.getTag());
		}
		return convertView;
	}
}
