package com.cyrorel.custom.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list with one row layout; a subclass fills each row in convert. The list is
 * kept by reference, so rows added to or removed from it show after notifyDataSetChanged. A null
 * list counts as empty (a subclass may override getCount and then gets null items).
 */
public abstract class CommAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas == null || position >= mDatas.size() ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommViewHolder holder = CommViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, position, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(CommViewHolder helper, int position, T item);
}
