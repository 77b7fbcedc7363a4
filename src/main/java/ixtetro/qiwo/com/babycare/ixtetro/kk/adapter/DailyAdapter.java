/*
 * Binds each post map and its nested "detail" map into a daily_list_item row. The row shows the
 * post text truncated past 100 characters, comment and praise counts, a relative time and a date,
 * and a delete icon on the current user's own posts. It fills one media area, chosen in this
 * order: video, voice, the first image with its positioned tags, or nothing. Taps are forwarded to
 * KkOnItemClickListener.onViewItemClick as an int code plus the row position. The display width
 * and the current uid are read once in the constructor. The width sizes the media boxes and scales
 * tag coordinates from percentages to pixels.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnItemClickListener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.MyGridView;

import com.cyrorel.custom.library.weight.TagLable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 每日数据适配器
 *
 */
public class DailyAdapter extends SGBaseApdater<HashMap<String, Object>> {

    /**
     * Receives codes 6 (delete), 1 (video), 2 (voice), 0 (no-media branch), 4 (reply) and 5
     * (praise) with the position; it is called without a null check, so it must be set before
     * taps.
     */
    KkOnItemClickListener mKkOnListener;

    /**
     * Read once at construction and compared with each post's user_id to decide whether the delete
     * icon shows.
     */
    int currUserid;

    /**
     * Holds the display width from Utils.getDisplayWidth. It is used as the height of the video
     * frame and of the image and tag views, and as the scale for tag coordinates.
     */
    int height;

    public DailyAdapter(Context mContext, ArrayList<HashMap<String, Object>> paramData) {
        super(paramData, mContext);
        height = Utils.getDisplayWidth(mContext);
        currUserid = DeviceMessage.getInstance().getUid(mContext);
    }

    public void setKkOnItemClickListener(KkOnItemClickListener mKkOnListener) {
        this.mKkOnListener = mKkOnListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New views are inflated and their children looked up once; recycled views reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.daily_list_item, null);
            holder = new ViewHolder();
            holder.tv_body = (TextView) convertView.findViewById(R.id.tv_body);
            holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.daily_image = (ImageView) convertView.findViewById(R.id.daily_image);
            holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.tv_daily_time = (TextView) convertView.findViewById(R.id.tv_daily_time);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            holder.iv_start = (ImageView) convertView.findViewById(R.id.iv_start);
            holder.mGridView = (MyGridView) convertView.findViewById(R.id.mGridView);
            holder.layout_vedio = (FrameLayout) convertView.findViewById(R.id.layout_vedio);
            holder.tagLable_content = (TagLable) convertView.findViewById(R.id.tagLable_content);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Object> map = mList.get(position);
        // Every item needs a "detail" map; d_img_list may be null and is checked before use.
        HashMap<String, Object> map_detail = (HashMap<String, Object>) map.get("detail");
        ArrayList<HashMap<String, Object>> imageList = (ArrayList<HashMap<String, Object>>) map_detail.get("d_img_list");

        // A missing d_content becomes the text "null" through String.valueOf.
        String str = String.valueOf(map_detail.get("d_content"));

        // Example: a 150-character text becomes its first 99 characters plus "...", 102 characters
        // in all.
        if (str.length() > 100) {
            str = str.substring(0, 99) + "...";
        }
        Log.e("", "str:" + str);
        holder.tv_body.setText(str);

        holder.tv_reply.setText(String.valueOf(map.get("d_comment_num")));

        holder.tv_praise.setText(String.valueOf(map.get("d_praise_num")));

        // user_id must be a numeric string, or Integer.valueOf throws NumberFormatException.
        int dailyUserid=Integer.valueOf(map.get("user_id").toString());

        // Only the current user's own posts get a visible delete icon, which sends code 6.
        if (dailyUserid == currUserid) {
            holder.iv_delete.setVisibility(View.VISIBLE);
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKkOnListener.onViewItemClick(6, position);//删除某条朋友圈
                }
            });
        }else{
            holder.iv_delete.setVisibility(View.GONE);
        }

        String time_interval = null;
        // time_interval is in seconds and is formatted only when it is above 0; otherwise tv_time
        // gets null, which TextView shows as empty.
        if (map.get("time_interval") != null && Utils.isNotNull(map.get("time_interval"))) {//时间戳
            long time = Long.parseLong(String.valueOf(map.get("time_interval")));
            if (time > 0) {
                // Example: 1500 seconds becomes 1500000 ms passed to Utils.formatTime2.
                time_interval = Utils.formatTime2(mContext, time * 1000);
                LogUtils.e(time_interval.equals("0") + "----time_interval111-------" + map.get("reg_time"));
                if (time_interval.equals("0")) {//time=0 时间有问题
                    if (map.get("d_time") != null && Utils.isNotNull(map.get("d_time"))) {//获取提交时间戳
                        // The fallback takes d_time, also in seconds, and formats it with the
                        // get_time_item pattern when it is positive; otherwise Utils.formatTime is
                        // used on the original interval.
                        long time2 = Long.parseLong(String.valueOf(map.get("d_time")));
                        if (time2 > 0) {//提交时间不问题
                            time_interval = Utils.stampOrTime(time2 * 1000, mContext.getString(R.string.get_time_item));
                        } else {//提交时间也有问题
                            time_interval = Utils.formatTime(mContext, time * 1000);
                        }
                        LogUtils.e(time2 + "----time_interval222-------" + time_interval);
                    } else {
                        time_interval = Utils.formatTime(mContext, time * 1000);
                    }
                } else {
                    // A usable interval is wrapped in the ixtetro_22 format string.
                    time_interval = mContext.getString(R.string.ixtetro_22, time_interval);
                }
                LogUtils.e("time_interval333=========" + time_interval);
            }
        }
        holder.tv_time.setText(time_interval);

        String dailyTime = null;
        if (map.get("reg_time") != null && Utils.isNotNull(map.get("reg_time"))) {//时间戳
            // reg_time is in seconds too and becomes a date via the get_time_item pattern; a
            // missing or non-positive value leaves tv_daily_time empty.
            long time = Long.parseLong(String.valueOf(map.get("reg_time")));
            if (time > 0) {
                dailyTime = Utils.stampOrTime(time * 1000, mContext.getString(R.string.get_time_item));
            }
        }
        holder.tv_daily_time.setText(dailyTime);

        // Only the first matching kind is shown, so a post with both a video and a voice URL is
        // treated as video.
        if (Utils.isNotNull(map_detail.get("d_video_url"))) {// 视频地址
            LogUtils.e("我是视频");
            holder.layout_vedio.setVisibility(View.VISIBLE);
            holder.iv_start.setVisibility(View.VISIBLE);
            holder.iv_thumb.setVisibility(View.VISIBLE);
            holder.tagLable_content.setVisibility(View.GONE);
            holder.daily_image.setVisibility(View.GONE);

            // The video frame is full width and as tall as the display width.
            holder.layout_vedio.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, height));
            if (Utils.isNotNull(map_detail.get("d_video_thumb_url"))) {//缩略图地址
                // The thumbnail loads only when d_video_thumb_url passes the check.
                Utils.setImageData(map_detail.get("d_video_thumb_url").toString().trim(), holder.iv_thumb);
            }
            holder.iv_start.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mKkOnListener.onViewItemClick(1, position);// 播放视频
                }
            });
        } else if (Utils.isNotNull(map_detail.get("d_voice_url"))) {//音频地址
            LogUtils.e("我是音频");
            holder.daily_image.setVisibility(View.GONE);
            holder.tagLable_content.setVisibility(View.GONE);
            holder.layout_vedio.setVisibility(View.VISIBLE);
            holder.iv_thumb.setVisibility(View.GONE);
            holder.iv_start.setVisibility(View.VISIBLE);
            holder.iv_start.setImageResource(R.drawable.btn_voice_panel_play);
            holder.iv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mKkOnListener.onViewItemClick(2, position);// 播放音频
                }
            });
        } else if (imageList != null && imageList.size() > 0 && Utils.isNotNull(imageList.get(0).get("img_url"))) {
            LogUtils.e("我是图片");
            holder.iv_start.setVisibility(View.GONE);
            holder.iv_thumb.setVisibility(View.GONE);
            holder.layout_vedio.setVisibility(View.GONE);
            holder.mGridView.setVisibility(View.GONE);
            holder.tagLable_content.setVisibility(View.VISIBLE);
            holder.daily_image.setVisibility(View.VISIBLE);

            // The tag overlay and the image get the same full-width box of display-width height,
            // so percentage tag coordinates line up with the image.
            holder.tagLable_content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            holder.daily_image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            LogUtils.e(position + "======图片地址=======：" + imageList.get(0).get("img_url").toString().trim());

            String imageUri = imageList.get(0).get("img_url").toString().trim();
            if (imageUri != null) {
                Utils.setImageData(imageUri, holder.daily_image, R.drawable.image_error);
            }

            if (holder.tagLable_content.getListView() != null) {
                // Clears tags added for the row that last used this view before new ones are
                // added, also when this post has none.
                holder.tagLable_content.setLableAllDelete();
            }
            // Tags are used only when present and not the literal string "false"; otherwise the
            // value is cast to a list of maps.
            if (map_detail.get("tags") != null && Utils.isNotNull(map_detail.get("tags")) && !map_detail.get("tags").toString().equals("false")) {
                ArrayList<HashMap<String, Object>> tagList = (ArrayList<HashMap<String, Object>>) map_detail.get("tags");
                LogUtils.e(tagList.size() + "====标签22222：" + tagList.toString());
                if (tagList != null && tagList.size() > 0) {
                    int length = tagList.size();
                    for (int i = 0; i < length; i++) {
                        int tagId = Integer.parseInt(tagList.get(i).get("id").toString());
                        String lable = tagList.get(i).get("define").toString();
                        // coord is "x,y" or "x,y,type", with x and y as percentages of height.
                        // Example: "25,50" with height 1080 gives 270.0 and 540.0, which
                        // DecimalFormat("0") turns into 270 and 540 with type 0. Non-numeric parts
                        // throw NumberFormatException.
                        String[] coord = tagList.get(i).get("coord").toString().trim().split(",");
                        int x = Integer.parseInt(coord[0]);
                        int y = Integer.parseInt(coord[1]);
                        int type = 0;
                        if (coord.length > 2 && coord[2] != null) {
                            type = Integer.parseInt(coord[2]);
                        }
                        double newX = (double) x / 100 * height;
                        double newY = (double) y / 100 * height;
                        int xx = Integer.parseInt(new DecimalFormat("0").format(newX));
                        int yy = Integer.parseInt(new DecimalFormat("0").format(newY));
                        holder.tagLable_content.addTextTag(tagId, lable, xx, yy, type, height);
                    }
                    holder.tagLable_content.setLableAllClick(false);
                }
            }
        } else {

            // The image and tag views are hidden here, so a recycled view does not show the last
            // image.
            holder.daily_image.setVisibility(View.GONE);
            holder.tagLable_content.setVisibility(View.GONE);
            holder.layout_vedio.setVisibility(View.GONE);
            holder.mGridView.setVisibility(View.GONE);
            LogUtils.e("我是什么都么有。。。");
            holder.iv_start.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mKkOnListener.onViewItemClick(0, position);// 内容
                }
            });
        }

        // Reply and praise listeners are bound on every row, sending codes 4 and 5 with the
        // captured position.
        holder.tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mKkOnListener.onViewItemClick(4, position);
            }
        });

        holder.tv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mKkOnListener.onViewItemClick(5, position);
            }
        });
        return convertView;
    }

    /**
     * Child views looked up once per inflated row and stored as the view's tag.
     */
    class ViewHolder {
        FrameLayout layout_vedio;
        ImageView iv_video;
        ImageView iv_thumb;
        ImageView iv_start;
        ImageView daily_image;
        MyGridView mGridView;
        TextView tv_body;// 内容
        TextView tv_praise;// 赞
        TextView tv_time;// 发布时间
        TextView tv_daily_time;// 日期
        TextView tv_reply;// 回复
        TagLable tagLable_content;
        ImageView iv_delete;
    }

}
