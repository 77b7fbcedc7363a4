/*
 * Shows a single-selection list of names taken from the "name" key of each map. clickItem holds
 * the highlighted row, or -1 for none, and setClickItem moves it and redraws. Replacing the list
 * or removing a row resets the selection, since row indices change. getView draws the selected row
 * with white text on blue and every other row with gray text on white.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Relation_Persion_Adapter extends BaseAdapter {
    private Activity context;
    private ArrayList<HashMap<String, String>> testItems;
    /**
     * Index of the highlighted row; -1 means nothing is selected.
     */
    int clickItem = -1;

    public Relation_Persion_Adapter(Activity context, ArrayList<HashMap<String, String>> testItems) {
        this.testItems = testItems;
        this.context = context;

    }

    public ArrayList<HashMap<String, String>> getTestItems() {
        // Returns null rather than an empty list, so callers must check for null.
        return (testItems != null && testItems.size() > 0) ? testItems : null;
    }

    /**
     * Swaps in a new list and clears the selection, because the old index may not fit the new
     * data.
     */
    public void setListremoveItem(ArrayList<HashMap<String, String>> testItems) {
        this.testItems = testItems;
        clickItem = -1;
        notifyDataSetChanged();
    }

    /**
     * Removing a row shifts later rows up, so the old index would point at a different row, e.g.
     * after selecting 3 and removing 1, the old row 4 becomes row 3. The selection is cleared for
     * that reason.
     */
    public void removeItem(int position) {
        testItems.remove(position);
        clickItem = -1;
        notifyDataSetChanged();
    }

    /**
     * clickItem is left unchanged here; with an empty list no row matches it.
     */
    public void clear() {
        testItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report 0 rows.
        return (testItems != null && testItems.size() > 0) ? testItems.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the item layout's root layout attributes are not
            // applied.
            convertView = context.getLayoutInflater()
                    .inflate(R.layout.relation_persion_item, null);
            holder.text_date = (TextView) convertView.findViewById(R.id.data);
            holder.front = (RelativeLayout) convertView.findViewById(R.id.front);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text_date.setText(testItems.get(position).get("name"));

        // Both branches set the text color and the background, so a recycled row never keeps
        // another row's highlight.
        if (clickItem == position) {

            holder.text_date.setTextColor(context.getResources().getColor(R.color.white));
            holder.front.setBackgroundColor(context.getResources().getColor(R.color.item_blue));

        } else {

            holder.text_date.setTextColor(context.getResources().getColor(R.color.item_text_gray));
            holder.front.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    class ViewHolder {
        TextView text_date;
        RelativeLayout front;
    }

}
