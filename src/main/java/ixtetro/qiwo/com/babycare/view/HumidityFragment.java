/*
 * Lists the shared humidity readings in Activity_Status.list_humidity through a BabyIndexAdapter,
 * and shows a no-data panel when that list is empty. init() connects the adapter and can
 * pre-select a row passed to the constructor, then calls refresh(). refresh() hands the shared
 * list to the adapter and posts 0 or 1 to handler2, which hides or shows the no-data view. The
 * handler given to the adapter removes a row on message 57 and shows a failure toast on message
 * 56.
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
public class HumidityFragment extends Fragment { 

    private BabyIndexAdapter mAdapter;
    private ListView mListView;
    private RelativeLayout no_data;
    /**
     * -1 means no row is pre-selected; any other value is scrolled to and highlighted in init().
     */
    int pointIndex=-1;
    ArrayList<HashMap<String, String>> datas;
    int deleteItem;
    View view=null;

    public HumidityFragment() {

    }
    public HumidityFragment(int pointIndex) {
        this.pointIndex=pointIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the root layout's parameters are not resolved against a container.
        this.view=inflater.inflate(R.layout.activity_list, null);
        init(view);
        return view;
    }

    private void init(View view) {
        no_data=(RelativeLayout)view.findViewById(R.id.no_data);
        mListView = (ListView) view.findViewById(R.id.listView);
        // The handler field is initialised during construction, so it is already non-null when it
        // is passed here.
        mAdapter = new BabyIndexAdapter(getActivity(),7,handler);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        // The selection is applied before refresh() gives the adapter its data.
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
        // view is set only in onCreateView, so this returns early until the view exists or while
        // the shared list has not been loaded.
        if(view==null||Activity_Status.list_humidity==null){
            return;
        }

        if (Activity_Status.list_humidity.size() > 0) {
            mAdapter.setData(Activity_Status.list_humidity);
            // The visibility change runs when handler2 processes the message, not inside
            // refresh().
            handler2.sendEmptyMessage(0);
        } else {
            handler2.sendEmptyMessage(1);
        }
    }


    /**
     * Message 57 removes arg1 through the adapter, which holds the shared list itself; message 56
     * shows a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 57:
                    System.out.println("***********\u027e\ufffd\ufffd\ufffd\ufffd"+msg.arg1);
                    // arg1 is used directly as the row index to remove.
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
     * Converts density-independent pixels to pixels using the display density; for example, 10 dp
     * at density 2.0 gives 20 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns the display width in pixels; it requires an attached activity.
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
