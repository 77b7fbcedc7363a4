/*
 * Feeds a grid of selected media thumbnails, followed by an add cell while fewer than 9 items are
 * chosen. The adapter holds the caller's list by reference: setMediaItemList copies new items into
 * it, and the delete button, the discard dialog's OK callback and clear change it in place.
 * Tapping the add cell starts the media gallery with request code 703 and the ids of the current
 * items. The delete button also drops the item's id from CreateDaily.mapImage, and both removal
 * paths pass the list to the Handler.
 */
package ixtetro.qiwo.com.babycare.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import ixtetro.qiwo.com.babycare.ixtetro.MediaGalleryActivity;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.CreateDaily;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import butterknife.ButterKnife;

import java.util.ArrayList;

public class CheckedMediaItemAdapter extends BaseAdapter implements DiscardMediaDialogFragment.OnOptsClickListener {

    /**
     * Shared with the caller; grid positions are indices into this list, with index size() used
     * for the add cell.
     */
    ArrayList<MediaItem> mediaItemList;

    Activity context;
    AutoWrapGridView autoWrapGridView;

    int resource;
    /**
     * Created once in the constructor with this adapter as its listener, so its buttons call
     * onOKClick and onCancelClick.
     */
    DiscardMediaDialogFragment dialogFragment;

    /**
     * Receives the current list after removals so the owning screen can react.
     */
    Handler handler;


    public CheckedMediaItemAdapter(Activity context, int resource, ArrayList<MediaItem> mediaItemList, AutoWrapGridView autoWrapGridView, Handler handler) {
        this.context = context;
        this.resource = resource;
        this.mediaItemList = mediaItemList;
        this.autoWrapGridView = autoWrapGridView;
        this.handler = handler;

        this.context = context;
        dialogFragment = new DiscardMediaDialogFragment();
        dialogFragment.setOnOptsClickListener(this);
    }

    public void setMediaItemList(ArrayList<MediaItem> mediaItems) {
        // A non-null list is emptied and refilled rather than replaced, so other holders of it see
        // the new items; when it is null the given list is taken as is and no change is announced.
        if (mediaItemList != null) {
            mediaItemList.clear();
            for (int i = 0; i < mediaItems.size(); i++) {
                mediaItemList.add(mediaItems.get(i));
            }
            notifyDataSetChanged();
        } else {
            mediaItemList = mediaItems;
        }
    }

    public void setDeleteItemList(int position) {
        // Out-of-range positions, such as the add cell's index, are ignored.
        if (mediaItemList != null && mediaItemList.size() > position) {
            mediaItemList.remove(position);
            notifyDataSetChanged();
            // the owner hears of the change too (with the last image gone, the draft is text only)
            handler.sendMessage(handler.obtainMessage(0, mediaItemList));
        }
    }

    public ArrayList<MediaItem> getListData() {
        return mediaItemList;
    }

    @Override
    public void onCancelClick(DiscardMediaDialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    public void onOKClick(DiscardMediaDialogFragment dialogFragment) {
        Bundle args = dialogFragment.getArguments();
        // The position comes from the dialog's arguments under media_position; the element at that
        // index is then removed by value.
        int position = args.getInt("media_position");
        if (mediaItemList.remove(mediaItemList.get(position))) {
            notifyDataSetChanged();
        }

        dialogFragment.dismiss();
        // An empty selection hides the whole grid, add cell included.
        if (mediaItemList.size() == 0)
            autoWrapGridView.setVisibility(View.GONE);
        // A new Message has what 0, the same value setDeleteItemList sends.
        Message msg = new Message();
        msg.obj = mediaItemList;
        handler.sendMessage(msg);
    }

    @Override
    public Object getItem(int position) {
        // The index just past the last item is the add cell, which has no data item, so null is
        // returned for it.
        return position == mediaItemList.size() ? null : mediaItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder = null;

        // convertView is not used; every call inflates a new view, so add cells and thumbnail
        // cells never share a recycled layout.
        LayoutInflater inflater = LayoutInflater.from(context);
        // The trailing "add" cell is shown only while fewer than 9 items are selected
        if (position == mediaItemList.size() && mediaItemList.size() != 9) {
            view = inflater.inflate(R.layout.add_image_item, parent, false);
            viewHolder = new ViewHolder(view, true);
        } else {
            view = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder(view, false);
            view.setTag(viewHolder);
        }

        // Only thumbnail cells get an image; with 9 items no position equals size, so all nine are
        // filled.
        if (position != mediaItemList.size()) {

            String original = "";
            if (mediaItemList.get(position).getThumb() == null) {
                original = "file://" + mediaItemList.get(position).data;
            } else {
                original = "file://" + mediaItemList.get(position).getThumb();
            }

            LogUtils.e(position + "==imagePath:" + original);
            Utils.setImageData(original, viewHolder.mediaContent, R.drawable.image_error);
            // The delete listener reads this tag to learn which item the cell shows.
            viewHolder.btnDelete.setTag(position);
        }
        return view;
    }


    class ViewHolder {
        SquareImageView mediaContent;
        ImageButton btnDelete;
        SquareImageView btn_add;


        public ViewHolder(View view, boolean bool_item) {
            if (bool_item) {
                btn_add = (SquareImageView) view.findViewById(R.id.image_add);
                btn_add.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The limit of 9 is checked again on click, showing a toast instead of
                        // opening the gallery.
                        if (mediaItemList != null
                                && mediaItemList.size() == 9) {
                            GToast.show(context, R.string.image_count_max);
                            return;
                        }
                        Intent intent = new Intent(
                                context,
                                MediaGalleryActivity.class);
                        intent.putExtra("media_type",
                                601);
                        // The ids of the items already chosen go along as media_ids; with an empty
                        // list the extra is left out.
                        if (mediaItemList != null
                                && mediaItemList.size() > 0) {
                            long[] imageIDs = new long[mediaItemList.size()];
                            for (int i = 0; i < mediaItemList.size(); i++) {
                                imageIDs[i] = mediaItemList.get(i).getId();

                            }
                            intent.putExtra(
                                    "media_ids",
                                    imageIDs);
                        }
                        // The result goes to the hosting Activity's onActivityResult with request
                        // code 703, not to this adapter.
                        context.startActivityForResult(intent, 703);
                    }
                });
            } else {
                mediaContent = (SquareImageView) view.findViewById(R.id.media_content);
                btnDelete = (ImageButton) view.findViewById(R.id.delete);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = (int) v.getTag();

                        Bundle args = new Bundle(2);
                        args.putInt("media_type", 601);
                        args.putInt("media_position", position);

                        LogUtils.e("-------btnDelete-------" + position);
                        // The item's id leaves the static map before the list entry is removed,
                        // while the position still points at that item.
                        if (CreateDaily.mapImage != null) {
                            MediaItem item = mediaItemList.get((Integer) position);
                            if (CreateDaily.mapImage.containsKey(item.getId())) {
                                CreateDaily.mapImage.remove(item.getId());
                            }
                        }

                        // Removes the entry, refreshes the grid and sends the list to the handler.
                        setDeleteItemList(position);
                    }
                });

                ButterKnife.inject(this, view);
            }
        }

    }


    @Override
    public int getCount() {
        // Example: 3 items give 4 cells, the fourth being the add cell; 9 items give exactly 9.
        return mediaItemList.size() == 9 ? mediaItemList.size() : mediaItemList.size() + 1;
    }


    /**
     * Empties the shared list without a handler message and without hiding the grid.
     */
    public void clear() {
        mediaItemList.clear();
        notifyDataSetChanged();
    }


}
