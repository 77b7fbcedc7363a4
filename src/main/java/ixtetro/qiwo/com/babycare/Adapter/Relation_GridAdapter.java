/*
 * Shows the relation names from the R.array.persion string array in a grid. Cell backgrounds cycle
 * orange, blue and green by position mod 3, and the one clicked cell uses the darker variant of
 * its color. The clicked cell is set by calling notifyDataSetChanged(int), which records the
 * position and redraws.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

public class Relation_GridAdapter extends BaseAdapter {
    Context mContext;
    String[] list_name = null;

    /* 点击标识，未点击为-1 */
    private int clickTemp = -1;


    /**
     * The name array is read once here; the grid never changes size afterwards.
     */
    public Relation_GridAdapter(Context mContext) {
        this.mContext = mContext;
        list_name = mContext.getResources().getStringArray(
                R.array.persion);
    }

    @Override
    public int getCount() {
        return list_name.length;
    }

    @Override
    public Object getItem(int position) {
        return list_name[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Records the highlighted position and redraws; -1 or any position outside the array leaves no
     * cell highlighted.
     */
    public void notifyDataSetChanged(int Temp) {
        clickTemp = Temp;
        /* 刷新 */
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the item layout's root layout attributes are not
            // applied.
            convertView = View.inflate(mContext, R.layout.relation_griditem,
                    null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.did);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(list_name[position]);
        // Example: position 4 gives 4 % 3 = 1, so blue. It gets person_bg_blue2 when clicked and
        // person_bg_blue1 otherwise. Every path sets a background, so recycled cells never keep an
        // old color.
        if (clickTemp == position) {
            if (position % 3 == 0) {
                holder.text.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.person_bg_orange2));
            } else if (position % 3 == 1) {
                holder.text.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.person_bg_blue2));
            } else if (position % 3 == 2) {
                holder.text.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.person_bg_green2));
            }
        } else {
            if (position % 3 == 0) {
                holder.text.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.person_bg_orange1));
            } else if (position % 3 == 1) {
                holder.text.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.person_bg_blue1));
            } else if (position % 3 == 2) {
                holder.text.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.person_bg_green1));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView text;
    }

}
