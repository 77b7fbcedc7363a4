/*
 * Binds a list of MyVaccin records to list rows, each showing a name, a time, one or two assistant
 * labels and a toggle button. setData sorts the caller's list in place by near time, keeps that
 * same list object and refreshes the view. getView styles each button from the record's status
 * and, for any status other than 1, from initNowTime on its near time. A click flips the record's
 * status between 1 and 0, restyles that button at once and runs a Vaccin_Updata_Data runnable on a
 * new thread. remove and clicks read the list without a null check, so setData must run first.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Vaccin_Updata_Data;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.models.MyVaccin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class VaccinAdapter extends BaseAdapter {
    /**
     * This is the same list object passed to setData, so sorting, removals and status changes are
     * shared with the caller; it is null until setData runs.
     */
    private List<MyVaccin> datas = null;
    private LayoutInflater inflater;
    Date date = null;
    /**
     * Day-only pattern in the default locale; initTime uses it to cut a millisecond time down to
     * its day.
     */
    SimpleDateFormat sdf = null;
    Handler handler = null;
    Context context;
    /**
     * Row index stored by setSelection; starts at 0 in this adapter.
     */
    int selection = 0;

    public VaccinAdapter(Context context, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.handler = handler;
        date = Calendar.getInstance().getTime();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
    }

    public void setData(List<MyVaccin> datass) {

          // Sorts ascending by near time, so negative values (red rows) come first, e.g. 5, -2, 0
          // becomes -2, 0, 5; Collections.sort is stable, so equal values keep their order.
          Collections.sort(datass, new Comparator<MyVaccin>() {
              @Override
              public int compare(MyVaccin o1, MyVaccin o2) {
                  if(o1.getNear_time() == o2.getNear_time())
                  {
                      return 0;
                  }else if(o1.getNear_time() > o2.getNear_time())
                  {
                      return 1;
                  } else if(o1.getNear_time() < o2.getNear_time())
                  {
                      return -1;
                  }
                  return 0;
              }
          });

        datas = datass;
        notifyDataSetChanged();


    }


    public List<MyVaccin> getDatas()
    {
        return  datas ;
    }

    /**
     * Returns the first index whose vaccine_time TimeUtils.timeComparative rates 0 or -1 against
     * today's yyyy-MM-dd string. The parameter shadows the field, so any list can be scanned. A
     * null or empty list, or no match, gives 0, the same result as a match on the first row.
     */
    public int getSelectIndex(List<MyVaccin> datas) {
        int index = 0;
        if (datas != null && datas.size() > 0) {
            for (int i = 0, length = datas.size(); i < length; i++) {
                String startTime = datas.get(i).getVaccine_time();
                int type = TimeUtils.timeComparative(startTime, TimeUtils.getTime("yyyy-MM-dd"));
                LogUtils.e(startTime+":------"+"1111111选择的时间"+"------"+i);
                // The type != 1 test is implied by the other two, so only 0 or -1 stops the scan.
                if (type != 1 && (type == 0 || type == -1)) {
                    index = i;
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Throws if setData was never called or position is out of range; later rows shift up by one
     * before the refresh rebinds them.
     */
    public void remove(int position) {
        datas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Null only for a null or empty list; an out-of-range position on a non-empty list still
        // throws from List.get.
        return datas == null || datas.size() == 0 ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows are sorted or removed.
        return position;
    }


    public void setSelection(int position) {
        this.selection = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a new row is inflated and its child views are cached once in a
        // ViewHolder tag, and reused rows just read that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.vaccine_item, null);
            holder.vaccin_name = (TextView) convertView.findViewById(R.id.vaccin_name);
            holder.vaccin_time = (TextView) convertView.findViewById(R.id.vaccin_time);
            holder.text_1 = (TextView) convertView.findViewById(R.id.text_1);
            holder.text_2 = (TextView) convertView.findViewById(R.id.text_2);
            holder.btn_vaccin = (Button) convertView.findViewById(R.id.btn_vaccin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.vaccin_name.setText(datas.get(position).getVaccine_name());
        holder.vaccin_time.setText(datas.get(position).getVaccine_time());
        // "a,b" shows a and b in two labels. Only the first two parts are used, so "a,b,c" drops
        // c. Empty parts are kept, so "a," shows a and an empty label.
        if (datas.get(position).getAssistant_type().contains(",")) {
            holder.text_2.setVisibility(View.VISIBLE);
            String temp[] = datas.get(position).getAssistant_type().split(",", -1);
            holder.text_1.setText(temp[0]);
            holder.text_2.setText(temp[1]);
        } else {
            holder.text_1.setText(datas.get(position).getAssistant_type());
            holder.text_2.setVisibility(View.GONE);
        }


        // Captured at bind time so the click handler styles the button with this row's near time.
        final int viccon_time = datas.get(position).getNear_time();
        System.out.println("----viccon_time:" + viccon_time);

        // A new listener is set on every bind, because a recycled button would otherwise keep the
        // position of its previous row.
        holder.btn_vaccin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickButton(position, viccon_time, (Button) v);

            }
        });

        // Status 1 always wins over near time; only other statuses are colored through
        // initNowTime.
        if (datas.get(position).getVaccine_status() == 1)//接种状态
        {
            //灰色
            holder.btn_vaccin.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.vaccin_item_gray), null, null);
            holder.btn_vaccin.setText(context.getResources().getString(R.string.Vaccine_text2));
            holder.btn_vaccin.setTextColor(context.getResources().getColor(R.color.gray_vaccine_item));
        } else {
            switch (initNowTime(datas.get(position).getNear_time())) {
                case 1:
                    holder.btn_vaccin.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.vaccin_item_back), null, null);
                    holder.btn_vaccin.setText(context.getResources().getString(R.string.Vaccine_text1));
                    holder.btn_vaccin.setTextColor(context.getResources().getColor(R.color.vaccint_text_3));

                    break;
                case 2:
                    //红色
                    holder.btn_vaccin.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.vaccin_item_red), null, null);
                    holder.btn_vaccin.setText(context.getResources().getString(R.string.Vaccine_text3));
                    holder.btn_vaccin.setTextColor(context.getResources().getColor(R.color.pink_background));
                    break;
            }

        }


        return convertView;
    }

    /**
     * Restyles the clicked Button directly instead of calling notifyDataSetChanged, so only that
     * row changes. time is the near time captured at bind, not re-read from the record.
     */
    private void onClickButton(int position, int time, Button btn) {
        // 1 becomes 0, and any other status, including 0, becomes 1.
        if (datas.get(position).getVaccine_status() == 1) {
            //接种状态
            datas.get(position).setVaccine_status(0);

        } else {
            //未接种
            datas.get(position).setVaccine_status(1);
        }

        System.out.println("我点------------" + "我点:" + datas.get(position).getVaccine_status());

        if (datas.get(position).getVaccine_status() == 1)//接种状态
        {
            //灰色

            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.vaccin_item_gray), null, null);
            btn.setText(context.getResources().getString(R.string.Vaccine_text2));
            btn.setTextColor(context.getResources().getColor(R.color.gray_vaccine_item));
        } else {
            switch (initNowTime(time)) {
                case 1:
                    btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.vaccin_item_back), null, null);
                    btn.setText(context.getResources().getString(R.string.Vaccine_text1));
                    btn.setTextColor(context.getResources().getColor(R.color.balck));
                    break;
                case 2:
                    //红色
                    btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.vaccin_item_red), null, null);
                    btn.setText(context.getResources().getString(R.string.Vaccine_text3));
                    btn.setTextColor(context.getResources().getColor(R.color.red_viccon_item));
                    break;

            }
        }

        // Save the new status in the background
        Thread thread = new Thread(new Vaccin_Updata_Data(datas.get(position), context, handler, position));
        // The runnable gets the record object held in datas plus its row position; every click
        // starts its own thread.
        thread.start();


    }

    /**
     * Near time 0 or more gives 1 (back drawable), negative gives 2 (red); e.g. 3 → 1, 0 → 1, -1 →
     * 2.
     */
    int initNowTime(int time) {
        if (time >= 0) {
            return 1;
        } else {
            return 2;//红色
        }
    }

    /**
     * Formats the millisecond time as yyyy-MM-dd and parses it back, which drops the time of day
     * and yields midnight of that day in the default time zone.
     */
    private Long initTime(Long time) {
        Date date = null;
        try {
            date = sdf.parse(sdf.format(time).toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * Holds one row's child views so getView does not look them up on every bind.
     */
    public final class ViewHolder {
        public TextView vaccin_name;
        public TextView vaccin_time;
        public TextView text_1;
        public TextView text_2;
        public Button btn_vaccin;
    }
}
