/*
 * Builds a multi-select list of reminder recipients from the fragment arguments. The selection is
 * kept in a boolean array parallel to items. onCreateView fills both. Row clicks and each row's
 * CheckBox write to the same array, and the OK handler reads it to build the result in list order.
 */
package ixtetro.qiwo.com.babycare.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checklist of the family members a reminder goes to, the fragment form of ReminderDialog.
 * Arguments: "list" = the candidates (maps with num_phone and entity_relation), optional
 * "endNamelist" = the current choice, shown ticked (matched by num_phone). OK hands the ticked
 * maps, in list order, to OnOptsClickListener.onOKClick; with none ticked it asks the user to
 * choose. Cancel calls onCancelClick. Either way the dialog closes.
 */
public class ReminderDialogFragment extends DialogFragment implements View.OnClickListener {

	public interface OnOptsClickListener {
		void onCancelClick(ReminderDialogFragment dialogFragment);

		void onOKClick(ArrayList<HashMap<String, String>> dateList);
	}

	private OnOptsClickListener onOptsClickListener;
	/**
	 * Candidates in argument order; an empty list rather than null once onCreateView has run.
	 */
	private ArrayList<HashMap<String, String>> items;
	/**
	 * checked[i] is the tick state of items.get(i), and the array has the same length as items.
	 */
	private boolean[] checked;

	public void setOnOptsClickListener(OnOptsClickListener onOptsClickListener) {
		this.onOptsClickListener = onOptsClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 as the theme keeps the default dialog theme and only removes the title bar.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_reminder, container, false);
		Bundle args = getArguments();
		// If there are no arguments or no list, items becomes empty, so getCount and the checked
		// array still agree.
		items = args == null ? null : (ArrayList<HashMap<String, String>>) args.getSerializable("list");
		if (items == null) {
			items = new ArrayList<HashMap<String, String>>();
		}
		ArrayList<HashMap<String, String>> chosen = args == null ? null
				: (ArrayList<HashMap<String, String>>) args.getSerializable("endNamelist");
		checked = new boolean[items.size()];
		// A candidate is ticked if any preselected map has the same non-null num_phone. For
		// example, phones A, B, C with chosen [C] give {false, false, true}. Chosen entries that
		// are not among the candidates are ignored, and duplicates only set true again.
		if (chosen != null) {
			for (int i = 0; i < items.size(); i++) {
				for (HashMap<String, String> c : chosen) {
					String phone = c.get("num_phone");
					if (phone != null && phone.equals(items.get(i).get("num_phone"))) {
						checked[i] = true;
					}
				}
			}
		}
		ListView listView = (ListView) view.findViewById(R.id.listView1);
		final MemberAdapter adapter = new MemberAdapter(inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// getView makes the CheckBox unfocusable so that this row click arrives here.
				// notifyDataSetChanged redraws the box to match the flipped flag.
				checked[position] = !checked[position];
				adapter.notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.but_cancel).setOnClickListener(this);
		view.findViewById(R.id.but_ok).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.but_ok) {
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < items.size(); i++) {
				if (checked[i]) {
					result.add(items.get(i));
				}
			}
			// With nothing ticked it returns before dismissing, so the dialog stays open for
			// another try.
			if (result.isEmpty()) {
				Toast.makeText(getActivity(), R.string.chooser_event_remind, Toast.LENGTH_SHORT).show();
				return;
			}
			if (onOptsClickListener != null) {
				onOptsClickListener.onOKClick(result);
			}
		} else if (onOptsClickListener != null) {
			onOptsClickListener.onCancelClick(this);
		}
		// The AllowingStateLoss variant avoids the IllegalStateException that a plain dismiss
		// throws if the activity has already saved its state.
		dismissAllowingStateLoss();
	}

	/** One row per candidate (reminder_item): its relation, "我自己" for the user, or its phone. */
	private class MemberAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		MemberAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reminder_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.textView_name);
			CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox);
			HashMap<String, String> item = items.get(position);
			String relation = item.get("entity_relation");
			String phone = item.get("num_phone");
			// The user name is looked up for every row. A row whose phone contains it shows
			// text_remind14 in place of the relation.
			String user = DeviceMessage.getInstance().getUserName(inflater.getContext());
			if (relation != null && !relation.equals("")) {
				name.setText(phone != null && user != null && phone.contains(user)
						? inflater.getContext().getString(R.string.text_remind14) : relation);
			} else {
				name.setText(phone);
			}
			box.setFocusable(false);
			// The old listener is removed before setChecked. Otherwise a recycled row's listener,
			// still bound to its previous position, would write this state into the wrong slot.
			box.setOnCheckedChangeListener(null);
			box.setChecked(checked[position]);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					// A tap on the box itself updates the flag without a redraw, since the box
					// already shows the new state.
					checked[position] = isChecked;
				}
			});
			return convertView;
		}
	}
}
