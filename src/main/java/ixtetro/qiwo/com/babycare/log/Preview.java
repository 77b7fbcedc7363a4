package ixtetro.qiwo.com.babycare.log;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ixtetro.qiwo.com.babycare.ixtetro.CameraActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Live camera preview for CameraActivity. Opens the camera on resume and releases it on pause,
 * switches between the back and front cameras, cycles the flash mode, and on a shot writes the
 * JPEG to CameraActivity.getOutputTempMediaFile() and shows the activity's review buttons.
 */
@SuppressWarnings("deprecation")
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    /** Flash modes by index, in the order of the R.array.flash_drawables icons. */
    private static final String[] FLASH_MODES = {
            Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_ON};
    /**
     * This stores the index, not the mode name. Reordering FLASH_MODES changes what an index
     * already saved means.
     */
    private static final String PREF_FLASH_INDEX = "camera_flash_index";

    private final CameraActivity activity;
    private Camera camera;
    /**
     * Starts at the first camera; switchCamera cycles through every camera the device reports.
     */
    private int cameraId = 0;
    private boolean hasSurface = false;
    private boolean isPreviewing = false;
    private boolean isTakingPicture = false;
    private boolean hasFlash = false;
    private int currentFlashIndex;

    public Preview(CameraActivity activity) {
        super(activity);
        this.activity = activity;
        getHolder().addCallback(this);
        // The saved index may exceed what this camera supports. updateFlash clamps it to 0 once
        // the camera is open.
        currentFlashIndex = PreferenceManager.getDefaultSharedPreferences(activity).getInt(PREF_FLASH_INDEX, 0);
    }

    public void onResume() {
        openCamera();
    }

    public void onPause() {
        closeCamera();
    }

    /**
     * Does nothing if a camera is already open. On failure a toast shows and camera stays null, so
     * the other methods return early.
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        // Camera.open throws RuntimeException when the camera is busy or unavailable.
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            LogUtils.e("camera open failed: " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            GToast.show(activity, "无法打开相机");
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The screen is held in portrait, so the preview and the saved picture turn by the
        // sensor's own orientation (the front camera's preview is also mirrored).
        int displayOrientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation % 360) % 360 : info.orientation;
        try {
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters params = camera.getParameters();
            // The saved JPEG is tagged with the sensor orientation alone; readPictureDegree reads
            // this back.
            params.setRotation(info.orientation);
            List<String> supported = params.getSupportedFlashModes();
            // The camera counts as having a flash if either ON or AUTO is listed.
            hasFlash = supported != null && (supported.contains(Camera.Parameters.FLASH_MODE_ON)
                    || supported.contains(Camera.Parameters.FLASH_MODE_AUTO));
            camera.setParameters(params);
        } catch (RuntimeException e) {
            LogUtils.e("camera parameters failed: " + e.getMessage());
        }
        // Must run after hasFlash is known. An index saved on a camera with flash becomes 0 (off)
        // on one without; save=false leaves the stored choice for the next open.
        updateFlash(currentFlashIndex, false);
        // If the surface isn't ready yet this returns, and surfaceCreated starts the preview
        // later.
        startCameraPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        isPreviewing = false;
        // Any shot still in flight is forgotten with the released camera.
        isTakingPicture = false;
    }

    public void startCameraPreview() {
        if (camera == null || !hasSurface) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            isPreviewing = true;
        } catch (IOException e) {
            LogUtils.e("camera preview failed: " + e.getMessage());
        }
    }

    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        // With a single camera this does nothing.
        if (count < 2) {
            return;
        }
        closeCamera();
        // Example with 2 cameras: 1 becomes (1 + 1) % 2 = 0.
        cameraId = (cameraId + 1) % count;
        openCamera();
    }

    /**
     * 3 (off, auto, on) when the current camera has a flash, else 1 (off only).
     */
    public int getNumberOfSupportedFalshModes() {
        return hasFlash ? FLASH_MODES.length : 1;
    }

    public int getCurrentFlashIndex() {
        return currentFlashIndex;
    }

    /**
     * Selects flash mode index (0 off, 1 auto, 2 on) on the camera; save also keeps it for the
     * next time the camera opens.
     */
    public void updateFlash(int index, boolean save) {
        // An out-of-range index becomes 0 (off), including 1 or 2 on a camera without flash.
        if (index < 0 || index >= getNumberOfSupportedFalshModes()) {
            index = 0;
        }
        currentFlashIndex = index;
        if (save) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putInt(PREF_FLASH_INDEX, index);
            // apply() writes the preference in the background.
            editor.apply();
        }
        // Without a flash only the index is kept, and the camera parameters are left alone.
        if (camera != null && hasFlash) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(FLASH_MODES[index]);
                camera.setParameters(params);
            } catch (RuntimeException e) {
                LogUtils.e("flash mode failed: " + e.getMessage());
            }
        }
    }

    public void takePicturePressed() {
        // isTakingPicture blocks a second tap until the callback runs or takePicture throws.
        if (camera == null || isTakingPicture) {
            return;
        }
        isTakingPicture = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    // The preview stops by itself after a shot until startCameraPreview.
                    isPreviewing = false;
                    isTakingPicture = false;
                    if (savePicture(data)) {
                        // On success the preview stays stopped while the activity shows its review
                        // buttons.
                        activity.onReview();
                    } else {
                        GToast.show(activity, "保存图片异常！");
                        // On failure the preview restarts so another shot can be taken.
                        startCameraPreview();
                    }
                }
            });
        } catch (RuntimeException e) {
            isTakingPicture = false;
            LogUtils.e("take picture failed: " + e.getMessage());
        }
    }

    private boolean savePicture(byte[] data) {
        // A null JPEG counts as a failed save.
        if (data == null) {
            return false;
        }
        File file = activity.getOutputTempMediaFile();
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so each shot replaces the previous temp
            // picture.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.e("save picture failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Rotation a JPEG needs to stand upright, from its EXIF orientation: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtils.e("read exif failed: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is left alone during a shot; the picture callback restarts it when needed.
        if (camera == null || isTakingPicture) {
            return;
        }
        // The preview is stopped before restarting, so it picks up the changed surface.
        if (isPreviewing) {
            camera.stopPreview();
            isPreviewing = false;
        }
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so any later startCameraPreview waits for surfaceCreated.
        hasSurface = false;
        if (camera != null && isPreviewing) {
            camera.stopPreview();
            isPreviewing = false;
        }
    }
}
