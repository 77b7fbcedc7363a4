/*
 * Shows at most six circular avatar images from a list of maps, each read under the key "image";
 * when there are more than six entries, the sixth cell shows a "more" picture instead of an
 * avatar. getCount both caps the count and records in type which case applies, and getView reads
 * that type, so getView depends on getCount having already run for the current list.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class FansImageAdapter extends SGBaseApdater<HashMap<String, Object>> {

	int type = 0;
	int width = 50;

	public FansImageAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> paramData) {
		super(paramData, mContext);
	}

	class ViewHolder {
		ImageView iv_user;
	}

	@Override
	public int getCount() {
		int count;
		// Example: 9 entries give a count of 6 and type 0, exactly 6 give 6 and type 1, and 4 give
		// 4 and type 2; getView treats types 1 and 2 alike.
		if (mList.size() > 6) {
			count = 6;
			type = 0;
		} else if (mList.size() == 6) {
			count = 6;
			type = 1;
		} else {
			count = mList.size();
			type = 2;
		}
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fans_list__image_item, null);
			holder = new ViewHolder();
			holder.iv_user = (ImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = mList.get(position);
		if (type == 0) {
			// Position 5 is the last of the six visible cells, so it is the slot given up to the
			// "more" picture when entries are cut off.
			if (position == 5) {
				// 大于6张
				holder.iv_user.setImageResource(R.drawable.more_img);

			} else {
				if (Utils.isNotNull(map.get("image"))) {
					// Picasso loads the URL, crops it to a circle and bypasses its memory cache;
					// the default avatar shows while loading and again if loading fails.
					Picasso.with(mContext)
							.load(String.valueOf(map.get("image"))).transform(new CircleTransform())
							.skipMemoryCache()
							.placeholder(R.drawable.image_user_default)
							.error(R.drawable.image_user_default)
							.into(holder.iv_user);
				} else {
					holder.iv_user.setImageResource(R.drawable.image_user_default);
				}
			}
		} else {

			// Up to six entries, every cell shows its own avatar, or the default avatar when
			// "image" is absent.
			if (Utils.isNotNull(map.get("image"))) {
				Picasso.with(mContext)
						.load(String.valueOf(map.get("image"))).transform(new CircleTransform())
						.skipMemoryCache()
						.placeholder(R.drawable.image_user_default)
						.error(R.drawable.image_user_default)
						.into(holder.iv_user);
			} else {
				holder.iv_user.setImageResource(R.drawable.image_user_default);
			}

		}

		return convertView;
	}
}
