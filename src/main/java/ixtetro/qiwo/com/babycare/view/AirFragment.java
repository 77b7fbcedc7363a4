/*
 * Shows Activity_Status.list_air in a list through BabyIndexAdapter, and shows or hides a "no
 * data" layout depending on whether the list has entries. onCreateView inflates and wires the
 * view, and refresh can be called again later but does nothing before that. A point index given to
 * the constructor selects and highlights that row on creation. The adapter receives the handler
 * field: message what 57 removes the row at arg1, and what 56 shows the delete_no_succed toast.
 */
package ixtetro.qiwo.com.babycare.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.BabyIndexAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Status;
import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class AirFragment extends Fragment {
	ArrayList<HashMap<String, String>> datas;
	private ListView mListView;
	public static int deviceWidth;
	private BabyIndexAdapter mAdapter;
	private RelativeLayout no_data;
	int deleteItem;
	/**
	 * -1 means no row is to be selected.
	 */
	int pointIndex = -1;

	public AirFragment() {

	}

	public AirFragment(int _pointIndex) {
		pointIndex = _pointIndex;
	}

	View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout params of the XML root are not applied.
		view = inflater.inflate(R.layout.activity_list, null);
		init(view);
		return view;
	}

	private void init(View view) {
		no_data = (RelativeLayout) view.findViewById(R.id.no_data);
		mListView = (ListView) view.findViewById(R.id.listView);
		// The handler field is initialised along with the other fields at construction, so it is
		// already non-null when passed here.
		mAdapter = new BabyIndexAdapter(getActivity(), 5, handler);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		if (pointIndex != -1) {
			mListView.setSelection(pointIndex);
			mAdapter.setSelection(pointIndex);
		}
		refresh();
	}

	/**
	 * The visibility changes are posted to the queue of the thread that created the fragment, so
	 * they take effect after refresh returns. Message 0 hides no_data and message 1 shows it.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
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
			case 57:
				System.out.println("***********\u027e\ufffd\ufffd\ufffd\ufffd" + msg.arg1);
				// what 57 is a confirmed delete. The adapter holds the shared list itself, so one
				// removal takes the row at arg1 out of both.
				mAdapter.remove(msg.arg1);

				break;
			case 56:
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.delete_no_succed), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Converts dp to pixels with the display density and truncates the result. For example, 10 dp
	 * at density 2.0 gives 20.
	 */
	private int dp2px(int dp) {
		int px2dp = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());

		return px2dp;

	}

	public void refresh() {
		if (view == null || Activity_Status.list_air == null)
			return;
		if (Activity_Status.list_air.size() > 0) {
			// An empty list leaves the adapter's earlier data in place and only shows the no-data
			// layout.
			mAdapter.setData(Activity_Status.list_air);
			handler2.sendEmptyMessage(0);
		} else
			handler2.sendEmptyMessage(1);
	}

	private int getDeviceWidth() {
		return getActivity().getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public BabyIndexAdapter getmAdapter() {
		return mAdapter;
	}

	/**
	 * Replaces only the field; the ListView keeps the adapter that init set on it.
	 */
	public void setmAdapter(BabyIndexAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
}
