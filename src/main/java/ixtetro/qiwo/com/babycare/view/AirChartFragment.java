/*
 * Draws a line chart of Activity_Status.list_air, skipping entries whose value is 255, with one x
 * label per point taken from the last two characters of its date. refresh runs when the view is
 * created and can run again later, but does nothing until onCreateView has set v. Clicking a point
 * sends message what 15 with the point index to the constructor's handler. With the no-argument
 * constructor that handler is null, so clicks send nothing.
 */
package ixtetro.qiwo.com.babycare.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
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
import java.util.HashMap;

@SuppressLint("ValidFragment")
@TargetApi(11)
public class AirChartFragment extends Fragment {
	View v;
	float no1, no2, no3, no4, no5, no6, no7;
	LineGraph li;
	LinearLayout layout;
	Handler handler;

	public AirChartFragment(Handler _handler) {
		handler = _handler;
	}

	public AirChartFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater
				.inflate(R.layout.fragment_linegraph, container, false);
		li = (LineGraph) v.findViewById(R.id.linegraph);
		refresh();
		return v;
	}

	public void refresh() {
		if (v == null || Activity_Status.list_air == null)
			return;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < Activity_Status.list_air.size(); i++) {
			// A value that is not a whole number, such as "36.7", throws NumberFormatException
			// here.
			if (Integer.valueOf(Activity_Status.list_air.get(i).get("value")) != 255) {
				list.add(Activity_Status.list_air.get(i));
			}
		}
		if (list.size() > 0) {
			ArrayList<String> strings = new ArrayList<String>();
			int lenght = list.size();
			// Walks the filtered list from its end, so labels match the point order built in
			// getLinePoint. With 3 entries, the labels come from entries 2, 1 and 0.
			for (int i = lenght-1; i >= 0; i--) {
				String date = list.get(i).get("date");
				strings.add(date.substring(date.length() - 2, date.length()));
			}
			li.setMaxItem(2);
			li.setMinItem(0);

			li.setStrings(strings);
			li.setStatus(5);

			li.addLine(getLinePoint(list));
			li.setRangeY(0.5f, 4);
			li.setLineToFill(0);
			li.setPivotX(lenght);
			li.setPivotY(120);
			li.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
			li.dispatchDisplayHint(View.GONE);
			li.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
				@Override
				public void onClick(int lineIndex, int pointIndex) {
					Message message = new Message();
					message.what = 15;
					message.arg1 = pointIndex;
					if(handler!=null)
						handler.sendMessage(message);
				}
			});

		} else {
			// When every entry was filtered out, only the status is set and no line is added.
			li.setStatus(5);
		}

	}

	/**
	 * Maps entry i to x = (size - 1) - i and adds points in increasing x. With 3 entries, the last
	 * one (i = 2) sits at x 0 and the first at x 2. Y is the "value" string parsed as a float.
	 */
	public Line getLinePoint(
			ArrayList<HashMap<String, String>> list) {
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
