/*
 * Binds a list of Recommend items to rows that show a thumbnail loaded by Picasso, a title and a
 * read-count label. getView inflates a row only when no recycled one is offered and keeps the
 * row's three views in a ViewHolder stored as its tag. A recycled row only gets its data rebound,
 * so the adapter holds no state beyond the list and context given to its constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import com.example.bean.Recommend;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of recommended articles under a quota: thumbnail, title and read count.
 */
public class QuotaAdapter extends BaseAdapter {

    private List<Recommend> list;
    private Context context;

    public QuotaAdapter(List<Recommend> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the AdapterView never asks getItem or getView for any
        // position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each item's own id rather than from its position.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating without a parent drops the row root's XML layout params. The holder set as
            // the tag here is what recycled rows read back in the else branch.
            convertView = LayoutInflater.from(context).inflate(R.layout.comprehensive_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.food_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.food_item_text);
            holder.hits = (TextView) convertView.findViewById(R.id.food_item_text_s);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Recommend recommend = list.get(position);
        if (!TextUtils.isEmpty(recommend.getThumb())) {
            Picasso.with(context).load(recommend.getThumb()).error(R.drawable.image_error).into(holder.image);
        } else {
            // A recycled row may still have a Picasso load pending for the item it showed before.
            // Cancelling that load stops the old image from arriving later over the error
            // placeholder.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.image_error);
        }
        holder.title.setText(recommend.getTitle());
        holder.hits.setText("阅读 " + recommend.getHits());
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView hits;
    }
}
