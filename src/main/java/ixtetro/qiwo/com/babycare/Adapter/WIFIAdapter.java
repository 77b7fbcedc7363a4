/*
 * Shows Wi-Fi scan results in the two-line system row: the SSID on top, and below it one of two
 * labels chosen from the capabilities string. A row's id is its position, and recycled rows only
 * have their texts replaced.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of scanned Wi-Fi networks: the SSID, and below it whether the network needs a password.
 */
public class WIFIAdapter extends BaseAdapter {

	private Context context;
	private List<ScanResult> list;

	public WIFIAdapter(Context context, List<ScanResult> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is ever requested.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// ScanResult has no id of its own, so a row's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ScanResult result = list.get(position);
		TextView name = (TextView) view.findViewById(android.R.id.text1);
		TextView security = (TextView) view.findViewById(android.R.id.text2);
		name.setText(result.SSID);
		// A null capabilities string is read as empty, so that network gets the open label. For
		// example, "[WPA2-PSK-CCMP][ESS]" contains "WPA" and gets the first label, while "[ESS]"
		// gets the second.
		String caps = result.capabilities == null ? "" : result.capabilities;
		// Open networks list no WEP/WPA/PSK/EAP capability.
		boolean secured = caps.contains("WEP") || caps.contains("WPA") || caps.contains("PSK") || caps.contains("EAP");
		security.setText(secured ? "加密" : "开放");
		return view;
	}
}
