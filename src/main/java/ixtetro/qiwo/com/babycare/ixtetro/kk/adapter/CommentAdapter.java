/*
 * Binds each comment map into a comment_list_item row: a circular avatar from "image", the
 * nickname, a time built from "time_interval" and the comment text from "content". A row view is
 * inflated only when none is passed in; otherwise the ViewHolder kept in its tag is reused. Every
 * field is set on both the present and the missing branch, so a recycled row never keeps the
 * values of the row it showed before.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论列表数据适配器
 *
 */
public class CommentAdapter extends SGBaseApdater<HashMap<String, Object>> {

    public CommentAdapter(Context mContext, ArrayList<HashMap<String, Object>> paramData) {
        super(paramData, mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation and findViewById happen only for new views; recycled ones return their holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_list_item, null);
            holder = new ViewHolder();
            holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_body = (TextView) convertView.findViewById(R.id.tv_body);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Object> map = mList.get(position);

        // With an image URL, Picasso loads it through CircleTransform, skipping the memory cache,
        // with image_user_default as placeholder and error image; without one, the default image
        // is set directly.
        if (Utils.isNotNull(map.get("image"))) {
            holder.iv_user.setTag(String.valueOf(map.get("image")));
            if (holder.iv_user.getTag() != null && holder.iv_user.getTag().equals(String.valueOf(map.get("image")))) {
                Picasso.with(mContext).load(String.valueOf(map.get("image"))).transform(new CircleTransform())
                        .skipMemoryCache().placeholder(R.drawable.image_user_default).error(R.drawable.image_user_default).into(holder.iv_user);
            } else {
                holder.iv_user.setImageResource(R.drawable.image_user_default);
            }
        } else {
            holder.iv_user.setImageResource(R.drawable.image_user_default);
        }
        // A missing nickname or content clears the text from whichever row last used this view.
        if (Utils.isNotNull(map.get("nickname"))) {
            holder.tv_name.setText(String.valueOf(map.get("nickname")));
        } else {
            holder.tv_name.setText("");
        }
        if (Utils.isNotNull(map.get("time_interval"))) {
            // time_interval is read as seconds and multiplied by 1000 for Utils.formatTime.
            // Example: "120" becomes 120000 ms, and the result fills the ixtetro_22 format string.
            // A non-numeric value throws NumberFormatException.
            long time = Long.parseLong(String.valueOf(map.get("time_interval")));
            holder.tv_time.setText(mContext.getString(R.string.ixtetro_22, Utils.formatTime(mContext, time * 1000)));
        } else {
            // Missing time shows the comment_time_null string rather than an empty field.
            holder.tv_time.setText(mContext.getString(R.string.comment_time_null));
        }
        if (Utils.isNotNull(map.get("content"))) {
            holder.tv_body.setText(String.valueOf(map.get("content")));
        } else {
            holder.tv_body.setText("");
        }
        return convertView;
    }

    /**
     * Child views found once per inflated row and kept as its tag.
     */
    class ViewHolder {
        ImageView iv_user;
        TextView tv_name;
        TextView tv_time;
        TextView tv_body;
    }

}
