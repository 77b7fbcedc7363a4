/*
 * Reports how long the user was online to a remote service from a background thread. It signals
 * completion through the static BHALDApplication.finishUploaded flag. The constructor clears that
 * flag, gathers uid and token, computes whole seconds since the given start time and decides
 * whether an upload is allowed. run either skips the upload or posts JSON with a validation hash,
 * and then sets the flag back to true.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadOnline_Thread extends Thread {

    private Context context;
    private int uid;
    private String token;
    private int entity_id;
    private long onLineInSeconds;
    private static final String TAG = "online";

    /**
     * Maps a value from 0 to 15 to its lowercase hex digit for encode.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private boolean isAllowUpload = true;

    public UploadOnline_Thread(long startTimeInMilles,int baby_id) {
        // Cleared at construction, so the flag reads false from the moment the thread object
        // exists until run sets it again.
        BHALDApplication.finishUploaded = false;

        context = BHALDApplication.context;

        uid = DeviceMessage.getInstance().getUid(context);
        token = DeviceMessage.getInstance().getToken(context);
        entity_id = baby_id;
        LogUtils.d(TAG, "get baby id:" + entity_id);
        // this baby id is never uploaded
        if (entity_id == 123509) {
            isAllowUpload = false;
        }
        LogUtils.d(TAG, "get startTime:" + startTimeInMilles);
        // Integer division drops the remainder. A start 9,999 ms ago gives 9 seconds and blocks
        // the upload; 10,000 ms gives 10 and allows it.
        onLineInSeconds = (System.currentTimeMillis() - startTimeInMilles) / 1000;
        LogUtils.d(TAG, "get onLineInSeconds:" + onLineInSeconds);
        if (onLineInSeconds < 10) {
            isAllowUpload = false;
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because no Runnable was passed to the Thread constructor.
        super.run();
        if (!isAllowUpload) {
            LogUtils.d(TAG,"userOnlineTime is down 10 seconds,upload ignore!");
            BHALDApplication.finishUploaded = true;
        } else {
            JSONObject sendJson = new JSONObject();
            try {
                sendJson.put("uid", uid);
                sendJson.put("token", token);
                // validation is the uid followed by the 32-character MD5 hex of uid+token. For uid
                // 42, it is "42" plus 32 hex characters.
                sendJson.put("validation", getVaildationWithMd5Value());
                sendJson.put("entity_id", entity_id);
                sendJson.put("onLineTime", onLineInSeconds);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String StrJson = sendJson.toString();
            LogUtils.d(TAG, "get output json for entity:" + entity_id);

            String url = "https://api.service.example/entity/v1/OnlineTime/addUserOnlineTime";
            String response = HttpUtil.getObjectResult(url, StrJson);
            LogUtils.d(TAG, "get response :" + response);
            try {
                JSONObject jobj = new JSONObject(response);
                // This service wraps its result in _status and _code, not the status and code keys
                // the other classes read.
                JSONObject statuObj = jobj.getJSONObject("_status");
                int code = statuObj.getInt("_code");
                // A code other than 200 is neither logged nor retried; the thread simply ends.
                if (code == 200) {
                    LogUtils.d(TAG, "upload onlinetime succ!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.d(TAG, "upload onlinetime json exception!");
            } finally {
                // finally sets the flag whether parsing succeeded or threw.
                BHALDApplication.finishUploaded = true;
            }

        }
    }

    private String getVaildationWithMd5Value() {
        String md5 = encode("MD5", uid + token);
        return uid + md5;
    }

    public static String encode(String algorithm, String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, so a non-ASCII token is hashed in that
            // encoding.
            messageDigest.update(str.getBytes());
            byte[] bytes = messageDigest.digest();
            int len = bytes.length;
            StringBuilder buf = new StringBuilder(len * 2);
            for (int j = 0; j < len; j++) {
                // The high nibble comes first, then the low one, so byte 0x3F becomes "3f".
                // Masking with 0x0f after the shift keeps negative bytes within 0 to 15.
                buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
                buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
            }
            return buf.toString();
        } catch (Exception e) {
            // An unknown algorithm name surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
