/*
 * Lists reminder events held as string maps with the keys date_time (epoch seconds), title, uid
 * and prompt_phones. Each row shows a countdown text and a dot icon from initNowDate, the title,
 * and the absolute date from initDate. An edit icon appears only when the event's uid equals the
 * current user's uid. A further line names who set the reminder and whom it reaches, built by
 * matching the uid and the prompt phones against the contact maps from setNameItems, and it is
 * written back into the event map under "remind" on each bind. Every mutator refreshes the list
 * through notifyDataSetChanged.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

public class Event_Remind_Adapter extends BaseAdapter {

    private Activity context;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * getItemViewType reports the positions in this set as separators, and isEnabled disables
     * them.
     */
    private TreeSet<Integer> set = new TreeSet<>();
    int clickItem = -1;
    /**
     * True while no contact has matched the current prompt phone; getView resets it to true after
     * each phone.
     */
    boolean name = true;
    /**
     * Used by initTime to cut a timestamp down to the start of its local day.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfmm = new SimpleDateFormat("HH:mm");
    private ArrayList<HashMap<String, String>> testItems = new ArrayList<>();
    private ArrayList<HashMap<String, String>> nameItems;
    /**
     * Returns null rather than an empty list when there are no items.
     */
    public ArrayList<HashMap<String, String>> getTestItems() {
        if (testItems!=null&&testItems.size()>0) {
            return testItems;
        } else {
            return null;
        }


    }

    public void setTestItems(ArrayList<HashMap<String, String>> testItems) {
        this.testItems = testItems;
        notifyDataSetChanged();
    }

    // 初始化
    public Event_Remind_Adapter(Activity context) {

        this.context = context;

    }

    /**
     * Needs a non-null list, since its size is read before anything else.
     */
    public void setNameItems(ArrayList<HashMap<String, String>> nameItems) {
        this.nameItems = nameItems;
        for (int i = 0; i < nameItems.size(); i++) {
            System.out.println("num_phone:"+nameItems.get(i).get("num_phone"));
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the current items (an empty list clears them); a null list keeps the old ones.
     */
    public void addItems(ArrayList<HashMap<String, String>> newItems) {
        if (newItems==null) {
            return;
        }
        // Clears and refills whatever list testItems refers to, which may be one handed to
        // setTestItems, so that caller's list is emptied too.
        testItems.clear();
        for (int i = 0; i < newItems.size(); i++) {
            testItems.add(newItems.get(i));
        }
        notifyDataSetChanged();
    }
    public void removeItem(int position){
    	testItems.remove(position);
    	notifyDataSetChanged();
    }
    public void clear(){
    	
    	testItems.clear();
    	notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (testItems != null && testItems.size() > 0) {
            return testItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return testItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setClickItem(int position) {
        clickItem = position;
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {

        return set.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {

        return set.contains(position) ? false : super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 定义一个ViewHolder用来缓存ListView中的Item中的picture和text。
        ViewHolder holder = null;

        if (convertView == null) {
            // 将所有控件放在ViewHolder中，存放在View中一起传递
            holder = new ViewHolder();
            // Inflated without a parent, so list layout params are set by hand below to match the
            // width and wrap the height.
            convertView = context.getLayoutInflater().inflate(R.layout.message_text_item, null);

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.text_date = (TextView) convertView.findViewById(R.id.data);
            holder.text_name = (TextView) convertView.findViewById(R.id.textView_name);
            holder.text_event_time = (TextView) convertView.findViewById(R.id.textView_event_time);
            holder.imageView_dot = (ImageView) convertView.findViewById(R.id.imageView_dot);
            holder.imageView_edit = (ImageView) convertView.findViewById(R.id.imageView_edit);
            holder.front = (RelativeLayout) convertView.findViewById(R.id.front);

            AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(lp2);
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();

        }


        holder.time.setText(initNowDate(testItems.get(position).get("date_time"), holder.imageView_dot));
        holder.text_date.setText(testItems.get(position).get("title"));
        holder.text_event_time.setText(context.getResources().getString(R.string.text_remind1) + initDate(testItems.get(position).get("date_time")));
        // uid must be a numeric string; the boxed Integer is unboxed for the comparison with
        // getUid.
        if (Integer.valueOf(testItems.get(position).get("uid")) == DeviceMessage.getInstance().getUid(context)) {
            holder.imageView_edit.setVisibility(View.VISIBLE);
        } else {
            holder.imageView_edit.setVisibility(View.INVISIBLE);
        }

        // Rebuilt for every row; the field only carries it from this build to the write into the
        // map below.
        allName = new StringBuilder();
        if (nameItems != null) {
            // The setter is shown as text_me for the current user, otherwise as the relation of
            // the first contact with the same uid, and as nothing when no contact matches.
            if (Integer.valueOf(testItems.get(position).get("uid")) == DeviceMessage.getInstance().getUid(context)) {

                allName.append(context.getResources().getString(R.string.text_me));

            } else {
                for (int i = 0; i < nameItems.size(); i++) {
                    if (testItems.get(position).get("uid").equals(nameItems.get(i).get("uid"))) {
                        allName.append(nameItems.get(i).get("entity_relation"));
                        break;
                    }
                }

            }
            allName.append(context.getResources().getString(R.string.text_remind));
            ArrayList<String> nolist = initName(testItems.get(position).get("prompt_phones"));
            // initName returns null only for empty prompt_phones, and then a fixed literal is
            // appended instead of names.
            if (nolist == null) {
                allName.append("自己 ");
            } else {
                allName.append(DeviceMessage.getInstance().getBaby_Name(context));
                for (int i = 0; i < nolist.size(); i++) {
                    // Each phone takes the first contact whose num_phone contains it, shown by
                    // relation, or by number when the relation is empty; a phone with no match is
                    // appended as it is.
                    for (int j = 0; j < nameItems.size(); j++) {
                        if (nameItems.get(j).get("num_phone").contains(nolist.get(i))) {

                            if (TextUtils.isEmpty(nameItems.get(j).get("entity_relation"))) {
                                allName.append(nameItems.get(j).get("num_phone")+" ");
                                name = false;
                                break;
                            } else {
                                allName.append(nameItems.get(j).get("entity_relation")+" ");
                                name = false;
                                break;
                            }

                        }

                    }
                    if (name == true) {
                    	
                        allName.append(nolist.get(i)+" ");
                    } else {
                        name = true;
                    }
                }
            }

            holder.text_name.setText(allName);
        } else {
            // With no contacts set, the row shows nothing and an empty string is stored under
            // "remind".
            holder.text_name.setText("");
        }
        testItems.get(position).put("remind", allName.toString());

        return convertView;
    }

    class ViewHolder {

        TextView text_name, time, pastText, text_date, text_event_time;
        ImageView imageView_dot, imageView_edit;
        RelativeLayout front;

    }
    //处理电话号
    private ArrayList<String> initName(String name) {
        // Returns null for empty input. Only a comma after the first character triggers splitting,
        // so "a,b" gives two entries while ",a" stays one entry. After a split, each piece
        // containing the current user's name is replaced by text_remind14.
        ArrayList<String> list = null;
        if (TextUtils.isEmpty(name)) {

        } else {
            list = new ArrayList<>();
            if (name.indexOf(",") > 0) {
                String[] nameList = name.split(",");
                for (int i = 0; i < nameList.length; i++) {

                    if (nameList[i].contains(DeviceMessage.getInstance().getUserName(context))) {
                        list.add(context.getString(R.string.text_remind14));
                    } else {
                        list.add(nameList[i]);
                    }

                }
            } else {
                list.add(name);
            }
        }
        return list;
    }

    StringBuilder allName;

    // 处理时间得格式

    private Long initTime(Long time) {
        // Formats to yyyy-MM-dd and parses back, which gives the millisecond value of that day's
        // local midnight; differences between such values count whole calendar days.
        Date date = null;
        try {
            date = sdf.parse(sdf.format(time).toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private String initNowDate(String time, ImageView imageView) {
        Date date2 = Calendar.getInstance().getTime();
        long nowTime = date2.getTime();
        // time holds epoch seconds, and appending "000" turns it into milliseconds, so "5" becomes
        // 5000.
        Long longTime = Long.valueOf(time + "000");

        // Day differences are taken between local midnights. An event five calendar days ahead
        // falls here and shows 5 via text_remind2; an event one to three days ahead takes the next
        // branch, with the same text but another icon.
        if (initTime(longTime) - initTime(nowTime) > 3 * 24 * 60 * 60 * 1000) {

            imageView.setBackgroundResource(R.drawable.icon_remind_3);
            return String.format(context.getString(R.string.text_remind2), ((initTime(longTime) - initTime(nowTime)) / (1000 * 60 * 60 * 24)));
        } else if (initTime(longTime) - initTime(nowTime) >= 24 * 60 * 60 * 1000 && 3 * 24 * 60 * 60 * 1000 >= initTime(longTime) - initTime(nowTime)) {

            imageView.setBackgroundResource(R.drawable.icon_remind_2);
            return String.format(context.getString(R.string.text_remind2), ((initTime(longTime) - initTime(nowTime)) / (1000 * 60 * 60 * 24)));

        } else if (longTime - nowTime < 24 * 60 * 60 * 1000 && longTime - nowTime > 0) {

            // Reached when the event is less than 24 hours ahead and less than one
            // midnight-to-midnight day away; an event two hours later today shows its HH:mm with
            // the first icon.
            if (sdf.format(longTime).equals(sdf.format(nowTime))) {
                imageView.setBackgroundResource(R.drawable.icon_remind_1);
                return sdfmm.format(longTime);
            } else {
                imageView.setBackgroundResource(R.drawable.icon_remind_2);
                return context.getString(R.string.text_remind3);
            }

        } else {

            // Past events and one at the current millisecond land here; an event earlier today has
            // a zero day difference and a negative millisecond difference, so it also ends here.
            imageView.setBackgroundResource(R.drawable.icon_remind_4);

            return context.getString(R.string.text_remind4);


        }




    }

    private String initDate(String time) {


        // Local formatter with a year-month-day pattern using CJK unit characters; it hides the
        // field of the same name, and the input is again epoch seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Long longTime = Long.valueOf(time+"000");
        Date date = new Date(longTime);
        return sdf.format(date);

    }


}
