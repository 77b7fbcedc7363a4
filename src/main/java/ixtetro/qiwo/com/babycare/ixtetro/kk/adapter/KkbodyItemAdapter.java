package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.log.SquareImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The photos of a diary entry, one square cell each. In a grid a cell shows the photo's
 * "thumb_url"; in a list (the entry's detail page) the full "img_url". Either falls back to the
 * other when missing.
 */
public class KkbodyItemAdapter extends SGBaseApdater<HashMap<String, Object>> {

	public KkbodyItemAdapter(Context mContext, ArrayList<HashMap<String, Object>> paramData) {
		super(paramData, mContext);
	}

	/**
	 * A cell is built only when there is no recycled view. Its width matches the column and the 2
	 * dp padding is inside it; SquareImageView decides the height.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new SquareImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int pad = Utils.dip2px(2, mContext);
			imageView.setPadding(pad, pad, pad, pad);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			imageView = (ImageView) convertView;
		}
		HashMap<String, Object> map = mList.get(position);
		// GridView cells try the thumbnail first. Any other parent tries the full image first.
		String first = parent instanceof GridView ? "thumb_url" : "img_url";
		String second = parent instanceof GridView ? "img_url" : "thumb_url";
		// isNotNull counts a blank string as missing, so "" or "  " under the first key also falls
		// back to the second key.
		Object uri = Utils.isNotNull(map.get(first)) ? map.get(first) : map.get(second);
		// The error image is set first so a recycled cell never shows the previous photo.
		imageView.setImageResource(R.drawable.image_error);
		// With neither URL present, the cell keeps the error image.
		if (Utils.isNotNull(uri)) {
			Utils.setImageData(String.valueOf(uri).trim(), imageView, R.drawable.image_error);
		}
		return imageView;
	}
}
