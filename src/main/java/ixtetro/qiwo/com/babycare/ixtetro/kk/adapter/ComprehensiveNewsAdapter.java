/*
 * Binds each article map to a row inflated from comprehensive_item, keeping its image and two text
 * views in a view holder so findViewById runs only when a row is created. Every bind sets all
 * three views, so a reused row shows nothing of the article it held before.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Article rows of the knowledge feed: thumbnail ("thumb"), title ("title") and read count
 * ("hits"); the caller opens the row's "url".
 */
public class ComprehensiveNewsAdapter extends SGBaseApdater<HashMap<String, Object>> {

	public ComprehensiveNewsAdapter(Context mContext, ArrayList<HashMap<String, Object>> paramData) {
		super(paramData, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comprehensive_item, null);
			holder = new ViewHolder();
			holder.iv_thumb = (ImageView) convertView.findViewById(R.id.food_item_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.food_item_text);
			holder.tv_hits = (TextView) convertView.findViewById(R.id.food_item_text_s);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = mList.get(position);
		// Without a thumbnail the error image is set, so a recycled row drops the old picture.
		if (Utils.isNotNull(map.get("thumb"))) {
			// The thumbnail value is turned into text with String.valueOf, so a non-string value
			// is still passed in its text form.
			Utils.setImageData(String.valueOf(map.get("thumb")), holder.iv_thumb, R.drawable.image_error);
		} else {
			holder.iv_thumb.setImageResource(R.drawable.image_error);
		}
		// A missing title gives an empty text rather than the word null.
		holder.tv_title.setText(Utils.isNotNull(map.get("title")) ? String.valueOf(map.get("title")) : "");
		// The count is prefixed with 阅读 and falls back to 0, so a row without hits reads 阅读 0.
		holder.tv_hits.setText("阅读 " + (Utils.isNotNull(map.get("hits")) ? String.valueOf(map.get("hits")) : "0"));
		return convertView;
	}

	class ViewHolder {
		ImageView iv_thumb;
		TextView tv_title;
		TextView tv_hits;
	}
}
