/*
 * Plots the shared room-temperature readings in Activity_Status.list_temp as one line in a
 * LineGraph, after dropping readings whose value is 65535. The last two characters of each "date"
 * become the x labels, and the stored upper and lower temperature limits for the current entity id
 * are passed to the graph, with the y range set to 4 to 32. onCreateView assigns the view, the
 * graph and myUid before it calls refresh(). Tapping a point sends message what=16, with the point
 * index in arg1, to the handler given to the constructor, if there is one.
 */
package ixtetro.qiwo.com.babycare.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Status;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.DefaultValueManage;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.holograph.Line;
import ixtetro.qiwo.com.babycare.holograph.LineGraph;
import ixtetro.qiwo.com.babycare.holograph.LinePoint;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RoomTempChartFragment extends Fragment{

    Handler handler;
    View rootView;
    LineGraph lineGraph;
    LinearLayout layout;
    String myUid;
    float no1, no2, no3, no4, no5, no6, no7;

    /**
     * Without this handler (the no-argument constructor), point taps are not forwarded.
     */
    public RoomTempChartFragment(Handler handler) {
        this.handler = handler;
    }

    public RoomTempChartFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_linegraph, container, false);
        lineGraph = (LineGraph) rootView.findViewById(R.id.linegraph);


        // The entity id selects which stored temperature limits refresh() passes to the graph.
        myUid = String
                .valueOf(DeviceMessage.getInstance().getEntity_Id(getActivity()));

        // refresh() relies on rootView, lineGraph and myUid, which are all assigned above.
        refresh();
        return rootView;



    }

    public void refresh() {
        // Returns early before the view is created or while the shared temperature list has not
        // been loaded.
        if(rootView==null||Activity_Status.list_temp==null){
            return;
        }
       System.out.println("******************ROOM***************************");
        ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
        for(int j=0;j<Activity_Status.list_temp.size();j++){
            // 65535 readings are left out; a value that is not an integer makes Integer.valueOf
            // throw NumberFormatException.
            if(Integer.valueOf(Activity_Status.list_temp.get(j).get("value"))!=65535){
                list.add(Activity_Status.list_temp.get(j));
            }
        }
        if (list.size() > 0) {
            ArrayList<String> strings = new ArrayList<String>();
            int lenght = list.size();

            // Labels run from the last filtered entry to the first, matching the x order produced
            // by getLinePoint().
            for (int i = lenght - 1; i >= 0; i--) {
                String date = list.get(i).get("date");
                strings.add(date.substring(date.length() - 2, date.length()));
            }

            lineGraph.setMaxItem(DefaultValueManage.getTempUpValue(getActivity(), myUid));
            lineGraph.setMinItem(DefaultValueManage.getTempDownValue(getActivity(), myUid));
            lineGraph.setStrings(strings);
            lineGraph.setStatus(6);
            lineGraph.addLine(getLinePoint(list));
            lineGraph.setRangeY(4, 32);
            lineGraph.setLineToFill(0);
            // The x pivot equals the number of plotted points.
            lineGraph.setPivotX(lenght);
            lineGraph.setPivotY(120f);
            lineGraph.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
            lineGraph.dispatchDisplayHint(View.GONE);

            // Each tap sends the point index as arg1 with what=16.
            lineGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
                @Override
                public void onClick(int lineIndex, int pointIndex) {
                    Message message = new Message();
                    message.what = 16;
                    message.arg1 = pointIndex;
                    if(handler!=null)
                        handler.sendMessage(message);
                }
            });
        } else {
            // With no valid readings, only the status is set; anything drawn by an earlier refresh
            // is not cleared here.
            lineGraph.setStatus(6);
        }


    }

    /**
     * Iterates from the last entry down to the first and sets x = (size-1) - i; with 3 entries,
     * i=2 gives x 0 and i=0 gives x 2. Each y value comes from Float.valueOf of the entry's
     * "value".
     */
    public Line getLinePoint(ArrayList<HashMap<String, String>> list) {

        Line l = new Line();
        for (int i = list.size() - 1; i >= 0; i--) {
            LinePoint p = new LinePoint();
            p.setX(-(i - (list.size() - 1)));
            p.setY(Float.valueOf(list.get(i).get("value")));
            l.addPoint(p);
        }
        l.setShowingPoints(true);
        l.setColor(Color.parseColor("#76D4F7"));
        return l;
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
