package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the kk list adapters: holds the row list (shared with the caller, who changes it and
 * calls notifyDataSetChanged) and the context. Subclasses supply getView.
 */
public abstract class SGBaseApdater<T> extends BaseAdapter {

	protected ArrayList<T> mList;
	protected Context mContext;

	public SGBaseApdater(ArrayList<T> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter works before any data is set.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Ids are plain positions, so they change when rows are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
