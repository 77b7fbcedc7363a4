/*
 * Plots the shared height records, Activity_Status.list_height, as one line on a LineGraph and
 * reports point taps to a caller's handler. onCreateView inflates the graph and calls refresh,
 * which reads the list only after the view exists. Unlike the heart chart it keeps every row and
 * uses fixed limits and a fixed display hint. getLinePoint reads the same shared list again, so
 * both must see it unchanged within one refresh.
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
import ixtetro.qiwo.com.babycare.holograph.Line;
import ixtetro.qiwo.com.babycare.holograph.LineGraph;
import ixtetro.qiwo.com.babycare.holograph.LinePoint;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HeightChartFragment extends Fragment {
	Handler handler;

	public HeightChartFragment(Handler handler) {
		this.handler=handler;
	}

	public HeightChartFragment() {
	}

	View v;
	LineGraph li;
	float no1,no2,no3,no4,no5,no6,no7;
	LinearLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_linegraph, container, false);
		li = (LineGraph) v.findViewById(R.id.linegraph);
		refresh();
		return v;
	}

	public void refresh(){
		if(v!=null&&Activity_Status.list_height!=null){
			// With an empty list only the status is set, so no line is added and taps are not
			// wired.
			if(Activity_Status.list_height.size()>0){
				ArrayList<String> strings=new ArrayList<String>();
				int lenght=Activity_Status.list_height.size();
				for (int i = lenght-1; i >=0; i--) {
					String str=Activity_Status.list_height.get(i).get("date");
					// The label is the last two characters of each date, added from the last row
					// back so label k lines up with point x k.
					strings.add(str.substring(str.length()-2, str.length()));
				}
				// The limits 120 and 0 and the y range 30 to 100 are fixed and do not depend on
				// the device.
				li.setMaxItem(120);
				li.setMinItem(0);
				li.setStrings(strings);
				li.setStatus(3);
				li.addLine(getLinePoint());
				li.setRangeY(30, 100);
				li.setLineToFill(0);
				li.setPivotX(lenght);
				li.setPivotY(120);
				li.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
				li.dispatchDisplayHint(8);
				li.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
					@Override
					public void onClick(int lineIndex, int pointIndex) {
						Message message=new Message();
						// Code 13 marks taps from this height chart, with the graph's point index
						// in arg1; without a handler nothing is sent.
						message.what=13;
						message.arg1=pointIndex;
						if(handler!=null)
							handler.sendMessage(message);
					}
				});
			}else{
				li.setStatus(3);
			}
		}
	}
	public Line getLinePoint(){
		Line l = new Line();
		for (int i = Activity_Status.list_height.size()-1; i >=0; i--) {
			LinePoint p = new LinePoint();
			// x is (size - 1) - i: with four rows, row 3 lands at x 0 and row 0 at x 3; each value
			// string is parsed as a float, so a non-number throws.
			p.setX(-(i-(Activity_Status.list_height.size()-1)));
			p.setY(Float.valueOf(Activity_Status.list_height.get(i).get("value")));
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
