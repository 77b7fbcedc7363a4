package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.ResultOnClicklistenter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.cyrorel.custom.library.weight.ImageViewTouch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Feeds a ViewPager one zoomable ImageViewTouch page per map, showing the map's "img_url" or
 * image_error when it is absent. instantiateItem inflates a fresh page each time and adds it to
 * the container. destroyItem removes it, and the view itself serves as the page key. A single tap
 * is forwarded to the KkOnClicklistener, and a long press to the ResultOnClicklistenter together
 * with the image view.
 */
public class DailyPhotoAdapter extends PagerAdapter {
    /**
     * Set through setOnPageChangeListener; receives (0, position) on a single tap and is called
     * without a null check.
     */
    KkOnClicklistener mPageListener;

    /**
     * Receives (0, position, image view) on a long press; it must be set before pages can be
     * long-pressed.
     */
    ResultOnClicklistenter mResultListener;

    Context mContext;

    ArrayList<HashMap<String, Object>> listData;

    public DailyPhotoAdapter(Context mContext, ArrayList<HashMap<String, Object>> listData) {
        this.mContext = mContext;
        this.listData = listData;
    }

    public void setOnPageChangeListener(final KkOnClicklistener mPageListener) {
        this.mPageListener = mPageListener;
    }

    public void setResultOnClicklistenter(ResultOnClicklistenter mResultListener) {
        this.mResultListener = mResultListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == (View) obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.viewpage_item, null);
        final ImageViewTouch iv_image = (ImageViewTouch) view.findViewById(R.id.iv_image);
        // Zoom is limited to between 1x and 8x.
        iv_image.setMaxScale(8f);
        iv_image.setMinScale(1.0f);

        HashMap<String, Object> map = listData.get(position);
        LogUtils.e("img_url=" + map.get("img_url"));
        if (Utils.isNotNull(map.get("img_url"))) {
            Utils.setImageData(map.get("img_url").toString(), iv_image, R.drawable.image_error);
        } else {
            iv_image.setImageResource(R.drawable.image_error);
        }
        // The tag holds the URL as a string, or "null" when img_url is missing.
        iv_image.setTag(String.valueOf(map.get("img_url")));
        iv_image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                mPageListener.onItemClick(0, position);
                LogUtils.e("DailyPhotoAdapter", "##onSingleTapConfirmed");
            }
        });
        iv_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                mResultListener.onItemClick(0, position, iv_image);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
