package ixtetro.qiwo.com.babycare.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.BabyIndexAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Status;
import ixtetro.qiwo.com.babycare.ixtetro.R;

/**
 * Shows the weight entries held in Activity_Status.list_weight as a list. The adapter is built
 * with type 4 (kg), and this fragment's delete handler is passed to it.
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class WeightFragment extends Fragment {

	private ListView mListView;
	private BabyIndexAdapter mAdapter;
	private RelativeLayout no_data;
	View view = null;

	public WeightFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, layout params on the XML root are not applied.
		view = inflater.inflate(R.layout.activity_list, null);
		init(view);
		return view;
	}

	private void init(View view) {
		no_data = (RelativeLayout) view.findViewById(R.id.no_data);
		mListView = (ListView) view.findViewById(R.id.listView);
		// handler is a field initializer, so it already exists when init runs.
		mAdapter = new BabyIndexAdapter(getActivity(), 4, handler);
		mListView.setAdapter(mAdapter);
		refresh();
	}

	/**
	 * Does nothing until onCreateView has run and the shared list exists. An empty list shows the
	 * no_data panel, and a non-empty one hides it.
	 */
	public void refresh() {
		if (view != null && Activity_Status.list_weight != null) {
			if (Activity_Status.list_weight.size() > 0) {
				mAdapter.setData(Activity_Status.list_weight);
				// Visibility goes through handler2, so it changes on that handler's thread after
				// refresh returns, not inside this call.
				handler2.sendEmptyMessage(0);
			} else {
				handler2.sendEmptyMessage(1);
			}
		}
	}

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Runs after a non-empty refresh. A row deletion never posts this, so it only
				// hides the panel.
				no_data.setVisibility(View.GONE);
				break;
			case 1:
				no_data.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 56 means a delete failed.
			case 56:
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.delete_no_succed), Toast.LENGTH_SHORT).show();
				break;
			// 57 means a delete succeeded; arg1 is the row index. The adapter holds list_weight
			// itself, so one removal takes the row out of both.
			case 57:
				mAdapter.remove(msg.arg1);
				// The shared list is checked after removal, so deleting the last row shows
				// no_data.
				if (Activity_Status.list_weight.size() == 0) {
					no_data.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
}
