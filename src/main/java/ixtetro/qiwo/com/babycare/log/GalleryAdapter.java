/*
 * Backs a media picker grid. Position 0 is a capture cell showing a take-picture or record-video
 * icon, and every other position shows a thumbnail from subset with a checkbox. Check state is
 * kept twice: in localCheckStatus, keyed by grid position, and in globalCheckStatus, keyed by the
 * item's index in fullset. Any adapter built over the same fullset and global array therefore sees
 * selections made elsewhere. The checkbox listener in ViewHolder writes both arrays, enforces the
 * per-type count limit, compresses oversized items and reports totals through
 * OnCounterChangedListener.
 */
package ixtetro.qiwo.com.babycare.log;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.BitmapCompress;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GalleryAdapter extends ArrayAdapter {

    /**
     * View type of position 0, the capture cell, and also the item id reported for it; every other
     * position is MEDIA_CELL.
     */
    static final int MEDIA_CAPTURE = 0;
    static final int MEDIA_CELL = 1;

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    /* layout resource */
    int resource;
    /**
     * Square decode size in pixels for each cell thumbnail, passed to Utils.setImageData as both
     * width and height.
     */
    int width = 100;
    /* media type */
    int mediaType;
    /**
     * Set by setLimitationInfo to TYPE_IMAGE for mediaType 601 and TYPE_VIDEO for 602.
     */
    int threadMediaType;

    /**
     * Filled in by setLimitationInfo; for a mediaType other than 601 or 602 the limits stay 0 and
     * the messages stay null.
     */
    long maxSize;
    int maxCount;
    String messageOverMaxSize, messageReachMaxCount;

    /*
     * smaller set: datasource for display, which is from bucket fullset storage: smaller set - overhead
     * just hold the key/value reference.
     */
    LongSparseArray<MediaItem> subset;

    /* fullset: contains all media items, no duplication */
    LongSparseArray<MediaItem> fullset;

    /* global checking state: store all media items under large set. */
    SparseBooleanArray globalCheckStatus;

    /* local checking state: select the items under subset. */
    SparseBooleanArray localCheckStatus;

    /**
     * Called without a null check by the checkbox listener and by both updateLocalCheckedState
     * overloads, so it has to be set before any of them run.
     */
    OnCounterChangedListener counterChangedListener;
    /**
     * Called without a null check when a cell image is clicked, so it must be set before the grid
     * takes clicks.
     */
    OnMediaItemClickListener onMediaItemClickListener;

    /**
     * subset, fullset and globalCheckStatus are held by reference, so check changes made here land
     * in the caller's global array; localCheckStatus is then rebuilt from that array for this
     * subset's positions.
     */
    public GalleryAdapter(Context context, int resource, int mediaType,
                          LongSparseArray<MediaItem> subset,
                          LongSparseArray<MediaItem> fullset,
                          SparseBooleanArray globalCheckStatus) {
        super(context, resource);
        this.resource = resource;
        this.mediaType = mediaType;
        this.subset = subset;
        this.fullset = fullset;
        this.globalCheckStatus = globalCheckStatus;

        /* n: subset size when initializing */
        this.localCheckStatus = new SparseBooleanArray(subset.size());

        setLimitationInfo(mediaType, context);
        restoreSubsetItemCheckState(subset, fullset, globalCheckStatus);
        // Integer division: a 1080-pixel-wide display gives 1080 / 3 - 12 = 348.
        width = Utils.getDisplayWidth(context) / 3 - 12;
        LogUtils.e(Utils.getDisplayWidth(context) + "-------屏幕看度----------" + width);
    }

    private LongSparseArray<MediaItem> sortSparseArray(LongSparseArray<MediaItem> subset) {
        List<MediaItem> items = new ArrayList<>();
        int size = subset.size();
        for (int i = 0; i < size; i++) {
            items.add(subset.valueAt(i));
        }
        LogUtils.e(items.get(0).getData() + "--图片排序1--：" + items.get(size - 1).getData());
        Collections.reverse(items);
        LogUtils.e(items.get(0).getData() + "--图片排序2--：" + items.get(size - 1).getData());
        subset.clear();
        for (int i = 0, size2 = items.size(); i < size2; i++) {
            subset.put(i, items.get(i));
        }
        return subset;
    }

    /**
     * 601 allows 9 items of up to 2,000,000 bytes each and 602 allows 1 item of up to 100,000,000
     * bytes. The count message is formatted with maxCount, so maxCount must be assigned first.
     */
    private void setLimitationInfo(int mediaType, Context context) {
        switch (mediaType) {
            case 601:
                this.maxCount = 9;
                this.maxSize = 2000000;
                this.messageOverMaxSize = context.getString(R.string.toast_msg_reach_max_image_size);
                this.messageReachMaxCount = context.getString(R.string.toast_msg_reach_max_number_of_image_selection, maxCount);
                this.threadMediaType = TYPE_IMAGE;
                break;
            case 602:
                this.maxCount = 1;
                this.maxSize = 100000000;
                this.messageOverMaxSize = context.getString(R.string.toast_msg_reach_max_video_size);
                this.messageReachMaxCount = context.getString(R.string.toast_msg_reach_max_number_of_video_selection, maxCount);
                this.threadMediaType = TYPE_VIDEO;
                break;
        }
    }

    /**
     * Copies each subset item's global check flag into localCheckStatus by position. The global
     * flag is looked up with the fullset index as key; a missing entry reads as unchecked.
     */
    private void restoreSubsetItemCheckState(LongSparseArray<MediaItem> subset,
                                             LongSparseArray<MediaItem> fullset,
                                             SparseBooleanArray checkStateArray) {
        int i = 0, size = subset.size();
        for (; i < size; i++) {
            long key = subset.keyAt(i);
            int index = fullset.indexOfKey(key);
            boolean check = false;
            try {
                check = index >= 0 && checkStateArray.get(index);
                localCheckStatus.put(i, check);
            } catch (ArrayIndexOutOfBoundsException e) {
                localCheckStatus.put(i, false);
            }
        }
    }

    /**
     * Reuses the ViewHolder stored as the recycled view's tag. videoIndicator is looked up here
     * rather than in the holder; it is null when the layout has no such view, hence the null
     * checks below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            holder.videoIndicator = (SquareImageView) convertView.findViewById(R.id.video_indicator);
            convertView.setTag(holder);
        }
        int type = getItemViewType(position);
        switch (type) {
            // Capture cell: no checkbox, and a centered icon chosen by mediaType; for any other
            // type resId stays 0.
            case MEDIA_CAPTURE: {
                holder.checkBox.setVisibility(View.GONE);
                // This tag is the position the ViewHolder click listener forwards to
                // OnMediaItemClickListener.
                holder.mediaContent.setTag(position);

                holder.mediaContent.setScaleType(ImageView.ScaleType.CENTER);

                if (holder.videoIndicator != null) {
                    holder.videoIndicator.setVisibility(View.GONE);
                }
                int resId = 0;
                switch (mediaType) {
                    case 601:
                        resId = R.drawable.ic_media_cell_take_picture;
                        break;
                    case 602:
                        resId = R.drawable.ic_media_cell_capture_video;
                        break;
                }

                holder.mediaContent.setImageResource(resId);


                break;
            }
            case MEDIA_CELL: {
                holder.mediaContent.setTag(position);
                holder.mediaContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path;
                if (subset.valueAt(position).getThumb() == null) {
                    path = "file://" + subset.valueAt(position).getData();
                } else {
                    path = "file://" + subset.valueAt(position).getThumb();
                }

                Utils.setImageData(path, holder.mediaContent, R.drawable.image_error, width, width);
                // The checked-change listener reads this tag to know which local position changed.
                holder.checkBox.setTag(position);
                // Recycled views get their checkbox state reset here, with the checked-change
                // listener detached so binding does not count as a toggle.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(localCheckStatus.get(position));
                holder.checkBox.setOnCheckedChangeListener(holder.changeListener);
                holder.checkBox.setVisibility(View.VISIBLE);

                if (holder.videoIndicator != null) {
                    holder.videoIndicator.setVisibility(View.VISIBLE);
                }

                break;
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Position 0 reports MEDIA_CAPTURE (0); other positions report their subset key, the same
        // key fullset is indexed by.
        return position == 0 ? MEDIA_CAPTURE : subset.keyAt(position);
    }

    @Override
    public Object getItem(int position) {
        // The capture cell has no MediaItem behind it, so position 0 yields null.
        return position == 0 ? null : subset.valueAt(position);
    }

    @Override
    public int getCount() {
        // The capture cell takes position 0 in place of subset index 0, so the entry at index 0 is
        // counted but never drawn as a thumbnail.
        return subset.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? MEDIA_CAPTURE : MEDIA_CELL;
    }

    /**
     * Sizes are shown in decimal megabytes: a 2,500,000-byte image gives 2.5 against an image
     * limit of 2.
     */
    private void toastOverMaxSizeMessage(MediaItem item) {
        float readableSize = SizeUtil.bytesToMegabytes(item.getSize());
        switch (mediaType) {
            case 601:
                int maxMBSize = (int) SizeUtil.bytesToMegabytes(2000000L);
                String smsg = String.format(this.messageOverMaxSize, readableSize, maxMBSize);
                Toast.makeText(getContext(), smsg, Toast.LENGTH_SHORT).show();
                break;
            case 602:
                maxMBSize = (int) SizeUtil.bytesToMegabytes(100000000L);
                smsg = String.format(this.messageOverMaxSize, readableSize, maxMBSize);
                Toast.makeText(getContext(), smsg, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Sync local check state with global check status.
     *
     * @param localPosition
     * @param isChecked
     */
    public void setGlobalCheckStatusAt(int localPosition, boolean isChecked) {
        // Maps a local position to its global key by going from subset key to fullset.indexOfKey.
        // A key absent from fullset gives a negative index, which is stored as is.
        long key = subset.keyAt(localPosition);
        int index = fullset.indexOfKey(key);
        globalCheckStatus.put(index, isChecked);
    }

    /**
     * index is a fullset index, the same key space setGlobalCheckStatusAt writes.
     */
    public void deleteGlobalCheckStatusAt(int index) {
        globalCheckStatus.delete(index);
    }

    private void setGlobalFalseCheckStatusAt(int localPosition) {
        long key = subset.keyAt(localPosition);
        int index = fullset.indexOfKey(key);
        globalCheckStatus.put(index, false);
    }

    /**
     * Counts true values over the whole global array, so checks made through other subsets count
     * toward maxCount. Entries set to false stay in the array but are not counted.
     */
    private int getCheckedCounts() {
        int counts = 0;
        for (int i = 0; i < globalCheckStatus.size(); i++) {
            if (globalCheckStatus.valueAt(i)) {
                LogUtils.e(i + "______getCheckedCounts_____");
                counts += 1;
            }
        }
        LogUtils.e("--------getCheckedCounts---------选择图片数量:" + counts);
        return counts;
    }

    public void setOnCounterChangedListener(OnCounterChangedListener listener) {
        this.counterChangedListener = listener;
    }

    public void setOnMediaItemClickListener(OnMediaItemClickListener listener) {
        this.onMediaItemClickListener = listener;
    }

    /**
     * Global keys are fullset indices, so valueAt on fullset returns the checked item; the list
     * comes out in ascending fullset index order.
     */
    public ArrayList<MediaItem> getCheckItems() {
        ArrayList<MediaItem> localCheckedList = new ArrayList<MediaItem>();
        for (int i = 0; i < globalCheckStatus.size(); i++) {
            if (globalCheckStatus.valueAt(i))
                localCheckedList.add(fullset.valueAt(globalCheckStatus.keyAt(i)));
        }
        return localCheckedList;
    }

    /**
     * ids are subset keys, paired with state by array position; ids not in this subset, or beyond
     * localCheckStatus, are skipped. Only local state changes, while the reported total comes from
     * the global array.
     */
    public void updateLocalCheckedState(long[] ids, boolean[] state) {
        for (int i = 0; i < ids.length; i++) {
            int index = subset.indexOfKey(ids[i]);

            if (index >= 0 && index < localCheckStatus.size()) {
                LogUtils.e(index + "______111111updateLocalCheckedState_____" + state[i]);
                localCheckStatus.put(index, state[i]);
            }
        }

        counterChangedListener.onCounterChanged(getCheckedCounts());
    }

    /**
     * Each entry's value is used as a local position and marked checked; the key lookup feeds only
     * the log. Only positions 1 to subset.size() - 1 are copied to the global array, which leaves
     * out the capture cell at 0.
     */
    public void updateLocalCheckedState(HashMap<Long, Integer> localCheckedList) {
        if (localCheckedList != null) {
            Set<Map.Entry<Long, Integer>> set = localCheckedList.entrySet();
            for (Iterator<Map.Entry<Long, Integer>> it = set.iterator(); it.hasNext(); ) {
                Map.Entry<Long, Integer> entry = (Map.Entry<Long, Integer>) it.next();
                long key = Long.parseLong(entry.getKey() == null ? "" : entry.getKey().toString());
                int value = Integer.parseInt(entry.getValue() == null ? "" : entry.getValue().toString());
                int index = subset.indexOfKey(key);
                LogUtils.e(index + ":-----选择的图片索引------：" + value);
                localCheckStatus.put(value, true);
                if (value > 0 && value < subset.size()) {
                    setGlobalCheckStatusAt(value, true);
                }
            }
            counterChangedListener.onCounterChanged(getCheckedCounts());
        }
    }

    /**
     * Holds one cell's views; its listeners take the position from the view tags set in getView.
     */
    class ViewHolder {
        SquareImageView videoIndicator;
        SquareImageView mediaContent;
        CheckBox checkBox;
        int position;

        /**
         * Fires for user taps and for the setChecked calls below while attached. setChecked(false)
         * re-enters it with isChecked false, which clears both flags again and reports the new
         * count.
         */
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                int position = (int) checkBox.getTag();

                // 1. sync local check state
                localCheckStatus.put(position, isChecked);

                // 2. sync global check state
                setGlobalCheckStatusAt(position, isChecked);

                // 3. judge max count
                if (isChecked && getCheckedCounts() > maxCount) {
                    // Example: with maxCount 9 and nine items already checked, a tenth check makes
                    // the count 10 > 9, so it is rolled back in both arrays before the box is
                    // unchecked.
                    localCheckStatus.put(position, false);
                    setGlobalFalseCheckStatusAt(position);
                    checkBox.setChecked(false);
                    Toast.makeText(getContext(), messageReachMaxCount, Toast.LENGTH_SHORT).show();
                } else {
                    // 4. judge size limit, compress oversized items
                    MediaItem item = subset.valueAt(position);
                    // Only a newly checked item over maxSize goes through compression; unchecking,
                    // or an item within the limit, goes straight to the counter callback.
                    if (item != null && item.getSize() > maxSize && isChecked) {

                        String path;
                        if (item.getThumb() == null) {
                            path = item.getData();
                        } else {
                            path = item.getThumb();
                        }
                        if (path != null) {
                            // On failure the method returns before the counter callback, leaving
                            // the flags written in steps 1 and 2.
                            boolean compressBm = BitmapCompress.compressForDiDi(getContext(), path);
                            if (!compressBm) {
                                //保存失败
                                GToast.show(getContext(), R.string.error_saveimage);
                                return;
                            } else {
                                //保存成功/data-->thumb,更新选择照片信息
                                if (item.getThumb() == null) {
                                    // The path written back is the one read above, stored into the
                                    // same field it came from.
                                    item.setData(path);
                                } else {
                                    item.setThumb(path);
                                }
                                subset.put(position, item);
                                localCheckStatus.put(position, true);
                                // The box is already checked here, so setChecked(true) does not
                                // re-enter the listener.
                                checkBox.setChecked(true);
                                setGlobalCheckStatusAt(position, true);
                            }
                        } else {
                            //取消勾选
                            localCheckStatus.put(position, false);
                            // Unchecking re-enters the listener, which clears the global flag and
                            // reports the count.
                            checkBox.setChecked(false);
                            GToast.show(getContext(), R.string.no_image_aaaa);
                        }
                    }
                    // Reports the local position, the global total and the new check state.
                    counterChangedListener.onCounterChanged(position, getCheckedCounts(), isChecked);
                }
            }
        };

        public ViewHolder(View v) {
            mediaContent = (SquareImageView) v.findViewById(R.id.media_content);
            mediaContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position tag set in getView.
                    int position = (int) v.getTag();
                    LogUtils.e("click", v.getWidth() + "__X__" + v.getHeight() + "___media content clicked. position: " + position);
                    onMediaItemClickListener.onMediaItemClick(position);
                }
            });

            checkBox = (CheckBox) v.findViewById(android.support.v7.appcompat.R.id.checkbox);
            checkBox.setOnCheckedChangeListener(changeListener);
            ButterKnife.inject(this, v);
        }
    }


    /**
     * The single-argument form follows bulk updates; the three-argument form follows a single
     * checkbox toggle.
     */
    public interface OnCounterChangedListener {
        void onCounterChanged(int number);

        void onCounterChanged(int local, int global, boolean isChecked);
    }

    public interface OnMediaItemClickListener {
        void onMediaItemClick(int position);
    }


}
