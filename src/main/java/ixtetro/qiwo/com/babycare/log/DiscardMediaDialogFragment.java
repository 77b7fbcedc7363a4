package ixtetro.qiwo.com.babycare.log;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to discard a picked or recorded media item. The arguments carry "media_type"
 * (601 image, 602 video, 603 audio) and, for a grid item, "media_position"; the answer goes to
 * the OnOptsClickListener, which dismisses the dialog.
 */
public class DiscardMediaDialogFragment extends DialogFragment {

    public static final String KEY_MEDIA_TYPE = "media_type";
    /**
     * This class never reads it; it stays in the arguments.
     */
    public static final String KEY_MEDIA_POSITION = "media_position";

    public interface OnOptsClickListener {
        void onCancelClick(DiscardMediaDialogFragment dialogFragment);

        void onOKClick(DiscardMediaDialogFragment dialogFragment);
    }

    /**
     * With no listener set, both buttons only dismiss the dialog.
     */
    private OnOptsClickListener listener;

    /**
     * The listener is a plain field and is not saved. After the fragment is recreated it is null
     * until set again.
     */
    public void setOnOptsClickListener(OnOptsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments or no "media_type", this is 0 and the image message is shown.
        int mediaType = getArguments() == null ? 0 : getArguments().getInt(KEY_MEDIA_TYPE);
        String message;
        switch (mediaType) {
            case 602:
                message = "确定要放弃这段视频吗？";
                break;
            case 603:
                message = "确定要放弃这段录音吗？";
                break;
            // Covers 601 (image) and any unknown type.
            default:
                message = "确定要放弃这张图片吗？";
                break;
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOKClick(DiscardMediaDialogFragment.this);
                        } else {
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelClick(DiscardMediaDialogFragment.this);
                        } else {
                            dismiss();
                        }
                    }
                })
                .create();
    }
}
