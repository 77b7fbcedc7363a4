/*
 * Shows the given phone contacts in the two-line system row: the contact's name on top and its
 * phone value below. Rows are reused through convertView, and row ids come from each Address's own
 * id rather than its position.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.models.Address;

import java.util.List;

/**
 * Phone contacts offered for a family-circle invitation: the name, and below it the contact's
 * numbers.
 */
public class Family_circle_Address_Adapter extends BaseAdapter {

	private Activity activity;
	private List<Address> addresslist;

	public Family_circle_Address_Adapter(Activity activity, List<Address> addresslist) {
		this.activity = activity;
		this.addresslist = addresslist;
	}

	public int getCount() {
		// A null list counts as empty, so a ListView asks for no rows, and getItem and getItemId
		// are not reached through it.
		return addresslist == null ? 0 : addresslist.size();
	}

	public Object getItem(int position) {
		return addresslist.get(position);
	}

	public long getItemId(int position) {
		return addresslist.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Only a fresh row is inflated; a recycled row keeps the system layout, and only its
			// two texts are replaced.
			view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Address address = addresslist.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(address.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(address.getPhone());
		return view;
	}
}
