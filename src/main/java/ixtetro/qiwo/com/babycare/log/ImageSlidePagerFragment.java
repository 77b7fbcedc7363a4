package ixtetro.qiwo.com.babycare.log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.cyrorel.custom.library.weight.ImageViewTouch;

public class ImageSlidePagerFragment extends Fragment {

    public static final String KEY_MEDIA_ITEM = "media_item";
    public static final String KEY_MEDIA_TYPE = "media_type";
    private MediaItem item;
    private int mediaType;
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // getArguments() is used directly, so this fragment must be created with an arguments
        // bundle.
        item = getArguments().getParcelable(KEY_MEDIA_ITEM);
        mediaType = getArguments().getInt(KEY_MEDIA_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflat, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ImageViewTouch imageView = (ImageViewTouch) inflat.inflate(R.layout.fragment_image_slide_page, container, false);
        imageView.setMaxScale(8f);
        imageView.setMinScale(1f);

        // With no item in the arguments, the view is returned without an image.
        if (item != null) {
            String path;
            if (item.getThumb() == null) {
                path = "file://" + item.getData();
            } else {
                path = "file://" + item.getThumb();
            }

            Utils.setImageData(path, imageView, R.drawable.image_error);
        }
        return imageView;
    }

}
