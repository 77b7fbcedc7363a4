/*
 * Shows one baby name per row, taken from each Family entry's getName(). A recycled convertView is
 * reused when given, but the name view is looked up again on every call instead of being cached in
 * a holder.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.models.Family;

import java.util.List;

public class Family_circle_Babylist_Adapter extends BaseAdapter {

	private TextView baby_name;

	private List<Family> family_list;
	private View view;

	private Context context;


	public Family_circle_Babylist_Adapter(List<Family> family_list, Context context) {
		this.family_list = family_list;
		this.context = context;
	}
	public int getCount() {
		return family_list.size();
	}

	public Object getItem(int position) {
		return family_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reusing convertView only skips inflation; the text is always reset below, so a recycled
		// row never shows an old name.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_babylist_item, null);
		} else {
			view = convertView;
		}
		baby_name = (TextView) view.findViewById(R.id.baby_name);
		baby_name.setText(family_list.get(position).getName());
		 
		return view;
	}
}
