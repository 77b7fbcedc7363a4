/*
 * Shows a read-only list of reminders, where each entry is a map read through its "title" and
 * "my_date" keys. The first row is styled as the current reminder and the rest are grayed. Views
 * are cached in a ViewHolder stored as the row's tag.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class Home_Remind_Adapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> list;
	Context context;
	private String DATE = "my_date";

	public Home_Remind_Adapter(Context context) {
		this.context = context;
		list = new ArrayList<HashMap<String, String>>();
	}

	// A null or empty list is ignored, so the items already shown stay on screen; otherwise the
	// contents are replaced in full and the list is refreshed.
	public void addItems(ArrayList<HashMap<String, String>> data2) {
		if (data2 != null && data2.size() > 0) {
			list.clear();
			for (int i = 0; i < data2.size(); i++) {
				list.add(data2.get(i));
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	// Together with isEnabled returning false for every position, this makes the rows unselectable
	// and unclickable.
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		ViewHolder holder;
		// On first use the child views are looked up once and kept in the tag, and recycled rows
		// read them back instead of searching again.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.home_remind_item, null);
			holder.textView_time = (TextView) arg1
					.findViewById(R.id.textView_time);
			holder.textView_remind = (TextView) arg1
					.findViewById(R.id.textView_remind);
			holder.text_remind = (TextView) arg1
					.findViewById(R.id.textView_fist);

			holder.imageView_remind = (ImageView) arg1
					.findViewById(R.id.imageView_remind);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		// Position 0 shows the textView_fist label, the pink icon and pink text; other rows hide
		// the label and turn gray. Both branches set every property because a recycled row keeps
		// the styling of the row it last showed.
		if (arg0 == 0) {
			holder.text_remind.setVisibility(View.VISIBLE);
			holder.imageView_remind.setBackground(context.getResources()
					.getDrawable(R.drawable.icon_home_remind));

			holder.textView_remind.setTextColor(context.getResources().getColor(R.color.pink_background));
			holder.textView_time.setTextColor(context.getResources().getColor(R.color.pink_background));
		} else {
			holder.text_remind.setVisibility(View.GONE);
			holder.imageView_remind.setBackground(context.getResources()
					.getDrawable(R.drawable.icon_home_yuan_reind));
			holder.textView_remind.setTextColor(context.getResources().getColor(R.color.gray));
			holder.textView_time.setTextColor(context.getResources().getColor(R.color.gray));
		}
		// The title and date values are inserted into the text_remind6 and text_remind12 format
		// strings.
		if (list.size() > 0) {
				holder.textView_remind
						.setText(String.format(context
								.getString(R.string.text_remind6), list
								.get(arg0).get("title")));	
			holder.textView_time.setText(String.format(
					context.getString(R.string.text_remind12), list.get(arg0)
							.get(DATE)));

		}
		return arg1;
	}

	class ViewHolder {
		ImageView imageView_remind;
		TextView textView_time;
		TextView textView_remind;
		TextView text_remind;
	}
}
