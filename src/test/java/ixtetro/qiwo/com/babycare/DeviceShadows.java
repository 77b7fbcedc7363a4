package ixtetro.qiwo.com.babycare;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host parts of the device, not app code, for the run launcher and the tests that take pictures:
 * Robolectric's camera hands a shot over as an empty byte array, its recorder writes no file and
 * its media scanner never reports back. Here the camera's shot is a small JPEG (as a sensor would
 * give one), a recording that stops leaves an MP4 file at the recorder's output path, and the
 * scanner reports each scanned file at once with its media-store URI (null when no media store
 * answers). {@link #addCameras()} gives the device a back and a front camera, {@link #addPlayer()}
 * a media player that plays any source.
 */
public final class DeviceShadows {
    private DeviceShadows() {
    }

    /** A back camera (id 0) and a front one (id 1), both mounted at 90 degrees. */
    public static void addCameras() {
        // Ids 0 and 1 line up with the back and front facings set below.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * The device's media player plays whatever file or address it is given as 3 s of media
     * (Robolectric's refuses any source it was not told about).
     */
    public static void addPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                // A 3000 ms duration with no preparation delay, whatever the source.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    /** A 640x480 JPEG of a plain colour. */
    static byte[] jpeg() {
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(640, 480,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = im.createGraphics();
        g.setColor(new java.awt.Color(0xF4, 0xC2, 0x9A));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(im, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // The callbacks run at once, in the order the camera uses: shutter, raw (with no
            // data), then jpeg.
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(jpeg(), camera);
            }
        }
    }

    @Implements(MediaScannerConnection.class)
    public static class ShadowMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // With no paths or no listener, nothing is reported.
            if (paths == null || callback == null) {
                return;
            }
            for (String path : paths) {
                Uri uri = null;
                // Looks the path up in the external images store; the first matching row's _ID
                // makes the URI.
                try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                        new String[] {path}, null)) {
                    if (c != null && c.moveToFirst()) {
                        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                    }
                } catch (RuntimeException e) {
                    // no media store
                }
                // Called for every path. The URI is null when no row matched or the query threw.
                callback.onScanCompleted(path, uri);
            }
        }
    }

    @Implements(MediaRecorder.class)
    public static class ShadowDeviceRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Super runs first, so the shadow's own stop handling still happens before the file is
            // written.
            super.stop();
            // With no output path set, nothing is written.
            if (getOutputPath() == null) {
                return;
            }
            // an MP4 file: its "ftyp" box, then the encoded data (here 4 KB of silence)
            byte[] data = new byte[4096 + 24];
            // data is the 24-byte head followed by 4096 zero bytes, 4120 bytes in all.
            byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            System.arraycopy(head, 0, data, 0, head.length);
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(data);
            } catch (IOException e) {
                // A failed write fails the test at the recorder's stop rather than leaving no
                // file.
                throw new IllegalStateException("the recorder could not write " + getOutputPath(), e);
            }
        }
    }
}
