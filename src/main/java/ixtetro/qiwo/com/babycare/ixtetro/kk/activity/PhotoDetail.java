/*
 * Shows the images held by the ImageBean singleton in a swipeable pager. It opens at the
 * singleton's stored index and keeps an "n/total" title in step with the page. When the adapter
 * reports a page tap through its first listener, the activity closes. Its result listener records
 * the tapped image's URL and view, then opens a bottom dialog built by savePhoto. That dialog's
 * save button renders the recorded view to a bitmap and writes it under IMAGE_PATH, so saving
 * depends on the listener having filled imageUrl and imageView first.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.DailyPhotoAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.ImageBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.ResultOnClicklistenter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.ui.ImageViewTouchViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoDetail extends BaseActivity {

    /**
     * Rebuilt on every result-listener tap; the cancel button and a successful save dismiss it.
     */
    Dialog saveDialog;
    /**
     * The tapped page's view. Its drawing cache is the pixel source for the saved file.
     */
    View imageView;
    /**
     * The tapped entry's img_url; only the text after its last slash becomes the file name.
     */
    String imageUrl = null;
    ArrayList<HashMap<String, Object>> imageList;
    DailyPhotoAdapter dailyAdapter;
    /**
     * Starts as the 0-based position from ImageBean and is incremented once when the title is
     * first set.
     */
    int index = 0;
    TextView tv_title;
    ImageViewTouchViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view);
    }

    @Override
    protected void initView() {
        imageList = ImageBean.getInstance().getImageList();
        LogUtils.e("imageList：" + imageList);
        // With no list in ImageBean nothing is looked up or bound, and the pager stays empty.
        if (imageList != null) {
            tv_title = (TextView) findViewById(R.id.tv_title);
            index = ImageBean.getInstance().getIndex();
            LogUtils.e(index + "-----" + imageList.size());
            mViewPager = (ImageViewTouchViewPager) findViewById(R.id.mViewPager);
            dailyAdapter = new DailyPhotoAdapter(this, imageList);
            mViewPager.setAdapter(dailyAdapter);
            mViewPager.setCurrentItem(index);
            // The pre-increment turns the 0-based position into a 1-based label: index 2 of 5
            // images shows "3/5". The field keeps the incremented value.
            tv_title.setText((++index) + "/" + imageList.size());
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Same 1-based labelling: position 0 shows "1/total".
                    tv_title.setText((position+1) + "/" + imageList.size());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            // Any event from this adapter listener closes the activity; type and position are
            // ignored.
            dailyAdapter.setOnPageChangeListener(new KkOnClicklistener() {
                @Override
                public void onItemClick(int type, int position) {
                    finish();
                }
            });
            dailyAdapter.setResultOnClicklistenter(new ResultOnClicklistenter() {
                @Override
                public void onItemClick(int type, int position, View view) {
                    LogUtils.e(imageList.get(position).get("img_url") + "---onItemClick-----" + view);
                    // Fails if the entry has no img_url, because toString is called on the map
                    // value directly.
                    imageUrl = imageList.get(position).get("img_url").toString();
                    imageView = view;
                    saveDialog = new Dialog(PhotoDetail.this, R.style.MyDialog_Fullscreen);
                    saveDialog.setContentView(savePhoto());
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the dialog
                    // spans the screen width, sized to its buttons and pinned to the bottom.
                    saveDialog.getWindow().setLayout(-1, -2);
                    saveDialog.getWindow().setGravity(Gravity.BOTTOM);
                    saveDialog.show();
                }
            });
        }
    }

    /**
     * Inflates the dialog body and wires its buttons, which read the imageUrl, imageView and
     * saveDialog fields at click time, not when this method runs.
     */
    private View savePhoto() {
        View productView = LayoutInflater.from(this).inflate(R.layout.dialog_view_savephoto, null);
        Button btn_save_photo = (Button) productView.findViewById(R.id.btn_save_photo);
        Button btn_delete_photo = (Button) productView.findViewById(R.id.btn_delete_photo);
        Button btn_cancel = (Button) productView.findViewById(R.id.btn_cancel);
        btn_save_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For ".../photos/b.jpg" this yields "b.jpg". With no slash, lastIndexOf gives -1
                // and the whole URL is used.
                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                // The target file is created at the same path that saveMyBitmap writes to next.
                Utils.createSDFileImage(ConstantGloble.IMAGE_PATH + fileName);
                // The drawing cache is switched on only long enough for createBitmap to take its
                // capture, then switched off again.
                imageView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                imageView.setDrawingCacheEnabled(false);
                boolean result = Utils.saveMyBitmap(PhotoDetail.this, bitmap, ConstantGloble.IMAGE_PATH + fileName);
                // The dialog closes only on success; after a failure it stays open so the save can
                // be tried again.
                if (result) {
                    saveDialog.dismiss();
                    GToast.show(PhotoDetail.this, getString(R.string.save_photo_ok_url, ConstantGloble.IMAGE_PATH + fileName));
                } else {
                    GToast.show(PhotoDetail.this, R.string.save_photo_error);
                }
            }
        });
        btn_delete_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
        return productView;
    }

}
