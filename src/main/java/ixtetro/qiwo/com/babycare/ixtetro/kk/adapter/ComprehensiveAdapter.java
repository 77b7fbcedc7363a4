/*
 * Builds each group row in code rather than from a layout: a bold title over a fixed four-column
 * grid, reused through the view holder. On every bind it reads the row map, gives the grid a fresh
 * ComprehensiveGridAdapter over the group's tag list and forwards tag taps to the listener set
 * with setListItemClickListener. The row adapter keeps no state besides the shared list and that
 * listener.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.ListItemOnClick;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.cyrorel.custom.library.weight.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tag groups of the knowledge feed. Each row map holds "type" (a map with "type_id" and the
 * group's "name") and "list" (its tags, maps with "id" and "name"); a row shows the group name
 * over a grid of its tags, and a tapped tag is reported as (0, row, tag index).
 */
public class ComprehensiveAdapter extends SGBaseApdater<HashMap<String, Object>> {

	private static final int COLUMNS = 4;

	/**
	 * May stay null; taps are then ignored.
	 */
	ListItemOnClick mListener;

	public ComprehensiveAdapter(Context mContext, ArrayList<HashMap<String, Object>> paramData) {
		super(paramData, mContext);
	}

	public void setListItemClickListener(ListItemOnClick mListener) {
		this.mListener = mListener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 8 dp of padding, converted to pixels for the current screen density.
			int pad = Utils.dip2px(8, mContext);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.tv_type = new TextView(mContext);
			holder.tv_type.setTextSize(16);
			holder.tv_type.setTypeface(Typeface.DEFAULT_BOLD);
			row.addView(holder.tv_type);
			holder.mGridView = new MyGridView(mContext);
			holder.mGridView.setNumColumns(COLUMNS);
			holder.mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			row.addView(holder.mGridView);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both type and list are checked with instanceof, so a row with a missing or wrongly typed
		// entry shows an empty title or an empty grid instead of throwing.
		HashMap<String, Object> map = mList.get(position);
		Object type = map.get("type");
		String typeName = "";
		if (type instanceof HashMap && Utils.isNotNull(((HashMap<String, Object>) type).get("name"))) {
			typeName = String.valueOf(((HashMap<String, Object>) type).get("name"));
		}
		holder.tv_type.setText(typeName);

		ArrayList<HashMap<String, Object>> items = map.get("list") instanceof ArrayList
				? (ArrayList<HashMap<String, Object>>) map.get("list")
				: new ArrayList<HashMap<String, Object>>();
		// A new grid adapter and listener are set on each bind because the holder's grid may be
		// reused for a different row; position is captured as final so the listener reports this
		// row.
		holder.mGridView.setAdapter(new ComprehensiveGridAdapter(mContext, items));
		holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
				if (mListener != null) {
					mListener.onViewItemClick(0, position, itemPosition);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_type;
		MyGridView mGridView;
	}
}
