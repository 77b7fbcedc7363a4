/*
 * Binds each word to a single text view inflated from list_item_text and reuses it through a view
 * holder. Rows are read from the shared list on every call, so changes show after
 * notifyDataSetChanged.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid cells of words: search keywords, history entries or the tags of a group; each map holds
 * its text under "name".
 */
public class ComprehensiveGridAdapter extends SGBaseApdater<HashMap<String, Object>> {

	public ComprehensiveGridAdapter(Context mContext, ArrayList<HashMap<String, Object>> paramData) {
		super(paramData, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout root's own layout parameters are not
			// applied and the grid sets its own.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_text, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = mList.get(position);
		// A null name gives an empty cell, so a recycled cell never keeps the previous word.
		holder.tv_name.setText(Utils.isNotNull(map.get("name")) ? String.valueOf(map.get("name")) : "");
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
	}
}
