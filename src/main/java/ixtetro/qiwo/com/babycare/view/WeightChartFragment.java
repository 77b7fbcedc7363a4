/*
 * Draws the static weight list held by Activity_Status as one line in a LineGraph and reports taps
 * on its points to the handler passed in. onCreateView inflates the chart and calls refresh, which
 * the host can call again after the list changes. refresh does nothing until the view exists.
 * Entries are labelled and plotted in reverse list order, and getLinePoint builds the points to
 * match the labels.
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

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Status;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.holograph.Line;
import ixtetro.qiwo.com.babycare.holograph.LineGraph;
import ixtetro.qiwo.com.babycare.holograph.LinePoint;

import java.util.ArrayList;

/**
 * Line chart of weight entries from Activity_Status.list_weight, on the kg scale (4 to 18) of
 * LineGraph status 4. A tapped point is sent to the handler as what=14 (WEIGHT_CLICK).
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WeightChartFragment extends Fragment {
	Handler handler;

	public WeightChartFragment(Handler handler) {
		this.handler = handler;
	}

	/**
	 * With the no-argument constructor the handler stays null, and point taps are then ignored.
	 */
	public WeightChartFragment() {
	}

	View v;
	LineGraph li;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_linegraph, container, false);
		li = (LineGraph) v.findViewById(R.id.linegraph);
		refresh();
		return v;
	}

	public void refresh() {
		// Nothing happens before onCreateView has run or while the list is null. An empty list
		// only sets the chart status.
		if (v != null && Activity_Status.list_weight != null) {
			if (Activity_Status.list_weight.size() > 0) {
				ArrayList<String> strings = new ArrayList<String>();
				int lenght = Activity_Status.list_weight.size();
				// Labels are the day of each "date", oldest (end of the list) first.
				for (int i = lenght - 1; i >= 0; i--) {
					String str = Activity_Status.list_weight.get(i).get("date");
					// Each "date" needs at least two characters. A date ending in "07" is labelled
					// "07".
					strings.add(str.substring(str.length() - 2, str.length()));
				}
				// Weight has no alert thresholds; fixed bounds as in the height chart.
				li.setMaxItem(30);
				li.setMinItem(0);
				li.setStrings(strings);
				li.setStatus(LineGraph.WEIGHT);
				// The old line goes first, so a refresh redraws rather than stacks.
				li.removeAllLines();
				li.addLine(getLinePoint());
				li.setRangeY(4, 18);
				li.setLineToFill(0);
				// getActivity() is used here, so refresh must only be called while the fragment is
				// attached.
				li.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
				li.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
					@Override
					public void onClick(int lineIndex, int pointIndex) {
						Message message = new Message();
						message.what = Activity_Status.WEIGHT_CLICK;
						// Counted in the reversed line: 0 is the last entry of list_weight.
						message.arg1 = pointIndex;
						if(handler!=null)
							handler.sendMessage(message);
					}
				});
			} else {
				li.setStatus(LineGraph.WEIGHT);
			}
		}
	}

	public Line getLinePoint() {
		Line l = new Line();
		int size = Activity_Status.list_weight.size();
		for (int i = size - 1; i >= 0; i--) {
			LinePoint p = new LinePoint();
			// x = (size-1) - i, so the oldest entry sits at the left.
			p.setX(size - 1 - i);
			// Each "value" must parse as a float, or Float.valueOf throws. Example: with three
			// entries, list index 2 becomes x 0 and index 0 becomes x 2.
			p.setY(Float.valueOf(Activity_Status.list_weight.get(i).get("value")));
			l.addPoint(p);
		}
		l.setShowingPoints(true);
		l.setColor(Color.parseColor("#76D4F7"));
		return l;
	}
}
