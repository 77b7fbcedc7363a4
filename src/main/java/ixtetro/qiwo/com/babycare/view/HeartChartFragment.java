/*
 * Plots the shared heart-rate records, Activity_Status.list_heart, as one line on a LineGraph and
 * reports point taps to a caller's handler. onCreateView inflates the graph, reads this device's
 * entity id and calls refresh. refresh drops rows whose value is 65535, takes its y limits from
 * DefaultValueManage for that id, builds the labels and the line, and sets the tap listener.
 * Labels and points share one reversed order, so the last kept row sits at x 0.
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
import android.widget.TextView;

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
public class HeartChartFragment extends Fragment {
	Handler handler;

	/**
	 * Every point tap posts to this handler. Without one, as after a restore, taps are not posted.
	 */
	public HeartChartFragment(Handler handler) {
		this.handler=handler;
	}

	public HeartChartFragment() {
	}

	View v;
	LineGraph li;
	float no1,no2,no3,no4,no5,no6,no7;
	LinearLayout layout;
	private TextView text_up;
	private TextView text_down;
	String myUid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_linegraph, container, false);
		li = (LineGraph) v.findViewById(R.id.linegraph);
		// Read once here because refresh needs it to look up the upper and lower values stored for
		// this device.
		myUid = String.valueOf(DeviceMessage.getInstance().getEntity_Id(getActivity()));
		refresh();
		return v;
	}

	public void refresh(){
		if(v!=null&&Activity_Status.list_heart!=null){
			ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
			for (int i = 0; i < Activity_Status.list_heart.size(); i++) {
				// Integer.valueOf throws on a value that is not a whole number; rows equal to
				// 65535 are left out of both labels and points.
				if(Integer.valueOf(Activity_Status.list_heart.get(i).get("value"))!=65535)
					list.add(Activity_Status.list_heart.get(i));
			}
			if(list.size()>0){
				ArrayList<String> strings=new ArrayList<String>();
				int lenght=list.size();
				for (int i = list.size()-1; i >=0; i--) {
					String str=list.get(i).get("date");
					// Each label is the last two characters of the row's date, so a date shorter
					// than two characters throws; labels are added from the last row back,
					// matching the x order of getLinePoint.
					strings.add(str.substring(str.length()-2, str.length()));
				}
				li.setMaxItem(DefaultValueManage.getHeartUpValue(getActivity(),myUid));
				li.setMinItem(DefaultValueManage.getHeartDownValue(getActivity(),myUid));
				li.setStrings(strings);
				li.setStatus(1);
				li.addLine(getLinePoint(list));
				li.setRangeY(90, 160);
				li.setLineToFill(0);
				// lenght counts only the kept rows, so the pivot and display hint follow the
				// filtered series.
				li.setPivotX(lenght);
				li.setPivotY(120);
				li.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
				li.dispatchDisplayHint(lenght);
				li.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
					
					@Override
					public void onClick(int lineIndex, int pointIndex) {
						Message message=new Message();
						// Code 11 tells the receiver the tap came from this heart chart; arg1 is
						// the point index the graph reports.
						message.what=11;
						message.arg1=pointIndex;
						if(handler!=null)
							handler.sendMessage(message);
					}
				});
			}else{
				// With no usable rows only the status is set, so no line is added and no listener
				// is attached.
				li.setStatus(1);
			}
		}
	}
	/**
	 * x is (size - 1) - i, so for three rows i=2 gives x 0, i=1 gives x 1 and i=0 gives x 2; y is
	 * the row's value parsed as a float.
	 */
	public Line getLinePoint(ArrayList<HashMap<String, String>> list){
		Line l = new Line();
		for (int i = list.size()-1; i >=0; i--) {
			LinePoint p = new LinePoint();
			p.setX(-(i-(list.size()-1)));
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

	public void setHeightUp(int heightUp) {
	}
	float topHeight = 0;
	float oneHeight = 0;
	/**
	 * Needs onCreateView to have run, since it reads v; it only prints the measured size and a
	 * value from no1, oneHeight and topHeight, and stores nothing.
	 */
	public void setHeightDown(int heightDown) {
		int height = v.getMeasuredHeight();//获取界面的高度
		int width = v.getMeasuredWidth();//获取界面的宽度
		System.out.println("height"+height);
		System.out.println("width"+width);
		System.out.println("setHeightDown:"+no1);
		int asd = (int) (no1/30*oneHeight+topHeight);
		System.out.println("asd:"+asd+"\ntopHeight:"+topHeight);
	}
}
