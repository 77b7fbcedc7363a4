package ixtetro.qiwo.com.babycare.log;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video picked from MediaStore (or just taken): its store id, file path, mini
 * thumbnail path (null when none), size in bytes and MIME type. Passed between the picker, the
 * camera and the diary screens as a Parcelable.
 */
public class MediaItem implements Parcelable {

    private long id;
    /** File path; read directly by the grid adapter in this package. */
    String data;
    /**
     * May be null; Parcel's writeString and readString carry null across unchanged.
     */
    private String thumb;
    private long size;
    private String mime;

    public MediaItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Any change to one side must
     * be made on the other.
     */
    protected MediaItem(Parcel in) {
        id = in.readLong();
        data = in.readString();
        thumb = in.readString();
        size = in.readLong();
        mime = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(data);
        dest.writeString(thumb);
        dest.writeLong(size);
        dest.writeString(mime);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
