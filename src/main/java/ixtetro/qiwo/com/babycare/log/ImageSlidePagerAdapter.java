/*
 * Feeds a ViewPager one ImageSlidePagerFragment per MediaItem. Each fragment gets its item and the
 * shared media type in its arguments, under keys matching the ones ImageSlidePagerFragment reads.
 */
package ixtetro.qiwo.com.babycare.log;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ImageSlidePagerAdapter extends FragmentStatePagerAdapter {

    public final static String KEY_MEDIA_ITEM = "media_item";
    public final static String KEY_MEDIA_TYPE = "media_type";

    ArrayList<MediaItem> data;

    int mediaType;


    public ImageSlidePagerAdapter(FragmentManager fm, ArrayList<MediaItem> data, int mediaType) {
        super(fm);
        this.data = data;
        this.mediaType = mediaType;
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment on each call; FragmentStatePagerAdapter saves and destroys pages
        // that leave view and asks for them again when they return.
        ImageSlidePagerFragment f = new ImageSlidePagerFragment();
        Bundle bundle = new Bundle(2);
        bundle.putParcelable(KEY_MEDIA_ITEM, data.get(i));
        bundle.putInt(KEY_MEDIA_TYPE, mediaType);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getCount() {
        return data.size();
    }


}
