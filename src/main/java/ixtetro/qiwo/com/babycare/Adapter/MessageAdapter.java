/*
 * Backs a swipe-to-reveal list of messages, each stored as a string-keyed map. The swipe base
 * class calls generateView to inflate a row and fillValues to bind the message's title and
 * formatted created_at time into it. getSwipeLayoutResourceId tells the base class which child
 * view is the swipe item. Tapping a row's content reports the row position to the listener set
 * through setDeleteOnClicklistener, then closes that row's swipe item.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.cyrorel.custom.library.zlistview.ZSwipeItem;
import com.cyrorel.custom.library.zlistview.adapter.BaseSwipeAdapter;
import com.cyrorel.custom.library.zlistview.enums.DragEdge;
import com.cyrorel.custom.library.zlistview.enums.ShowMode;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends BaseSwipeAdapter {
    /**
     * The caller's list, held by reference: fillValues reads "created_at" (seconds) and "title"
     * from each map, and clear empties this same list in place.
     */
    private ArrayList<HashMap<String, Object>> testItems;
    private Activity context;
    /**
     * Set through setDeleteOnClicklistener; it must be set before any row content is tapped,
     * because onClick calls it directly.
     */
    KkOnClicklistener mKkOnListener;

    public MessageAdapter(Activity context, ArrayList<HashMap<String, Object>> testItems) {
        this.context = context;
        this.testItems = testItems;
    }

    /**
     * Empties the caller's list in place, so the caller sees it empty too, then redraws the list.
     */
    public void clear() {
        testItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report 0 rows, so the list view draws nothing in
        // either case.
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

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_item;
    }

    @Override
    public View generateView(final int position, final ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the layout's root attributes apply while
        // the base class still adds the view itself.
        View view = context.getLayoutInflater().inflate(R.layout.message_item, parent, false);
        return view;
    }

    public void setDeleteOnClicklistener(KkOnClicklistener mKkOnListener) {
        this.mKkOnListener = mKkOnListener;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // A new holder is built on every bind, so the view lookups below run each time a row is
        // filled.
        ViewHolder holder = null;
        if (holder == null) {
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        }

        // created_at is in seconds and is scaled to milliseconds before formatting, e.g.
        // 1500000000 becomes 1500000000000. When the value is rejected, the time text is cleared
        // so a reused row does not keep another message's time.
        if (Utils.isNotNull(testItems.get(position).get("created_at"))) {
            Long time = Long.parseLong(testItems.get(position).get("created_at").toString());
            holder.tv_time.setText(TimeUtils.getDateToString(time * 1000, context.getString(R.string.timeType_1)));
        } else {
            holder.tv_time.setText("");
        }
        // The "title" entry must be present, because toString is called on it.
        holder.tv_title.setText(testItems.get(position).get("title").toString());

        final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
        LinearLayout layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
        // Sets each row to open from its right edge in PullOut mode every time it is filled.
        swipeItem.setShowMode(ShowMode.PullOut);
        swipeItem.setDragEdge(DragEdge.Right);

        layout_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends 0 and the row position to the listener, then closes the swipe item so the
                // row is not left open after the tap.
                mKkOnListener.onItemClick(0, position);
                swipeItem.close();
            }
        });


    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        ImageView iv_icon;
        ImageView iv_right;
    }


}
