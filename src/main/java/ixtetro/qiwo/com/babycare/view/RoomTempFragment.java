/*
 * Lists the shared room-temperature readings in Activity_Status.list_temp through a
 * BabyIndexAdapter, and shows a no-data panel when that list is empty. init() connects the
 * adapter, can pre-select a row passed to the constructor, and then calls refresh(). refresh()
 * gives the adapter the shared list and posts 0 or 1 to handler2 to hide or show the no-data view.
 * The handler passed to the adapter removes a row on message 57 and shows a toast on 56.
 * notifyDataSetChanged() lets callers redraw the rows without resetting the data.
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
public class RoomTempFragment extends Fragment { 

    private BabyIndexAdapter mAdapter;
    private ListView mListView;
    private RelativeLayout no_data;
    /**
     * -1 means no pre-selection; any other value is scrolled to and marked as selected in init().
     */
    int pointIndex=-1;
    ArrayList<HashMap<String, String>> datas;
    int deleteItem;
    View view=null;

    public RoomTempFragment() {

    }
    public RoomTempFragment(int pointIndex) {
        this.pointIndex=pointIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view=inflater.inflate(R.layout.activity_list, null);
        init(view);
        return view;
    }

    /**
     * Does nothing until init() has created the adapter; afterwards it redraws the rows from the
     * adapter's current data.
     */
    public void notifyDataSetChanged(){
        if(mAdapter!=null){
            System.out.println("----------------mAdapter.notifyDataSetChanged();");
            mAdapter.notifyDataSetChanged();
        }
    }

    private void init(View view) {
        no_data=(RelativeLayout)view.findViewById(R.id.no_data);
        mListView = (ListView) view.findViewById(R.id.listView);
        // The handler field is already initialised by construction when it is passed to the
        // adapter here.
        mAdapter = new BabyIndexAdapter(getActivity(), 6,handler);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        if(pointIndex!=-1){
            mListView.setSelection(pointIndex);
            mAdapter.setSelection(pointIndex);
        }
        refresh();
    }

    public BabyIndexAdapter getmAdapter() {
        return mAdapter;
    }

    public void setmAdapter(BabyIndexAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public static int deviceWidth = 0;

    public void refresh() {
        // view is assigned only in onCreateView, so calls made earlier, or while the shared list
        // has not been loaded, do nothing.
        if(view==null||Activity_Status.list_temp==null){
            return;
        }

        if (Activity_Status.list_temp.size() > 0) {
            mAdapter.setData(Activity_Status.list_temp);
            // The no-data panel is updated when handler2 processes the message, after refresh()
            // has returned.
            handler2.sendEmptyMessage(0);
        } else {
            handler2.sendEmptyMessage(1);
        }
    }


    /**
     * 57 removes index arg1 through the adapter, which holds list_temp itself; 56 reports a failed
     * delete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 57:
                    System.out.println("***********\u027e\ufffd\ufffd\ufffd\ufffd"+msg.arg1);
                    // arg1 is the index of the row to remove.
                    mAdapter.remove(msg.arg1);
                    break;
                case 56:
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.delete_no_succed), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    no_data.setVisibility(View.GONE);
                    break;
                case 1:
                    no_data.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


    /**
     * Converts dp to pixels using the display density; for example, 10 dp at density 3.0 gives 30
     * px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns the display width in pixels and needs an attached activity.
     */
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

}
