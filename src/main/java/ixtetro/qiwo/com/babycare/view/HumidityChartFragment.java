/*
 * Plots the shared humidity readings in Activity_Status.list_humidity as one line in a LineGraph,
 * after dropping readings whose value is 65535. The last two characters of each "date" become the
 * x labels, and the stored upper and lower humidity limits for the current entity id are passed to
 * the graph. onCreateView assigns rootView, lineGraph and myUid before it calls refresh(); later
 * calls to refresh() return early until the view exists. Tapping a point sends message what=17,
 * with the point index in arg1, to the handler given to the constructor, if there is one.
 */
package ixtetro.qiwo.com.babycare.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
public class HumidityChartFragment extends Fragment{

    Handler handler;
    View rootView;
    LineGraph lineGraph;
    LinearLayout layout;
    String myUid;
    float no1, no2, no3, no4, no5, no6, no7;

    /**
     * The handler receives point-click messages; with the no-argument constructor it stays null
     * and taps are dropped.
     */
    public HumidityChartFragment(Handler handler) {
        this.handler = handler;
    }

    public HumidityChartFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_linegraph, container, false);
        lineGraph = (LineGraph) rootView.findViewById(R.id.linegraph);


        // The baby's id selects which stored upper and lower humidity limits refresh() draws.
        myUid = String
                .valueOf(DeviceMessage.getInstance().getEntity_Id(getActivity()));

        // refresh() is called last because it dereferences lineGraph and myUid and checks
        // rootView, all of which are set just above.
        refresh();
        return rootView;



    }

    public void refresh() {
        // Nothing is drawn before onCreateView has run or before the shared list has been loaded.
        if(rootView==null||Activity_Status.list_humidity==null){
            return;
        }
        ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
        for(int j=0;j<Activity_Status.list_humidity.size();j++){
            // 65535 readings are skipped; each value must parse as an integer, otherwise
            // Integer.valueOf throws NumberFormatException.
            if(Integer.valueOf(Activity_Status.list_humidity.get(j).get("value"))!=65535){
                list.add(Activity_Status.list_humidity.get(j));
            }
        }
        if (list.size() > 0) {
            ArrayList<String> strings = new ArrayList<String>();
            int lenght = list.size();

            // Labels are built from the last list entry to the first, so dates ending 01, 02, 03
            // give labels "03", "02", "01"; a date shorter than two characters throws
            // StringIndexOutOfBoundsException.
            for (int i = lenght - 1; i >= 0; i--) {
                String date = list.get(i).get("date");
                strings.add(date.substring(date.length() - 2, date.length()));
            }

            lineGraph.setMaxItem(DefaultValueManage.getHumidityUpValue(getActivity(), myUid));
            lineGraph.setMinItem(DefaultValueManage.getHumidityDownValue(getActivity(), myUid));
            lineGraph.setStrings(strings);
            lineGraph.setStatus(7);
            lineGraph.addLine(getLinePoint(list));
            lineGraph.setRangeY(30, 100);
            lineGraph.setLineToFill(0);
            // The x pivot is the number of points plotted after filtering.
            lineGraph.setPivotX(lenght);
            lineGraph.setPivotY(120f);
            lineGraph.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
            lineGraph.dispatchDisplayHint(View.GONE);
            lineGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
                @Override
                public void onClick(int lineIndex, int pointIndex) {
                    Message message = new Message();
                    message.what = 17;
                    message.arg1 = pointIndex;
                    if(handler!=null)
                        handler.sendMessage(message);
                }
            });
        } else {
            // When no valid readings remain, only the status is set; lines, labels and limits from
            // an earlier refresh are not cleared here.
            lineGraph.setStatus(7);
        }
    }

    /**
     * Walks the list backwards and sets x = (size-1) - i, so the last entry is at x 0 and the
     * first is at x size-1; with 4 entries, i=3 gives x 0 and i=0 gives x 3, the same order as the
     * labels built in refresh(). Each y value is the entry's "value" parsed with Float.valueOf.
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
