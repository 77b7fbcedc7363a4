/*
 * Draws a line chart of Activity_Status.list_body, leaving out entries whose value is 3100. The y
 * range is fixed at 35.5 to 42, and the max and min items come from DefaultValueManage for this
 * entity id. refresh is called from onCreateView and may be called again later. It returns early
 * until the view exists, and while the list is null or empty. Clicking a point sends what 12 with
 * the point index to the handler given to the constructor, if there is one.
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
import ixtetro.qiwo.com.babycare.common.DefaultValueManage;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.holograph.Line;
import ixtetro.qiwo.com.babycare.holograph.LineGraph;
import ixtetro.qiwo.com.babycare.holograph.LinePoint;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
@TargetApi(11)
public class BodyChartFragment extends Fragment {
	View v;
	float no1, no2, no3, no4, no5, no6, no7;
	LineGraph li;
	LinearLayout layout;
	String myUid;
	boolean fist=true;
	Handler handler;
    public BodyChartFragment(Handler _handler){
    	handler=_handler;
    }

    public BodyChartFragment() {
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_linegraph, container,
				false);
		li = (LineGraph) v.findViewById(R.id.linegraph);
		// myUid holds the entity id as a string and must be set before refresh, because the limits
		// below are read with it.
		myUid = String.valueOf(DeviceMessage.getInstance().getEntity_Id(
				getActivity()));
		refresh();
		return v;
	}

	public void refresh() {
		// An empty list returns here, so setStatus(2) below is not reached and the graph keeps its
		// earlier state.
		if (v == null || Activity_Status.list_body == null|| Activity_Status.list_body.size() <= 0)
			return;
		fist=false;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < Activity_Status.list_body.size(); i++) {
			// Both "3100" and "3100.0" parse equal to 3100 and are skipped. A value that is not
			// numeric throws NumberFormatException.
			if (Float.valueOf(Activity_Status.list_body.get(i).get("value")) != 3100) {
				list.add(Activity_Status.list_body.get(i));
			}
		}
		if (list.size() > 0) {

			ArrayList<String> strings = new ArrayList<String>();
			int lenght = list.size();
			for (int i = lenght-1; i >= 0; i--) {
				String date = list.get(i).get("date");
				strings.add(date.substring(date.length() - 2, date.length()));
			}
			// The cast truncates each limit, so 37.8 becomes 37.
			li.setMaxItem((int) DefaultValueManage.getBodyUpFloatValue(
					getActivity(), myUid));
			li.setMinItem((int) DefaultValueManage.getBodyDownFloatValue(
					getActivity(), myUid));
			li.setStrings(strings);
			li.setStatus(2);
			li.addLine(getLinePoint(list));
			li.setRangeY(35.5f, 42f);
			li.setLineToFill(0);
			li.setPivotX(lenght);
			li.setPivotY(120);
			li.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
			li.dispatchDisplayHint(View.GONE);
			li.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
				public void onClick(int lineIndex, int pointIndex) {
					Message message=new Message();
					message.what=12;
					message.arg1=pointIndex;
					if(handler!=null)
						handler.sendMessage(message);
				}
			});

		} else {
			// When every entry was filtered out, only the status is set and no line is added.
			li.setStatus(2);
		}

	}

	/**
	 * Uses x = (size - 1) - i, so with 4 entries the first sits at x 3 and the last at x 0, with
	 * points added in increasing x. Y is the "value" string parsed as a float.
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
