/*
 * Binds each follow or fan entry, a map with nickname, baby, image, gender, uid and followed keys,
 * into a recycled fans_list_item row. getView inflates a row only when no view is passed in, and
 * otherwise reuses the ViewHolder stored in the view's tag. It then fills the name, the baby's
 * name and age from the nested "baby" map and its "age" map, a circular avatar, a sex icon, and a
 * follow button whose look depends on "followed". Tapping the button reports the row's "followed"
 * value and its position to the listener given through setKkClickListener.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关注用户、粉丝数据适配器
 *
 */
public class AttentionAdapter extends SGBaseApdater<HashMap<String, Object>> {

    /**
     * Receives (parsed "followed" value, position) from the follow button; it is called without a
     * null check, so it must be set before any button can be tapped.
     */
    KkOnClicklistener mListener;

    /**
     * Stays 0 with the two-argument constructor; when it is above 0 and differs from the current
     * user's uid, every follow button is hidden.
     */
    int followed_uid = 0;

    public AttentionAdapter(Context mContext, ArrayList<HashMap<String, Object>> paramData) {
        super(paramData, mContext);
    }

    /**
     * Pass the uid whose list is shown so followed_uid can hide the follow buttons when that list
     * belongs to another user.
     */
    public AttentionAdapter(Context mContext, ArrayList<HashMap<String, Object>> paramData, int followed_uid) {
        super(paramData, mContext);
        this.followed_uid = followed_uid;
    }

    public void setKkClickListener(KkOnClicklistener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // findViewById runs once per inflated view; recycled views get their holder back from the
        // tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fans_list_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_body_name = (TextView) convertView.findViewById(R.id.tv_body_name);
            holder.tv_body_age = (TextView) convertView.findViewById(R.id.tv_body_age);
            holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.iv_add = (Button) convertView.findViewById(R.id.iv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HashMap<String, Object> map = mList.get(position);
        // Every item needs a "baby" map, since mapBaby is dereferenced without a check; "age" is
        // read from inside it.
        HashMap<String, Object> mapBaby = (HashMap<String, Object>) map.get("baby");
        HashMap<String, Object> mapAge = (HashMap<String, Object>) mapBaby.get("age");

        holder.tv_name.setText(String.valueOf(map.get("nickname")));

        // A missing or empty baby name shows a fixed fallback text instead of leaving the previous
        // row's name.
        if (mapBaby.get("name") != null && Utils.isNotNull(mapBaby.get("name"))) {
            holder.tv_body_name.setText(String.valueOf(mapBaby.get("name")));
        } else {
            holder.tv_body_name.setText("无法获取宝宝信息");
        }

        if (Utils.isNotNull(mapAge)) {
            // Years, months and days go through String.valueOf, so a missing key reaches
            // Utils.getBodyAge as the text "null".
            holder.tv_body_age.setText(Utils.getBodyAge(mContext, String.valueOf(mapAge.get("years")),
                    String.valueOf(mapAge.get("months")), String.valueOf(mapAge.get("days"))));
        } else {
            holder.tv_body_age.setText("");
        }

        if (Utils.isNotNull(map.get("image"))) {
            LogUtils.e("头像：" + map.get("image"));
            holder.iv_user.setTag(String.valueOf(map.get("image")));
            LogUtils.e("getTag：" + holder.iv_user.getTag()+"=="+map.get("image"));
            if(holder.iv_user.getTag()!=null && holder.iv_user.getTag().equals(String.valueOf(map.get("image")))){
                // Picasso loads the avatar cropped by CircleTransform, bypasses the memory cache,
                // and shows image_user_default while loading and on error.
                Picasso.with(mContext).load(String.valueOf(map.get("image"))).transform(new CircleTransform()).skipMemoryCache()
                        .placeholder(R.drawable.image_user_default).error(R.drawable.image_user_default).into(holder.iv_user);
            }else {
                holder.iv_user.setImageResource(R.drawable.image_user_default);
            }
        } else {
            holder.iv_user.setImageResource(R.drawable.image_user_default);

        }

        LogUtils.e("------------------>>>"+map.get("gender"));
        // Gender is parsed as an int, and a non-numeric value throws NumberFormatException. 1
        // shows the man icon, 2 the woman icon, and any other number hides the icon.
        if (Utils.isNotNull(map.get("gender"))) {
            holder.iv_sex.setVisibility(View.VISIBLE);
            int sex = Integer.parseInt(String.valueOf(map.get("gender")));
            if (sex == 1) {
                holder.iv_sex.setImageResource(R.drawable.man);
            } else if (sex == 2) {
                holder.iv_sex.setImageResource(R.drawable.woman);
            } else {
                holder.iv_sex.setVisibility(View.GONE);
            }
        }

        // The button is hidden when uid is missing, when the row is the current user, or when
        // "followed" is missing. Example: current uid 10, row uid 20, followed "1", followed_uid 0
        // gives a visible button with white text on kankan_icon_clearbottom; followed "0" gives
        // balck_s text on add_icon.
        if (Utils.isNotNull(map.get("uid"))) {
            int uid = Integer.parseInt(map.get("uid").toString());
            int user_uid = DeviceMessage.getInstance().getUid(mContext);
            LogUtils.e(followed_uid+"======"+user_uid);
            if (uid != user_uid) {
                if (Utils.isNotNull(map.get("followed"))) {
                    holder.iv_add.setVisibility(View.VISIBLE);
                    // Example: followed_uid 30 while the current uid is 10 hides the button,
                    // although its colour and background are still set below.
                    if (followed_uid > 0 && followed_uid != user_uid) {
                        holder.iv_add.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(String.valueOf(map.get("followed"))) == 1) {
                        holder.iv_add.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.iv_add.setBackgroundResource(R.drawable.kankan_icon_clearbottom);
                    } else {
                        holder.iv_add.setTextColor(mContext.getResources().getColor(R.color.balck_s));
                        holder.iv_add.setBackgroundResource(R.drawable.add_icon);
                    }
                } else {
                    holder.iv_add.setVisibility(View.GONE);
                }
            } else {
                holder.iv_add.setVisibility(View.GONE);
            }
        } else {
            holder.iv_add.setVisibility(View.GONE);
        }
        // A new listener is bound on each getView, capturing this row's map and position;
        // "followed" is parsed at tap time, not at bind time.
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int followed = Integer.parseInt(String.valueOf(map.get("followed")));
                mListener.onItemClick(followed, position);
            }
        });

        return convertView;
    }

    /**
     * Child views cached once per inflated row and stored as the row view's tag.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_body_name;
        TextView tv_body_age;
        ImageView iv_sex;
        ImageView iv_user;
        Button iv_add;
    }

}
