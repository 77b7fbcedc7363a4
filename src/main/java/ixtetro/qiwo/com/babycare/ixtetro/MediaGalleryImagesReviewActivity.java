/*
 * Lets the user page through a list of images, tick or untick each one, and hand the ticks back to
 * the calling screen. The items come either from the intent or from the static
 * MediaGalleryActivity.mediaArray. The tick states live in the values array, which runs parallel
 * to mediaItems, and the checkbox tag carries the index of the page it belongs to. Every tick
 * change goes through onBoxCheckedChanged, which updates values, mirrors the change into the
 * shared CreateDaily.mapImage, and applies the limit for mediaType 601 or 602. The done button
 * returns the ids and ticks in the result intent.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.CreateDaily;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.BitmapCompress;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.log.ImageSlidePagerAdapter;
import ixtetro.qiwo.com.babycare.log.MediaItem;
import ixtetro.qiwo.com.babycare.log.SizeUtil;

import java.util.ArrayList;

/**
 * 图片选择预览Activity
 *
 */
@SuppressLint({"ResourceAsColor", "UseSparseArrays"})
public class MediaGalleryImagesReviewActivity extends FragmentActivity {

    // Items shown by the pager, in page order; index i here matches values[i] and the pager
    // position i.
    private ArrayList<MediaItem> mediaItems;

    private int mediaType;
    // Tick state per item, taken from the "media_values" extra; it is written back in place and
    // returned as-is by onDone.
    private boolean[] values;


    Button btnDone;
    ImageButton btnBack;
    ViewPager viewPager;
    TextView actionBarTitle;
    CheckBox checkBox;

    private void init() {

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                LogUtils.e(arg0 + "__________onPageSelected_________" + values[arg0]);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                LogUtils.e(arg0 + "__________onPageScrolled_________" + arg1 + "__________" + arg2);
                // Syncs the checkbox to the page being scrolled, setting the tag first so that any
                // listener call this setChecked triggers updates the right index.
                if (values[arg0] != checkBox.isChecked()) {
                    if (values.length > arg0) {
                        checkBox.setTag(arg0);
                        checkBox.setChecked(values[arg0]);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                LogUtils.e("__________onPageScrollStateChanged_________" + arg0);

            }
        });

        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onBoxCheckedChanged((CheckBox) buttonView, isChecked);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        setContentView(R.layout.activity_selected_images_review);

        // initActionBar must come before init, and init before initCheckStatus, because
        // initCheckStatus uses both btnDone and checkBox.
        initActionBar();
        init();

        int menuStr = getIntent().getIntExtra("isType", 0);
        int size = 0;
        if (menuStr == 1) {
            mediaItems = getIntent().getParcelableArrayListExtra("checked_media");
        } else {
            // Copies every entry except the one at index 0: with 5 entries, size becomes 4 and
            // valueAt(1) through valueAt(4) are added in order.
            if (MediaGalleryActivity.mediaArray != null) {
                mediaItems = new ArrayList<MediaItem>();
                size = MediaGalleryActivity.mediaArray.size() - 1;// 所有图片
                for (int i = 0; i < size; i++) {
                    mediaItems.add(MediaGalleryActivity.mediaArray.valueAt(i + 1));
                }
            }
        }
        values = getIntent().getBooleanArrayExtra("media_values");
        int position = getIntent().getIntExtra("media_position", 0);
        // Clamps the starting page to at least 0 and at most size.
        position = (position < 0) ? 0 : position;
        position = (size < position) ? size : position;
        initCheckStatus(values, position);

        mediaType = getIntent().getIntExtra("media_type", 0);

        ImageSlidePagerAdapter adapter = new ImageSlidePagerAdapter(this.getSupportFragmentManager(), mediaItems, mediaType);
        viewPager.setAdapter(adapter);
        LogUtils.e(mediaItems.size() + "______" + values.length + "_______position:" + position
                + "_______" + adapter.getCount());
        viewPager.setCurrentItem(position);

    }

    // Sets the done label to the current tick count against the cap of 9 and points the checkbox
    // at the starting page.
    private void initCheckStatus(boolean[] values, int postion) {
        int count = getCheckedItemCount(values);
        btnDone.setText(getString(R.string.check_counts, count, 9));
        checkBox.setTag(postion);
    }

    /**
     * 初始化顶部标题栏
     */
    private void initActionBar() {
        btnDone = (Button) findViewById(R.id.done);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onDone();
            }
        });
        btnDone.setEnabled(true);

        btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MediaGalleryImagesReviewActivity.this.finish();
            }
        });

    }

    private void onBoxCheckedChanged(CheckBox checkBox, boolean isChecked) {
        // The tag holds the pager index last set by initCheckStatus or onPageScrolled.
        int position = (Integer) (checkBox.getTag());

        values[position] = isChecked;
        MediaItem item = mediaItems.get(position);

        int oldPosition = position;// 图片位置
        if (isChecked) {// 添加
            // Adds the id only when no existing entry already maps to this position; unticking
            // removes the entry by id.
            if (!CreateDaily.mapImage.containsValue(oldPosition)) {// 不包含这个value
                CreateDaily.mapImage.put(item.getId(), oldPosition);
            }
        } else {// 删除
            if (CreateDaily.mapImage.containsKey(item.getId())) {// 已经包含这个key
                CreateDaily.mapImage.remove(item.getId());
            }
        }

        switch (mediaType) {
            case 601:
                // Checking a tenth image gives a count of 10, which is over 9. setChecked(false)
                // then re-enters this method with false, which clears the map entry and the tick
                // and refreshes the label before the toast shows.
                if (isChecked && getCheckedItemCount(values) > 9) {
                    checkBox.setChecked(false);
                    values[position] = false;
                    Toast.makeText(
                            this,
                            getString(
                                    R.string.toast_msg_reach_max_number_of_image_selection,
                                    9),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // 判断文件大小
                if (isChecked && item != null && item.getSize() > 2000000L) {
                    String thumb = null;
                    if (item.getThumb() == null) {
                        thumb = item.getData();
                    } else {
                        thumb = item.getThumb();
                    }

                    if (thumb != null) {
                        boolean comp = BitmapCompress.compressForDiDi(this, thumb);
                        if (comp) {
                            // On success, the same path string is written back to whichever field
                            // it was read from.
                            if (item.getThumb() == null) {
                                item.setData(thumb);
                            } else {
                                item.setThumb(thumb);
                            }
                            // The compressed item stays checked; the cap check above has already
                            // left the switch when the limit was exceeded.
                            checkBox.setChecked(true);
                            values[position] = true;
                        } else {
                            GToast.show(this, R.string.error_saveimage);
                            // Returns before the label refresh, leaving the tick as it was.
                            return;
                        }
                    } else {
                        // With no path to compress, this setChecked re-enters the method with
                        // false, which clears the map entry and refreshes the label.
                        checkBox.setChecked(false);
                        values[position] = false;
                        GToast.show(this, R.string.no_image_aaaa);
                    }
                }

                break;

            case 602:
                // Video mode allows a single pick; a second tick gives a count of 2, so it is
                // undone through the same re-entry path.
                if (isChecked && getCheckedItemCount(values) > 1) {
                    checkBox.setChecked(false);
                    values[position] = false;
                    Toast.makeText(
                            this,
                            getString(
                                    R.string.toast_msg_reach_max_number_of_video_selection,
                                    1), Toast.LENGTH_SHORT)
                            .show();

                }

                // 判断文件大小
                if (isChecked && item != null && item.getSize() > 100000000L) {

                    checkBox.setChecked(false);
                    values[position] = false;
                    float size = SizeUtil.bytesToMegabytes(item.getSize());
                    int maxSize = (int) SizeUtil.bytesToMegabytes(100000000L);
                    String msg = getString(R.string.toast_msg_reach_max_video_size, size, maxSize);
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                break;

            default:
                break;
        }

        btnDone.setText(getString(R.string.check_counts, getCheckedItemCount(values), 9));
    }

    @SuppressLint("UseSparseArrays")
    void onDone() {
        Intent data = new Intent();


        long[] idArray = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            idArray[i] = mediaItems.get(i).getId();
        }
        data.putExtra("media_type", 601);
        data.putExtra("media_ids", idArray);
        data.putExtra("media_values", values);

        LogUtils.e("----aaaa-----接收图片：" + idArray.length + "______value:" + values.length);
        LogUtils.e("----aaaa-----接收图片2222：" + idArray[0] + "______value:" + values[0]);

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    // Counts the true entries; an empty array gives 0.
    private int getCheckedItemCount(boolean[] values) {
        int count = 0;
        for (boolean value : values)
            if (value)
                count++;

        return count;
    }
}
