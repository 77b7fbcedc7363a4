/*
 * Lets the user pick images or videos from the device's MediaStore in a grid whose first cell is a
 * capture cell, and hands the picks back to the caller. onCreate binds the top bar. An AsyncTask
 * then binds the other views on the UI thread, queries every image in the background to build the
 * grid items and the folder list, and in onPostExecute attaches both adapters and restores checks
 * from CreateDaily.mapImage. Checked state is shared through CreateDaily.mapImage, which maps a
 * media id to a grid position, and through the static mediaArray; GalleryAdapter callbacks keep
 * that map and the button labels in step. Choosing a folder rebuilds the grid from a fresh query,
 * and the capture cell opens a camera or recorder whose result closes the gallery.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.CreateDaily;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.log.BucketAdapter;
import ixtetro.qiwo.com.babycare.log.GalleryAdapter;
import ixtetro.qiwo.com.babycare.log.MediaItem;
import ixtetro.qiwo.com.babycare.log.SlidingUpPanelLayout;

import butterknife.ButterKnife;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself with every GalleryAdapter it builds for check-count changes and cell taps; in
 * each grid it builds, position 0 is the capture cell rather than a media item.
 */
@SuppressLint("UseSparseArrays")
public class MediaGalleryActivity extends FragmentActivity
        implements GalleryAdapter.OnCounterChangedListener,
        GalleryAdapter.OnMediaItemClickListener {
    public static final String KEY_MEDIA_TYPE = "media_type";
    /**
     * Long array of media ids that were already chosen; it is read from the intent only in
     * onPostExecute.
     */
    public static final String KEY_MEDIA_IDS = "media_ids";
    /**
     * Key for the list of checked MediaItem objects, both in results returned to the caller and in
     * the intent sent to the review screen.
     */
    public static final String KEY_CHECKED_MEDIA = "checked_media";
    public static final String KEY_MEDIA_VALUES = "media_values";
    public static final String KEY_MEDIA_POSITION = "media_position";
    public static final String KEY_VIDEO_PATH = "video_path";
    public static final String MEDIA_CARGO = "media_cargo"; // 视频录制或照片拍摄后关闭相机Activity时，作为返回参数的相应对象

    public static final int MAX_IMAGE_COUNT = 9; // 设置用户可选图片的最大数量；如需修改最大数量请在此处更改
    public static final int MAX_VIDEO_COUNT = 1; // 设置用户可选视频的最大数量；如需修改最大数量请在此处更改
    public static LongSparseArray<MediaItem> mediaArray;
    /**
     * The load loops start at this index, so their first pass stores an empty MediaItem under key
     * 0 (i + 1) before any cursor row is read.
     */
    static final int CAPTURE_ACTION_INDEX = -1;
    /**
     * Asks for the newest first by date taken, but once items are keyed by media id in a
     * LongSparseArray, iteration follows the keys in ascending order instead.
     */
    static final String IMG_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    static final String[] IMG_COLUMNS = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    /**
     * The reloads for all images and for one folder use this set, because the folder list is built
     * only once, in initImageDate.
     */
    static final String[] IMG_COLUMNS_NO_BUCKET = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
    };
    static final String[] IMG_THUMB_COLUMNS = {MediaStore.Images.Thumbnails.DATA};
    static final String VIDEO_ORDER = MediaStore.Video.Media.DATE_TAKEN + " DESC";
    static final String[] VIDEO_COLUMNS = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };
    static final String[] VIDEO_COLUMNS_NO_BUCKET = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE,
    };
    static final String[] VIDEO_THUMB_COLUMNS = {MediaStore.Images.Thumbnails.DATA};
    /**
     * Applied through ButterKnife.apply to every button in countingButtons, so Done and preview
     * are enabled or disabled together.
     */
    static final ButterKnife.Setter<View, Boolean> ENABLED = new ButterKnife.Setter<View, Boolean>() {
        @Override
        public void set(View view, Boolean value, int index) {
            view.setEnabled(value);
        }
    };
    TextView actionBatTitle;
    Button btnDone; // 顶部菜单
    ImageButton btnBack;
    GridView gridView; // 各文件夹：媒体库的显示
    Button btnSource; // 不同文件夹的过滤切换按钮
    Button btnPreview; // “仅已选”的切换按钮
    SlidingUpPanelLayout slider;
    ListView sourceList; // 文件夹选择（展示）框
    /**
     * One static builder is reused by logQueryData, which clears it on each call.
     */
    static final StringBuilder builder = new StringBuilder();

    LoadingDialog loading;
    List<Button> countingButtons; // 放置“完成”和“预览”按钮
    BucketAdapter bucketAdapter; // 文件夹页面的适配器
    private ContentResolver contentResolver;
    private int mediaType;
    private long[] mediaIds;
    private GalleryAdapter galleryAdapter; // 媒体库图片的适配器
    /**
     * Maps a grid position to its checked flag; getCheckStatusArray creates it once and keeps it
     * across folder switches.
     */
    private SparseBooleanArray mediaCheckArray;
    private LongSparseArray<MediaItem> mediaSubsetArray; // 文件夹过滤后的存储的文件集合
    private LongSparseArray<String> mediaDirArray; // 文件夹的存储集合
    /**
     * Shown on both buttons in onPostExecute; only setVideoCount changes it from 0.
     */
    int count = 0;

    /**
     * Runs from the task's onPreExecute on the UI thread, so every view must already be inflated. btnDone is set in
     * initActionBar, which onCreate calls before starting the task; without that order a null
     * would be added to countingButtons.
     */
    private void init() {
        gridView = (GridView) findViewById(R.id.grid);
        // 左侧按钮：底部菜单选择文件夹
        btnSource = (Button) findViewById(R.id.src_switcher);
        btnSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSourceClick();
            }
        });
        // 右侧按钮：预览功能
        btnPreview = (Button) findViewById(R.id.preview);
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onPreviewClick();
            }
        });

        slider = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        sourceList = (ListView) findViewById(R.id.src_list);
        sourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row's id is its bucket id (the adapter's key). Key 0 means all media.
                onBucketItemClick((TextView) arg1, arg3);
            }
        });

        // onCounterChanged toggles these two buttons as one group, so both must be non-null by the
        // time a check event arrives.
        countingButtons = new ArrayList<>();
        countingButtons.add(btnDone);
        countingButtons.add(btnPreview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //要在setContentView前调用，去除标题栏

        setContentView(R.layout.activity_media_gallery);
        initActionBar();
        // The task binds the remaining views, loads images off the UI thread and attaches the
        // adapters when it finishes.
        new GetAsyncHttps().execute();
    }

    /**
     * Binds the top bar: back finishes with the checked items or a cancel, and done finishes only
     * when something is checked.
     */
    private void initActionBar() {
        actionBatTitle = (TextView) findViewById(R.id.action_bar_title);
        btnDone  = (Button) findViewById(R.id.done);
        btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackClick();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onOkClick();
            }
        });

        ButterKnife.inject(this);
    }

    /**
     * 初始化按钮/菜单上的数字
     *
     */
    private void setCount(long[] mediaIds) {
        // Both labels come from the size of CreateDaily.mapImage, so with three entries Done reads
        // three of MAX_IMAGE_COUNT and preview reads three.
        int counts = CreateDaily.mapImage.size();
        btnDone.setText(getString(R.string.check_counts, CreateDaily.mapImage.size(), MAX_IMAGE_COUNT));
        btnPreview.setText(getString(R.string.preview_counts, counts));
    }

    private void setVideoCount(long[] mediaIds) {
        // count keeps its previous value when no ids are given; Done still reports mapImage's size
        // against MAX_VIDEO_COUNT, while preview reports count.
        if (mediaIds != null) {
            count = mediaIds.length;
        }
        btnDone.setText(getString(R.string.check_counts, CreateDaily.mapImage.size(), MAX_VIDEO_COUNT));
        btnPreview.setText(getString(R.string.preview_counts, count));
    }

    /**
     * 在GetAsyncHttps的后台任务中加载图片数据
     *
     */
    private void initImageDate() {
        // 展示所有的图片
        mediaDirArray.put(0, getString(R.string.all_images)); // default

        // Runs on the worker thread; it fills mediaArray and mediaDirArray and builds both
        // adapters, which onPostExecute then attaches on the UI thread.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMG_COLUMNS, null, null, IMG_ORDER);
        // 获取所有图片的字段序列
        int dataColumnIndex = cursor.getColumnIndex(IMG_COLUMNS[0]);
        int idColumnIndex = cursor.getColumnIndex(IMG_COLUMNS[1]);
        int sizeColumnIndex = cursor.getColumnIndex(IMG_COLUMNS[2]);
        int mimeColumnIndex = cursor.getColumnIndex(IMG_COLUMNS[3]);
        int bucketIdColumnIndex = cursor.getColumnIndex(IMG_COLUMNS[4]);
        int bucketNameColumnIndex = cursor.getColumnIndex(IMG_COLUMNS[5]);

        // image的每一个item的存储，包括相机选项（key为0），在LongSparseArray数组中：value即为 MediaItem
        for (int i = -1; i < cursor.getCount(); i++) {
            // The extra first pass (i = -1) inserts the capture cell under key 0; each later pass
            // reads cursor row i.
            if (i == CAPTURE_ACTION_INDEX) {
                mediaArray.put(i + 1, new MediaItem()); // index:0
            } else {
                // A row the cursor cannot reach is skipped rather than ending the loop.
                if (!cursor.moveToPosition(i)) continue;
                String path = cursor.getString(dataColumnIndex);
                Long id = cursor.getLong(idColumnIndex);
                Long size = cursor.getLong(sizeColumnIndex);
                String mime = cursor.getString(mimeColumnIndex);
                Long bucketId = cursor.getLong(bucketIdColumnIndex);
                String bucketName = cursor.getString(bucketNameColumnIndex);
                // 忽略小于50KB的图片
                if (size < 50 * 1024)
                    continue;
                // Rows without a file path are dropped, so every stored image has a path for the
                // rename step and for the grid.
                if (TextUtils.isEmpty(path))
                    continue;
                MediaItem image;
                image = new MediaItem();
                image.setId(id);
                image.setSize(size);
                image.setMime(mime);
                // The file on disk is renamed without the spaces in its name, and the stored path
                // follows it only when the rename took place. For example, "/a/my pic.jpg" becomes
                // "/a/mypic.jpg", so the item points at the renamed file.
                if (path.contains(" ")){
                    File original = new File(path);
                    File renamed = new File(original.getParent(), original.getName().replace(" ", ""));
                    renameFile(path);
                    if (!original.exists() && renamed.exists()) {
                        path = renamed.getPath();
                    }
                }
                image.setData(path);

                // Looks up the mini thumbnail by image id; when there is none, the item's thumb
                // stays unset and the log shows it empty.
                Cursor thumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, IMG_THUMB_COLUMNS);
                int indexDataThumb = thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                if (thumbCursor.moveToFirst()) {
                    image.setThumb(thumbCursor.getString(indexDataThumb));
                }
                thumbCursor.close();
                // Only images that pass both filters reach the log and the arrays.
                LogUtils.i("path", logQueryData(path, image.getThumb(), id, size, mime, bucketId, bucketName));
                // 以图片id为键存储遍历到的图片item信息
                mediaArray.put(id, image);
                // 向文件夹信息存储集合中存入每一个图片，
                if (mediaDirArray.indexOfKey(id) < 0) {
                    // 通过调试得出bucketId就是文件夹的id（mediaDirArray中的键值），但有的同名文件夹id不同，
                    //   根据name查找起来id有点不同，如果是name确保不会重复的话直接使用MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
                    mediaDirArray.put(bucketId, bucketName);
                }
            }

        }
        cursor.close();
        // 对存储的媒体文件集合使用倒序排列
        mediaArray = sortSparseArray(mediaArray);
        // 将相机项放回首位，原首项移到最后一项
        MediaItem first = mediaArray.valueAt(0);
        mediaArray.put(0, new MediaItem());
        mediaArray.put(mediaArray.size() - 1, first);
        // The count includes the capture cell, so three kept images log four.
        LogUtils.i("path", "image set counts: " + mediaArray.size());

        // mediaArray is passed as both the shown set and the full set; onBucketItemClick later
        // passes a subset in the first slot. This first call to getCheckStatusArray also sizes
        // mediaCheckArray to mediaArray.
        galleryAdapter = new GalleryAdapter(this, R.layout.media_grid_image_cell, mediaType, mediaArray, mediaArray, getCheckStatusArray());
        galleryAdapter.setOnCounterChangedListener(this);
        galleryAdapter.setOnMediaItemClickListener(this);

        // The folder list shows the all-images label under key 0, followed by one row per key
        // collected in the loop above.
        bucketAdapter = new BucketAdapter(this, R.layout.row_bucket, mediaDirArray);
    }

    /**
     * 重命名图片路径
     *
     */
    private static void renameFile(String filePath) {
        File file = new File(filePath);
        // Only the file name loses its spaces, and an existing file of that name is left alone.
        // The result of renameTo is ignored; the caller checks which file exists afterwards.
        File target = new File(file.getParent(), file.getName().replace(" ", ""));
        // Because the rename is skipped when the target exists, a second file whose name differs
        // only by spaces keeps its original name, and the caller then keeps its original path.
        if (!target.exists()) {
            file.renameTo(target);
        }
    }

    /**
     * 对LongSparseArray<MediaItem>类型的数组进行倒序排列
     *
     */
    private LongSparseArray<MediaItem> sortSparseArray(LongSparseArray<MediaItem> arr) {
        // Copies the values in key order, reverses them and stores them back under keys 0 to n-1,
        // so after the call a key equals a grid position; for example {0:a, 5:b, 9:c} becomes
        // {0:c, 1:b, 2:a}. The same instance is cleared and returned.
        List<MediaItem> list = new ArrayList<>();
        int size = arr.size();
        for (int i = 0; i < size; i++) {
            list.add(arr.valueAt(i));
        }
        Collections.reverse(list);

        arr.clear();
        size = list.size();
        for (int i = 0; i < size; i++) {
            arr.put(i, list.get(i));
        }

        return arr;
    }

    /**
     * log查询到的image或video信息
     *
     */
    private String logQueryData(String path, String thumb, Long id, Long size, String mime, Long bucketId, String bucketName) {
        // Clearing first means each call returns only its own record rather than an accumulation
        // of earlier ones.
        builder.setLength(0);
        builder.append("\n")
                .append("ID: ").append(id).append("\n")
                .append("Path: ").append(path).append("\n")
                .append("Thumb Path: ").append(thumb).append("\n")
                .append("Size: ").append(size).append("\n")
                .append("Mime: ").append(mime).append("\n")
                .append("Bucket ID: ").append(bucketId).append("\n")
                .append("Bucket Name: ").append(bucketName).append("\n");
        return builder.toString();
    }

    /**
     * 选中的和不被选中的item的配置
     *
     */
    private SparseBooleanArray getCheckStatusArray() {
        // 将崩溃的页面重新展示后，在此时将选中过的item重新配置为选中的item
        if (mediaCheckArray == null) {
            // Built only once; later calls keep this instance, so flags set earlier survive a
            // folder switch unless the id pass below rewrites them.
            mediaCheckArray = new SparseBooleanArray();
            for (int pos = 0; pos < mediaArray.size(); pos++) {
                mediaCheckArray.put(pos, false);
            }
        }
        // mediaIds is read from the intent only in onPostExecute, so during the first load from
        // initImageDate it is still null and every position stays false.
        if (mediaIds == null || mediaIds.length == 0) {
            return mediaCheckArray;
        }

        // The ids are boxed into a list so contains can compare them with getId; each position
        // scans the whole list, so n items and k ids cost n times k comparisons.
        List<Long> ids = new ArrayList<>();
        int lenght = mediaIds.length;
        for (int i = 0; i < lenght; i++) {
            ids.add(mediaIds[i]);
        }
        for (int i = 0; i < mediaArray.size(); i++) {
            // A position is checked when the id of the item at that position appears in mediaIds.
            // Null values are never checked.
            if (mediaArray.valueAt(i) != null && ids.contains(mediaArray.valueAt(i).getId())) {
                mediaCheckArray.put(i, true);
            } else {
                mediaCheckArray.put(i, false);
            }
        }
        return mediaCheckArray;
    }

    /**
     * 实现GalleryAdapter.OnCounterChangedListener接口的本类的回调方法
     *
     */
    @Override
    public void onCounterChanged(int counts) {
        LogUtils.e(counts + "-----111111111-------onCounterChanged:" + CreateDaily.mapImage.size());
        // Done shows how many ids CreateDaily.mapImage holds, against MAX_IMAGE_COUNT, while
        // preview shows the count the adapter reports.
        btnDone.setText(getString(R.string.check_counts, CreateDaily.mapImage.size(), MAX_IMAGE_COUNT));
        btnPreview.setText(getString(R.string.preview_counts, counts));

        // A count of 0 disables Done and preview together, so neither can be pressed with nothing
        // checked; any positive count enables both.
        if (counts == 0) {
            ButterKnife.apply(countingButtons, ENABLED, false);
        } else {
            ButterKnife.apply(countingButtons, ENABLED, true);
        }
    }

    @Override
    public void onCounterChanged(int postion, int counts, boolean isChecked) {
        // The position is used as a mediaArray key, which after sortSparseArray equals the grid
        // position; key 4 is the fifth cell of the full list.
        int key = postion;
        MediaItem item = mediaArray.get(key);
        if (isChecked) {
            // A check adds an id-to-position entry only when no id already maps to this position,
            // so a repeated check for the same cell leaves the map and the adapter unchanged.
            if (!CreateDaily.mapImage.containsValue(key)) {
                CreateDaily.mapImage.put(item.getId(), key);
                galleryAdapter.setGlobalCheckStatusAt(key, isChecked);
            }
        } else {
            // An uncheck removes the entry by media id and clears the adapter's global state for
            // this position; an id that is not in the map changes nothing.
            if (CreateDaily.mapImage.containsKey(item.getId())) {
                CreateDaily.mapImage.remove(item.getId());
                galleryAdapter.deleteGlobalCheckStatusAt(key);
            }
        }
        LogUtils.e(CreateDaily.mapImage.size() + "-----22222222-------onCounterChanged:" + CreateDaily.mapImage.toString());
        btnDone.setText(getString(R.string.check_counts, CreateDaily.mapImage.size(), MAX_IMAGE_COUNT));
        btnPreview.setText(getString(R.string.preview_counts, counts));

        if (counts == 0) {
            ButterKnife.apply(countingButtons, ENABLED, false);
        } else {
            ButterKnife.apply(countingButtons, ENABLED, true);
        }
    }

    /**
     * 实现GalleryAdapter.onMediaItemClickListener接口的回调方法
     *
     */
    @Override
    public void onMediaItemClick(int position) {
        LogUtils.e(mediaArray.get(position).getId() + "----1111--------position:" + position);
        // For mediaType 601, the capture cell shows a toast when the image limit is reached and
        // otherwise opens CameraActivity with request 509. For 602 it uses the video limit and
        // opens VideoRecorderActivity with request 510. Any other type does nothing.
        if (position == 0) {
            switch (mediaType) {
                case 601:
                    if (galleryAdapter.getCheckItems().size() >= MAX_IMAGE_COUNT) {
                        String msg = getString(R.string.toast_msg_reach_max_number_of_image_selection, MAX_IMAGE_COUNT);
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, CameraActivity.class);
                        startActivityForResult(intent, 509);
                    }
                    break;
                case 602:
                    if (galleryAdapter.getCheckItems().size() >= MAX_VIDEO_COUNT) {
                        String msg = getString(R.string.toast_msg_reach_max_number_of_video_selection, MAX_VIDEO_COUNT);
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, VideoRecorderActivity.class);
                        startActivityForResult(intent, 510);
                    }
                    break;
            }
        } else {
            switch (mediaType) {
                case 601:
                    // The review screen receives flags for every cell except the capture cell, so
                    // values[i] is the flag of grid position i + 1 and the clicked position is
                    // shifted down by one. Clicking position 3 sends index 2, whose flag is
                    // mediaCheckArray at 3.
                    boolean[] values = new boolean[mediaArray.size() - 1];
                    for (int index = 0; index < values.length; index++) {
                        values[index] = mediaCheckArray.get(index + 1);
                    }
                    Intent intent = new Intent(this, MediaGalleryImagesReviewActivity.class);
                    intent.putExtra(KEY_MEDIA_VALUES, values);
                    intent.putExtra(KEY_MEDIA_POSITION, position - 1);
                    intent.putExtra(KEY_MEDIA_TYPE, 601);
                    intent.putExtra("isType", 0);//判断是全部查看还是查看已选择
                    // Request 503 returns through onActivityResult, which reapplies
                    // CreateDaily.mapImage to the adapter.
                    startActivityForResult(intent, 503);
                    break;
                case 602:
                    Intent intent2 = new Intent(this, MediaGalleryVideoReviewActivity.class);
                    // The video path is read by index, not by key, from the full mediaArray.
                    String path2 = mediaArray.valueAt(position).getData();
                    intent2.putExtra(KEY_VIDEO_PATH, path2);
                    startActivity(intent2);
                    break;
            }
        }
    }

    /**
     * 返回物理按键的控制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets a result: with at least one checked item the caller gets code 703
        // and the list, otherwise RESULT_CANCELED. The event still goes to the default handling,
        // which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && galleryAdapter != null) {
            ArrayList<MediaItem> list = galleryAdapter.getCheckItems();
            if (list.size() > 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(KEY_CHECKED_MEDIA, list);
                setResult(703, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 顶部菜单上点击返回
     *
     */
    void onBackClick() {
        // Follows the same result rules as the back key, and also sets RESULT_CANCELED when no
        // adapter was built; it then finishes on its own.
        if (galleryAdapter != null) {
            ArrayList<MediaItem> list = galleryAdapter.getCheckItems();
            if (list.size() > 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(KEY_CHECKED_MEDIA, list);
                setResult(703, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 顶部菜单上点击done，编辑图片
     *
     */
    void onOkClick() {
        // Done finishes only when at least one item is checked; with none checked, or before the
        // adapter exists, the tap does nothing and the gallery stays open.
        if (galleryAdapter != null) {
            ArrayList<MediaItem> list = galleryAdapter.getCheckItems();
            if (list.size() > 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(KEY_CHECKED_MEDIA, list);
                setResult(703, intent);
                finish();
            }
        }
    }

    /**
     * 底部菜单上的预览按钮功能：将选择的图片跳转到预览页面
     *
     */
    void onPreviewClick() {
        if (galleryAdapter == null) {
            return;
        }
        Intent intent = new Intent(this, MediaGalleryImagesReviewActivity.class);
        ArrayList<MediaItem> list = galleryAdapter.getCheckItems();

        // Every flag is true because the list holds only checked items, and index 0 opens the
        // first of them.
        boolean[] values = new boolean[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = true;
        }
        intent.putParcelableArrayListExtra(KEY_CHECKED_MEDIA, list);
        intent.putExtra(KEY_MEDIA_VALUES, values);
        intent.putExtra(KEY_MEDIA_POSITION, 0);
        intent.putExtra(KEY_MEDIA_TYPE, mediaType);
        intent.putExtra("isType", 1);//判断是全部查看还是查看已选择
        startActivityForResult(intent, 503);
    }

    /**
     * 底部菜单上的文件夹选择按钮的点击事件
     *
     */
    void onSourceClick() {
        // Toggles the folder panel; onBucketItemClick collapses it again once a folder is chosen.
        if (slider.isPanelExpanded()) {
            slider.collapsePanel();
        } else {
            slider.expandPanel();
        }
    }

    /**
     * 选中文件夹时，切换页面重新加载查询到的存储文件
     *
     */
    void onBucketItemClick(TextView textView, long id) {
        // The subset is cleared first because the read methods only add to it; otherwise entries
        // from the previous folder would remain.
        mediaSubsetArray.clear();

        switch (mediaType) {
            case 601:
                // id is the bucket id from the bucket list, with 0 as the all-items row.
                if (id == 0) {// 所有图片
                    readAllImages(mediaSubsetArray);
                } else { // 文件夹选中图片的路径都存在当前文件夹下
                    readImagesInBucket(mediaSubsetArray, id);
                }
                break;
            case 602:
                if (id == 0) {// 所有videos
                    readAllVideos(mediaSubsetArray);
                } else {
                    readVideosInBucket(mediaSubsetArray, id);
                }
                break;
        }
        // mediaArray keeps the order it was given when it was first loaded.

        galleryAdapter = new GalleryAdapter(this, R.layout.media_grid_image_cell, mediaType, mediaSubsetArray, mediaArray, getCheckStatusArray());
        galleryAdapter.setOnCounterChangedListener(this);
        galleryAdapter.setOnMediaItemClickListener(this);
        gridView.setAdapter(galleryAdapter);

        slider.collapsePanel();
        // The switch button takes the label of the tapped row, such as the all-images title for
        // key 0.
        btnSource.setText(textView.getText());
    }


    /**
     * 读取所有图片
     */
    private void readAllImages(LongSparseArray<MediaItem> mediaSubset) { // image/jpeg, image/png, image/jpg
        // Unlike initImageDate, this keeps images under 50 KB and leaves paths containing spaces
        // as they are. Each item is keyed by media id after the capture cell at key 0, so the
        // array iterates in ascending id order.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMG_COLUMNS_NO_BUCKET, null, null, IMG_ORDER);
        int dataColumnIndex = cursor.getColumnIndex(IMG_COLUMNS_NO_BUCKET[0]);
        int idColumnIndex = cursor.getColumnIndex(IMG_COLUMNS_NO_BUCKET[1]);
        int sizeColumnIndex = cursor.getColumnIndex(IMG_COLUMNS_NO_BUCKET[2]);
        int mimeColumnIndex = cursor.getColumnIndex(IMG_COLUMNS_NO_BUCKET[3]);

        for (int i = -1; i < cursor.getCount(); i++) {
            if (i == CAPTURE_ACTION_INDEX) {
                mediaSubset.put(i + 1, new MediaItem());
            } else {
                if (!cursor.moveToPosition(i)) continue;
                Long image_id = cursor.getLong(idColumnIndex);
                Long size = cursor.getLong(sizeColumnIndex);
                String mime = cursor.getString(mimeColumnIndex);
                String path = cursor.getString(dataColumnIndex);

                MediaItem image;
                image = new MediaItem();
                image.setId(image_id);
                image.setSize(size);
                image.setMime(mime);
                image.setData(path);

                Cursor thumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(contentResolver, image_id, MediaStore.Images.Thumbnails.MINI_KIND, IMG_THUMB_COLUMNS);
                int indexDataThumb = thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                if (thumbCursor.moveToFirst()) {
                    image.setThumb(thumbCursor.getString(indexDataThumb));
                }
                thumbCursor.close();

                mediaSubset.put(image_id, image);
            }
        }
        cursor.close();
        LogUtils.d(new StringBuilder().append("subset counts: ").append(mediaSubset.size()).toString());
    }

    /**
     * 按照选中的文件夹的分类展示图片
     */
    private void readImagesInBucket(LongSparseArray<MediaItem> mediaSubset, long id) { // image/jpeg, image/png, image/jpg
        // The folder id is a long appended to the selection, so the filter is a plain numeric
        // comparison such as BUCKET_ID = 123.
        String selection = MediaStore.Images.Media.BUCKET_ID + " = " + id;
        LogUtils.d("selection: " + selection);
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMG_COLUMNS_NO_BUCKET, selection, null, IMG_ORDER);
        int dataColumnIndex = cursor.getColumnIndex(IMG_COLUMNS_NO_BUCKET[0]);
        int idColumnIndex = cursor.getColumnIndex(IMG_COLUMNS_NO_BUCKET[1]);
        int sizeColumnIndex = cursor.getColumnIndex(IMG_COLUMNS_NO_BUCKET[2]);

        // With an empty cursor only the first pass runs, so a folder with no images still yields
        // the capture cell alone. The mime type is neither read nor set here.
        for (int i = -1; i < cursor.getCount(); i++) {
            if (i == CAPTURE_ACTION_INDEX) {
                mediaSubset.put(i + 1, new MediaItem());
            } else {
                if (!cursor.moveToPosition(i)) continue;
                Long image_id = cursor.getLong(idColumnIndex);
                Long size = cursor.getLong(sizeColumnIndex);
                String path = cursor.getString(dataColumnIndex);

                MediaItem image;
                image = new MediaItem();
                image.setId(image_id);
                image.setSize(size);
                image.setData(path);

                Cursor thumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(contentResolver, image_id, MediaStore.Images.Thumbnails.MINI_KIND, IMG_THUMB_COLUMNS);
                int indexDataThumb = thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                if (thumbCursor.moveToFirst()) {
                    image.setThumb(thumbCursor.getString(indexDataThumb));
                }
                thumbCursor.close();

                mediaSubset.put(image_id, image);
            }

        }
        cursor.close();

        LogUtils.d(new StringBuilder().append("subset counts: ").append(mediaSubset.size()).toString());
    }

    /**
     * 视频的显示逻辑展示
     */
    private void readAllVideos(LongSparseArray<MediaItem> mediaSubset) { // video/mp4, video/3gp
        // Bucket columns are read only for the log record. As with images, key 0 is the capture
        // cell and every other item is keyed by video id.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, VIDEO_ORDER);
        int dataColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[0]);
        int idColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[1]);
        int sizeColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[2]);
        int mimeColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[3]);
        int bucketIdColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[4]);
        int bucketNameColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[5]);

        for (int i = -1; i < cursor.getCount(); i++) {
            if (i == CAPTURE_ACTION_INDEX) {
                mediaSubset.put(i + 1, new MediaItem());
            } else {
                if (!cursor.moveToPosition(i)) continue;
                String path = cursor.getString(dataColumnIndex);
                Long id = cursor.getLong(idColumnIndex);
                Long size = cursor.getLong(sizeColumnIndex);
                String mime = cursor.getString(mimeColumnIndex);
                Long bucketId = cursor.getLong(bucketIdColumnIndex);
                String bucketName = cursor.getString(bucketNameColumnIndex);

                MediaItem video;
                video = new MediaItem();
                video.setId(id);
                video.setSize(size);
                video.setMime(mime);
                video.setData(path);

                // Video thumbnails come from a separate query on the thumbnails table filtered by
                // VIDEO_ID; a video with no row there is left with no thumb.
                Cursor thumbCursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, VIDEO_THUMB_COLUMNS, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + id, null, null);
                int indexDataThumb = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                if (thumbCursor.moveToFirst()) {
                    video.setThumb(thumbCursor.getString(indexDataThumb));
                }
                thumbCursor.close();
                LogUtils.i(logQueryData(path, video.getThumb(), id, size, mime, bucketId, bucketName));

                mediaSubset.put(id, video);
            }
        }
        cursor.close();
        LogUtils.i("video counts: " + mediaSubset.size());
    }

    /**
     * 视频的按文件夹展示的逻辑
     *
     */
    private void readVideosInBucket(LongSparseArray<MediaItem> mediaSubset, long id) { // video/mp4, video/3gp
        // Works like readAllVideos but limited to one folder id, and still places the capture cell
        // at key 0 when the folder holds no videos.
        String selection = MediaStore.Video.Media.BUCKET_ID + " = " + id;
        LogUtils.d("video selection: " + selection);
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, selection, null, VIDEO_ORDER);
        int dataColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[0]);
        int idColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[1]);
        int sizeColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[2]);
        int mimeColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[3]);
        int bucketIdColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[4]);
        int bucketNameColumnIndex = cursor.getColumnIndex(VIDEO_COLUMNS[5]);

        for (int i = -1; i < cursor.getCount(); i++) {
            if (i == CAPTURE_ACTION_INDEX) {
                mediaSubset.put(i + 1, new MediaItem());
            } else {
                if (!cursor.moveToPosition(i)) continue;
                String path = cursor.getString(dataColumnIndex);
                Long video_id = cursor.getLong(idColumnIndex);
                Long size = cursor.getLong(sizeColumnIndex);
                String mime = cursor.getString(mimeColumnIndex);
                Long bucketId = cursor.getLong(bucketIdColumnIndex);
                String bucketName = cursor.getString(bucketNameColumnIndex);

                MediaItem video;
                video = new MediaItem();
                video.setId(video_id);
                video.setSize(size);
                video.setMime(mime);
                video.setData(path);

                Cursor thumbCursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, VIDEO_THUMB_COLUMNS, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + video_id, null, null);
                int indexDataThumb = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                if (thumbCursor.moveToFirst()) {
                    video.setThumb(thumbCursor.getString(indexDataThumb));
                }
                thumbCursor.close();
                LogUtils.i(logQueryData(path, video.getThumb(), id, size, mime, bucketId, bucketName));

                mediaSubset.put(video_id, video);
            }
        }
        cursor.close();

        LogUtils.i("video counts: " + mediaSubset.size());
    }

    private int getTargetBucketListHeight() {
        // Caps the folder panel at the grid height minus the header, and otherwise fits every row:
        // a 1200 px grid with a 100 px header and 5 rows of 120 px gives min(1100, 600) = 600.
        int maxHeight = gridView.getHeight() - getResources().getDimensionPixelSize(R.dimen.height_header);
        int counts = sourceList.getAdapter().getCount();
        int bucketHeight = getResources().getDimensionPixelSize(R.dimen.row_bucket_height);
        return Math.min(maxHeight, counts * bucketHeight);
    }

    /**
     * 在这里添加onActivityResult的事件监听回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(resultCode + "_选择图片完成》》》》》》》》》》》》" + requestCode);
        // Only RESULT_OK results are handled here; any other result goes to the superclass and
        // leaves the gallery as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 503:// 查看页面的选中照片返回
                    // After the review screen returns, the adapter reloads its checks from
                    // CreateDaily.mapImage and redraws.
                    galleryAdapter.updateLocalCheckedState(CreateDaily.mapImage);
                    galleryAdapter.notifyDataSetChanged();
                    LogUtils.e("---------接收图片3333：" + CreateDaily.mapImage.toString());
                    break;
                case 509:// 照相
                    MediaItem cargo = data.getParcelableExtra(MEDIA_CARGO);
                    ArrayList<MediaItem> mediaList;
                    LogUtils.e("1111___拍照返回》》》》》》》》》》》》" + CreateDaily.mediaItems.size());
                    // When CreateDaily.mediaItems already has entries, the new item is appended to
                    // that same list so earlier picks go back with it; otherwise a new one-item
                    // list is sent.
                    if (CreateDaily.mediaItems != null && CreateDaily.mediaItems.size() > 0) {
                        mediaList = CreateDaily.mediaItems;
                    } else {
                        mediaList = new ArrayList<>();
                    }

                    LogUtils.e("2222___拍照返回》》》》》》》》》》》》" + mediaList.size());
                    // The captured id is recorded against position 0, the capture cell's slot.
                    CreateDaily.mapImage.put(cargo.getId(), 0);
                    mediaList.add(cargo);
                    data.putParcelableArrayListExtra(KEY_CHECKED_MEDIA, mediaList);
                    // The caller receives RESULT_OK with the camera's own intent, now carrying the
                    // list, and the gallery closes.
                    this.setResult(RESULT_OK, data);
                    finish();
                    break;
                case 510:// 录制视频
                    // The recorder's intent is passed on unchanged, and the gallery closes.
                    this.setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 展示页面用户选中照片的回显，显示选中照片的勾
     *
     */
    private void updateCheckedState(final long[] keys, final boolean[] values) {
        // 根据keys#values数据检查UI
        for (int i = 0; i < keys.length; i++) {
            // Each key is looked up as a mediaArray key and its index becomes the position; values
            // must be at least as long as keys, because both are read with the same i.
            int position = mediaArray.indexOfKey(keys[i]);
            mediaCheckArray.put(position, values[i]);
        }
    }


    private void updateCheckedState(HashMap<Integer, Boolean> hashMap) {//更新指定位置的复选框状态
        Set entrySet = hashMap.entrySet();
        // 转换set为Iterator，以方便遍历和取item
        Iterator iter = entrySet.iterator();
        // 遍历HashMap
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys and values go through their string forms, so an entry of 3 to true marks
            // position 3 as checked.
            int key = Integer.parseInt(entry.getKey() == null ? "" : entry.getKey().toString());
            boolean value = Boolean.parseBoolean(entry.getValue().toString());
            mediaCheckArray.put(key, value);
        }
    }


    /**
     * The three callbacks run in order, and only doInBackground runs off the UI thread; the fields
     * it sets (mediaType, the arrays and the adapters) are read in onPostExecute after it returns.
     */
    public class GetAsyncHttps extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            int returncode = 0;
            try {
                // Defaults to -1 when the caller sends no type, and then neither branch in
                // onMediaItemClick acts.
                mediaType = getIntent().getIntExtra(KEY_MEDIA_TYPE, -1);

                contentResolver = getContentResolver();

                // 初始化需要展示的image或video集合
                mediaArray = new LongSparseArray<>();

                mediaSubsetArray = new LongSparseArray<>();
                mediaDirArray = new LongSparseArray<>();

                LogUtils.e("------mediaType---------：" + mediaType);

                // 将所有的图片存入mediaArray，并在galleryAdapter使用
                initImageDate();
            } catch (Exception e) {
                // Any exception is printed and turns the result into 1 instead of 0.
                returncode = 1;
                e.printStackTrace();
            }
            return returncode;
        }

        @Override
        protected void onPreExecute() {
            LogUtils.e("开始执行异步请求!");
            init();
            // The loading dialog is shown only if the activity is not already finishing.
            if (!isFinishing()) {
                if (loading == null) {
                    loading = new LoadingDialog(MediaGalleryActivity.this);
                }
                loading.show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The result is only logged. On failure galleryAdapter may still be null, so it is
            // only used below when set.
            LogUtils.e("异步请求执行结束:" + result);
            // All view work is skipped when the activity is finishing, so a gallery that is
            // closing gets no adapters.
            if (!isFinishing()) {
                if (loading != null) {
                    loading.dismiss();
                }
                actionBatTitle.setText(R.string.select_picture);
                // 获取进入默认照片页面前已选中的照片
                mediaIds = getIntent().getLongArrayExtra(KEY_MEDIA_IDS);

                // 设置底部菜单和顶部菜单上的数字
                btnDone.setText(getString(R.string.check_counts, count, MAX_IMAGE_COUNT));
                btnPreview.setText(getString(R.string.preview_counts, count));


                gridView.setAdapter(galleryAdapter);
                sourceList.setAdapter(bucketAdapter);
                btnSource.setText(R.string.all_images); // 获取的图片显示在默认页，上方显示“所有图片”

                // Checks left in CreateDaily.mapImage from an earlier visit are applied to the new
                // adapter before the grid is drawn.
                if (galleryAdapter != null && CreateDaily.mapImage != null && CreateDaily.mapImage.size() > 0) {
                    galleryAdapter.updateLocalCheckedState(CreateDaily.mapImage);
                    galleryAdapter.notifyDataSetChanged();
                }
            }

        }

    }
}
