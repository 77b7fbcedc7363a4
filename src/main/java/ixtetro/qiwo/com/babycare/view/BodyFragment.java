/*
 * Shows the shared body record list, Activity_Status.list_body, in a ListView through a
 * BabyIndexAdapter, with a no-data panel when the list is empty. onCreateView inflates the layout
 * and runs init, which builds the adapter, applies any preselected row and then calls refresh.
 * refresh can be called again later to reload once the view exists. Two handlers built with the
 * fragment share the work: handler2 sets the panel's visibility, while handler goes to the adapter
 * and acts on what codes 56 and 57.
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

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class BodyFragment extends Fragment {

	private ListView mListView;

	private BabyIndexAdapter mAdapter;
	// Row to scroll to and highlight when the list is first built; -1 means none, which is what
	// the no-argument constructor leaves.
	int pointIndex = -1;
	public BodyFragment() {
	}

	public BodyFragment(int pointIndex2) {
		this.pointIndex=pointIndex2;
	}
	ArrayList<HashMap<String, String>> datas;
	private RelativeLayout no_data;
	public static int deviceWidth=0;
	int deleteItem;
	View view=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_list, null);
		init(view);
		return view;
	}
	public void notifyDataSetChanged(){
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

	private void init(View view) {
		no_data = (RelativeLayout) view.findViewById(R.id.no_data);
		mListView = (ListView) view.findViewById(R.id.listView);
		// handler is a field initialiser further down, and those run before any lifecycle call, so
		// the adapter never gets null here.
		mAdapter = new BabyIndexAdapter(getActivity(),2,handler);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
			}
		});
		if(pointIndex!=-1){
			mListView.setSelection(pointIndex);
			mAdapter.setSelection(pointIndex);
		}
		refresh();
	}
	
	public void refresh(){
		// Nothing happens before onCreateView has assigned view or while the shared list is null,
		// so the panel keeps its last state; an empty list shows it.
		if(view!=null&&Activity_Status.list_body!=null){
			 if(Activity_Status.list_body.size()>0){
					mAdapter.setData(Activity_Status.list_body);
					// The visibility change is posted, so it runs on the handler's looper after
					// this call returns rather than inside it.
					handler2.sendEmptyMessage(0);
				}else{
					handler2.sendEmptyMessage(1);
				}
		}
	}

	// Converts dp to pixels with the screen density and truncates; at density 2, 16 dp gives 32
	// px.
	private int dp2px(int i) {
		return (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,
				getResources().getDisplayMetrics());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	//获取当前适配器列表内容
	public BabyIndexAdapter getmAdapter() {
		return mAdapter;
	}
	//传递数据
	public void setmAdapter(BabyIndexAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	Handler handler2 = new Handler(){
		@Override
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
		// Case 56 shows the delete-failed toast, case 57 removes adapter row msg.arg1, and any
		// other code is ignored.
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 56:
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.delete_no_succed), Toast.LENGTH_SHORT).show();
						break;
				case 57:
		
					System.out.println("***********\u027e\ufffd\ufffd\ufffd\ufffd"+msg.arg1);
					// The adapter holds the shared list itself, so one removal takes the row out of
					// both.
					mAdapter.remove(msg.arg1);
					break;
				default:
					break;
				}
			};
		};
}
