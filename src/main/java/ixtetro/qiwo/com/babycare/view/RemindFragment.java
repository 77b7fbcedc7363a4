/*
 * Picks up to three upcoming reminders from a list of maps and writes each one's title and a
 * relative-day label into three pairs of text views. initData() sorts the reminders by "date_time"
 * (seconds), keeps those later than now, and labels the soonest three by comparing local
 * midnights. If none remain, it sends message 1 to the handler. onCreateView must have run init()
 * first, and the constructor that takes a context and a handler must have been used, because
 * initData() dereferences the views, the context and the handler.
 */
package ixtetro.qiwo.com.babycare.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Adapter.Home_Remind_Adapter;
import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class RemindFragment extends Fragment {

    /**
     * initData() stores the computed day label under this key directly in the caller's maps.
     */
    private String DATE = "my_date";
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Home_Remind_Adapter home_Adapter;
    private ListView listView;
    private TextView textView1;
    private TextView textView11;
    private TextView textView2;
    private TextView textView22;
    private TextView textView3;
    private TextView textView33;
    /**
     * initTime() uses this format to truncate a time to the start of its day in the default time
     * zone.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    ArrayList<HashMap<String, String>> datas;
    Context context;
    Handler handler;

    public RemindFragment() {
    }

    public RemindFragment( Context context,Handler handler) {
        this.context=context;
        this.handler=handler;
    }

    public void initData(ArrayList<HashMap<String, String>> listMessage) {
        datas=new ArrayList<HashMap<String, String>>();
        if(listMessage!=null){
            // Sorting reorders the caller's list in place, ascending by "date_time" parsed as an
            // Integer.
            Collections.sort(listMessage,new SortByTime());
            Date date2=Calendar.getInstance().getTime();
            long nowTime=date2.getTime();
            ArrayList<HashMap<String, String>> lin=new ArrayList<HashMap<String, String>>();
            for(int i=0;i<listMessage.size();i++){
                // Appending "000" turns seconds into milliseconds, for example "1500000000"
                // becomes 1500000000000; only entries strictly later than now are kept.
                Long longTime=Long.valueOf(listMessage.get(i).get("date_time")+"000");
                if((longTime-nowTime)>0){
                    lin.add(listMessage.get(i));
                }
            }
            // 86400000L is one day in milliseconds
            for(int j=0;j<lin.size();j++){
                // Because the list is sorted, these are the three soonest future reminders; later
                // ones are not labelled or shown.
                if(j<3){
                    Long longTime=Long.valueOf(lin.get(j).get("date_time")+"000");
                    // Both times are truncated to midnight, so the difference is a whole number of
                    // days in milliseconds: 86400000 selects one label, 0 selects another, and
                    // anything else is formatted with the day count, for example 259200000 /
                    // 86400000 = 3.
                    if (initTime(longTime)-initTime(nowTime)== 86400000L) {
                        lin.get(j).put(DATE, context.getResources().getString(R.string.text_remind3).toString());
                    }else if(initTime(longTime)-initTime(Long.valueOf(nowTime))==0){
                        lin.get(j).put(DATE, context.getResources().getString(R.string.text_remind0).toString());
                    }else{
                        lin.get(j).put(DATE, String.format(context.getResources().getString(R.string.text_remind2), (initTime(longTime)-initTime(Long.valueOf(nowTime)))/86400000L).toString());
                    }
                    datas.add(lin.get(j));
                }
            }

            // All six views are cleared first, so rows left over from an earlier call are blank
            // when fewer than three reminders remain.
            textView1.setText("");
            textView11.setText("");
            textView22.setText("");
            textView2.setText("");
            textView3.setText("");
            textView33.setText("");
            if(datas.size()==0){
                // With no upcoming reminders, the views stay empty and the handler is told with
                // message 1.
                handler.sendEmptyMessage(1);
                return;
            }
            // Position kk in datas selects which pair of views gets the title and the day label.
            for(int kk=0;kk<datas.size();kk++){
                if(kk==0){
                     textView1.setText(String.format(context.getString(R.string.text_remind6), datas.get(kk).get("title")));
                     textView11.setText(String.format(context.getString(R.string.text_remind12), datas.get(kk).get(DATE)));
                }
                if(kk==1){
                     textView2.setText(String.format(context.getString(R.string.text_remind6), datas.get(kk).get("title")));
                     textView22.setText(String.format(context.getString(R.string.text_remind12), datas.get(kk).get(DATE)));
                }
                if(kk==2){
                     textView3.setText(String.format(context.getString(R.string.text_remind6),datas.get(kk).get("title")));
                     textView33.setText(String.format(context.getString(R.string.text_remind12), datas.get(kk).get(DATE)));
                }

            }

        }
    }

    /**
     * Formats the time as yyyy-MM-dd and parses it back, which drops the time of day and returns
     * local midnight in milliseconds.
     */
    private Long initTime(Long time){
        Date date = null;
        try {
            date = sdf.parse(sdf.format(time).toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The remind_fragment layout is inflated with a null parent.
        View view = inflater.inflate(
                R.layout.remind_fragment, null);
        init(view);
        return view;
    }

    /**
     * initData() writes to these six views, so this must run before initData() is called.
     */
    private void init(View view) {
         textView1=(TextView)view.findViewById(R.id.textView1);
         textView11=(TextView)view.findViewById(R.id.textView11);
         textView2=(TextView)view.findViewById(R.id.textView2);;
         textView22=(TextView)view.findViewById(R.id.textView22);;
         textView3=(TextView)view.findViewById(R.id.textView3);
         textView33=(TextView)view.findViewById(R.id.textView33);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Compares two reminder maps by their "date_time" strings parsed as Integers, which gives
     * ascending order.
     */
    class SortByTime implements Comparator{
        @Override
        public int compare(Object obj1, Object obj2) {
            HashMap<String, String> point1 = (HashMap<String, String>) obj1;
            HashMap<String, String> point2 = (HashMap<String, String>) obj2;
            return Integer.valueOf(point1.get("date_time")).compareTo(Integer.valueOf(point2.get("date_time")));
        }
    }


}
