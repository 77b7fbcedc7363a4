/*
 * Lets the user pick a colour filter for an image file whose path arrives as the "filePath" intent
 * extra, then passes that file on to CreateKkBady. The full-size image is held only through a weak
 * reference and is decoded again from the file whenever it has been collected, while a small
 * downsampled copy feeds the gallery previews. Gallery position i pairs the label colorItem[i]
 * with matrix i of getColorType, both for the previews and for the filter applied to the large
 * image on tap. Confirming forwards the untouched file, or first overwrites it with the filtered
 * bitmap, and a 1003 result from the next screen closes this one with 1003 too.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.ColorMatrixUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;

import com.cyrorel.custom.library.adapter.CommAdapter;
import com.cyrorel.custom.library.adapter.CommViewHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 制作背景图
 */
public class CreateKkImage extends BaseActivity {

    @InjectView(R.id.iv_image)
    ImageView iv_image;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.ib_back)
    ImageButton ib_back;
    @InjectView(R.id.mGallery)
    Gallery mGallery;
    @InjectView(R.id.btn_back)
    Button btn_back;
    @InjectView(R.id.btn_ok)
    Button btn_ok;

    /**
     * Labels from R.array.image_matrix; each index is also an index into getColorType, so the
     * array may hold at most its 14 matrices.
     */
    String[] colorItem;
    String filePath;
    int index = 0;
    int height;
    /**
     * Decoded by getBitmapFromPath; null when the file is missing, in which case every preview
     * shows the error drawable instead.
     */
    Bitmap mSmallThumb;// 缩放图，用于显示
    /**
     * The garbage collector may clear this under memory pressure, so every use checks get() and
     * decodes filePath again when it comes back null.
     */
    WeakReference<Bitmap> mBiggerWeakThumb = null;//原始大图
    /**
     * Null until a gallery item is tapped; btn_ok uses that to tell "no filter chosen" from
     * "filter chosen".
     */
    WeakReference<Bitmap> mTmpWeakThumb = null;// 大图
    /**
     * Strong reference taken just before the file is overwritten, so the unfiltered bitmap
     * survives even though the weak reference may drop it.
     */
    Bitmap mBiggerSavedThumb = null;// 保存后仍需保留的原始大图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_kk_image);
        filePath = getIntent().getStringExtra("filePath");
        if (filePath != null) {
            // Full decode at original size for the large view; the thumbnail below is a second,
            // separate decode of the same file.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            mBiggerWeakThumb = new WeakReference<Bitmap>(bitmap);
            mSmallThumb = getBitmapFromPath(getApplicationContext(), filePath);
            // Reads get() right after building the reference, while the local variable still holds
            // the bitmap strongly, so it cannot be null here unless decoding failed.
            iv_image.setImageBitmap(mBiggerWeakThumb.get());
        } else {
            finish();
        }
    }

    /**
     * Empty override: trim-memory callbacks change nothing here and the superclass version is not
     * called.
     */
    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("memory", "onDestroy()");
        // 避免内存泄露
        iv_image.setImageBitmap(null);
        iv_image.setImageDrawable(null);
        iv_image.setImageResource(0);
        iv_image = null;

        // Drops the adapter, whose convert callback reads this activity's fields.
        mGallery.setAdapter(null);
        mGallery = null;

        // The large original is recycled only if it is still reachable and not already recycled.
        if (mBiggerWeakThumb != null) {
            Bitmap bmp = (Bitmap) mBiggerWeakThumb.get();
            if ((bmp != null) && (!bmp.isRecycled())) {
                bmp.recycle();
            }
            mBiggerWeakThumb = null;
        }

        if (mSmallThumb != null) {
            if (!mSmallThumb.isRecycled()) {
                mSmallThumb.recycle();
                mSmallThumb = null;
            }
        }
        // Same reachability and recycled checks for the filtered bitmap.
        if (mTmpWeakThumb != null) {
            Bitmap bmp = (Bitmap) mTmpWeakThumb.get();
            if ((bmp != null) && (!bmp.isRecycled())) {
                bmp.recycle();
            }
            mTmpWeakThumb = null;
        }

        // Requests a collection pass after the references are dropped; the runtime may ignore it.
        System.gc();
    }

    @Override
    protected void initView() {
        // Loaded before the adapter is set, since getCount and convert both read it.
        colorItem = getResources().getStringArray(R.array.image_matrix);
        tv_title.setText(R.string.image_matrix);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No gallery item tapped yet: the file is forwarded unchanged under request code
                // 1003.
                if (mTmpWeakThumb == null) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("filePath", filePath);
                    IntentUtils.startResultActivity(CreateKkImage.this, CreateKkBady.class, 1003, data);

                } else if (mTmpWeakThumb.get() != null) {
                    // Writes the filtered bitmap over the source file, so the next screen reads
                    // the same "filePath" but gets the filtered image. The original is held
                    // strongly first, because the file can no longer restore it.
                    if (mBiggerWeakThumb.get() == null) {
                        // Re-decodes the original if the weak reference was cleared, so the strong
                        // copy taken next has a bitmap to hold.
                        mBiggerWeakThumb = new WeakReference<Bitmap>(BitmapFactory.decodeFile(filePath));
                    }
                    mBiggerSavedThumb = mBiggerWeakThumb.get();
                    // Only when saveMyBitmap returns true is CreateKkBady started; otherwise the
                    // tap ends here. If the filtered bitmap had already been collected, the
                    // enclosing branch is skipped and the tap does nothing.
                    boolean isSave = FileUtils.saveMyBitmap(CreateKkImage.this, mTmpWeakThumb.get(), filePath);
                    if (isSave) {//保存成功
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("filePath", filePath);
                        IntentUtils.startResultActivity(CreateKkImage.this, CreateKkBady.class, 1003, data);
                    }
                }
            }
        });
        //初始化默认控件数
        mGallery.setAdapter(
                new CommAdapter<String>(CreateKkImage.this, null, R.layout.grid_item_createkk) {

                    // Each preview runs the small thumbnail through the matrix at the same
                    // position, so one preview costs a filter pass on the downsampled bitmap
                    // rather than on the full image; getColorType builds a fresh list on every
                    // call.
                    @Override
                    public void convert(CommViewHolder helper, int position,
                                        String item) {

                        ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
                        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
                        if (mSmallThumb != null) {
                            iv_image.setImageBitmap(ColorMatrixUtils.getMatrixImage(mSmallThumb, getColorType().get(position)));
                        } else {
                            iv_image.setImageResource(R.drawable.image_error);
                        }
                        tv_name.setText(colorItem[position]);
                    }

                    @Override
                    public int getCount() {
                        // The item count comes from the label array alone, and is zero while it is
                        // null.
                        return colorItem == null ? 0 : colorItem.length;
                    }
                });
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {//调用每个图片的显示效果

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                index = position;

                // 原始大图已被回收时重新加载
                if (mBiggerWeakThumb.get() == null) {
                    // The original was collected: decode it again from the file before filtering.
                    mBiggerWeakThumb = null;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    mBiggerWeakThumb = new WeakReference<Bitmap>(bitmap);
                }
                mTmpWeakThumb = null;
                // The filter always starts from the unfiltered original, so choosing one filter
                // after another does not stack them, and the result matches what btn_ok writes.
                // The new bitmap is held only weakly here; the ImageView's drawable is what keeps
                // it reachable.
                mTmpWeakThumb = new WeakReference<Bitmap>(ColorMatrixUtils.getMatrixImage(mBiggerWeakThumb.get(), getColorType().get(position)));//显示图片
                iv_image.setImageBitmap(mTmpWeakThumb.get());
            }
        });
        // Starts the gallery at position 2, the third preview; this only moves the selection, and
        // the large image stays unfiltered until an item is tapped.
        mGallery.setSelection(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode: any child that finishes with 1003 closes this
        // screen and passes 1003 up.
        switch (resultCode) {
            case 1003:
                setResult(1003);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 对照的图片的加载
     * @return
     */
    private ArrayList<float[]> getColorType() {
        //原图
        ArrayList<float[]> datas = new ArrayList<float[]>();
        // Position 0 is colormatrix_yuantu; this order must match the label order in
        // R.array.image_matrix, since both are indexed by gallery position.
        datas.add(ColorMatrixUtils.colormatrix_yuantu);
        datas.add(ColorMatrixUtils.colormatrix_lomo);
        datas.add(ColorMatrixUtils.colormatrix_heibai);
        datas.add(ColorMatrixUtils.colormatrix_huajiu);
        datas.add(ColorMatrixUtils.colormatrix_gete);
        datas.add(ColorMatrixUtils.colormatrix_ruise);
        datas.add(ColorMatrixUtils.colormatrix_danya);
        datas.add(ColorMatrixUtils.colormatrix_jiuhong);
        datas.add(ColorMatrixUtils.colormatrix_qingning);
        datas.add(ColorMatrixUtils.colormatrix_langman);
        datas.add(ColorMatrixUtils.colormatrix_guangyun);
        datas.add(ColorMatrixUtils.colormatrix_landiao);
        datas.add(ColorMatrixUtils.colormatrix_menghuan);
        datas.add(ColorMatrixUtils.colormatrix_yese);
        return datas;
    }

    /**
     * Two-pass decode: the first pass only fills options with the image size, and the second
     * decodes with the inSampleSize from getOptionsSampleSize. Returns null when the file does not
     * exist.
     */
    public static Bitmap getBitmapFromPath(Context context, String imagePath) {
        Bitmap bitmap = null;
        File picFile = new File(imagePath);
        if (picFile.exists()) {
            //1读取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//表示只获取图片大小，不加载到内存中
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;//获取宽高之后改为false
            //2计算缩放比
            //这里缩放是为了加载到内存中图片要尽量的小。
            int optionsSampleSize = getOptionsSampleSize(context, options);
            //3重新读入图片，注意此时要把options.inJustDecodeBounds 设为 false
            options.inSampleSize = optionsSampleSize;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        return bitmap;
    }

    /**
     * @param context
     * @param options
     * @return
     * 该方法主要用来计算缩放比，这个缩放比是用来压缩图片的
     */
    private static int getOptionsSampleSize(Context context, BitmapFactory.Options options) {
        int sample = 1;
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // Each ratio counts how many whole 120dp units fit in that dimension. Example at density
        // 2.0 (240px per unit) with an image 1080 wide and 1920 high: sampleHeight = 1920/240 = 8,
        // and sampleWidth = 1080/240 = 4.5, truncated to 4.
        int sampleHeight = (int) (imageHeight / (120 * context.getResources().getDisplayMetrics().density));
        int sampleWidth = (int) (imageWidth / (120 * context.getResources().getDisplayMetrics().density));
        // The larger ratio wins only when the smaller one is at least 1: in the example, 8 > 4 and
        // 4 >= 1, so sample is 8 and the image decodes at about 135x240. If either dimension is
        // under one unit (a 200px-wide image gives ratio 0), no branch matches and sample stays 1,
        // a full-size decode.
        if (sampleHeight > sampleWidth && sampleWidth >= 1) {
            sample = sampleHeight;
        } else if (sampleHeight < sampleWidth && sampleHeight >= 1) {
            sample = sampleWidth;
        } else if (sampleHeight == sampleWidth && sampleHeight > 1) {
            sample = sampleWidth;
        }

        return sample;
    }


}
