/*
 * Defines key strings for passing camera and baby values, such as the camera UID, GID, name and
 * password, between components; the constructor only writes a log line.
 */
package ixtetro.qiwo.com.babycare.common;

import android.util.Log;

public class CommonCamera {
    public final static String Camera = "u_camera";
    public final static String Baby = "i_baby";
    public final static String Baby_id = "i_baby_id";

    public final static String CameraUID = "u_camera_uid";
    public final static String CameraGID = "u_camera_gid";
    public final static String CameraName = "u_camera_name";
    public final static String CameraPassword = "u_camera_password";

    private static final String Tag = "CommonCamera";

    public CommonCamera() {
        Log.i(Tag, "CommonCamera");
    }
}
