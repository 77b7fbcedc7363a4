/*
 * Shows contacts with a checkbox per row. items supplies the rows, and the optional list holds
 * entries that start checked, matched on "num_phone". Every CheckBox created during inflation is
 * collected in listCheckBox, which getCheckBox returns to the caller. A row shows its relation, a
 * fixed string when its phone contains the logged-in user's name, or the phone number when the
 * relation is empty.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class ReminderAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> items;
	Context context;
	private LayoutInflater inflater;
	ArrayList<HashMap<String, String>> list = null;
	/**
	 * Gains one entry per inflated row view, not per data row, in creation order. A recycled view
	 * keeps its box, so one entry can show different rows over time.
	 */
	ArrayList<CheckBox> listCheckBox = null;

	public ReminderAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		listCheckBox = new ArrayList<CheckBox>();
	}

	/**
	 * Same as the first constructor, but also takes the entries that should start checked.
	 */
	public ReminderAdapter(Context context, ArrayList<HashMap<String, String>> items, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.items = items;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		listCheckBox = new ArrayList<CheckBox>();
	}

	@Override
	public int getCount() {
		// items must not be null.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the live list of boxes, so later inflations add to what the caller holds.
	 */
	public ArrayList<CheckBox> getCheckBox(){
		return listCheckBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.reminder_item, null);
			holder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// Boxes are added only on inflation, so the collection grows with the number of views
			// built, not with getView calls.
			listCheckBox.add(holder.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The box is cleared first and then checked only when the number is in the list, so a
		// recycled view does not keep the checked state of an earlier row.
		if (list != null) {
			holder.checkBox.setChecked(false);
			for (int i = 0; i < list.size(); i++) {
				// The first match wins. Each list entry needs a non-null "num_phone", since equals
				// is called on it.
				if (list.get(i).get("num_phone").equals(items.get(position).get("num_phone"))) {
					holder.checkBox.setChecked(true);
					break;
				}
			}
		}
		// A null or empty relation falls through to showing the phone number.
		if (items.get(position).get("entity_relation") != null && !items.get(position).get("entity_relation").equals("")) {
			System.out.println("***DeviceMessage:"+DeviceMessage.getInstance().getUserName(context));
			System.out.println("***listName:"+items.get(position).get("num_phone"));
			// contains is a substring test on the phone, so the user's name only has to appear
			// within it for the row to show text_remind14.
			if(items.get(position).get("num_phone").contains(DeviceMessage.getInstance().getUserName(context))){
				holder.textView_name.setText(context.getString(R.string.text_remind14));
			}else{
			holder.textView_name.setText(items.get(position).get("entity_relation"));
			}
		} else {
			holder.textView_name.setText(items.get(position).get("num_phone"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView textView_name;
		CheckBox checkBox;
	}

}
