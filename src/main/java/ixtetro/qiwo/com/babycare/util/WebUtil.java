package ixtetro.qiwo.com.babycare.util;

import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

/**
 * Plain HTTP GET for the helper/guide threads: the same GET as HttpUtil.getStrResult, which never
 * returns null (a failure gives a reply with a failure status), since the callers read msg.obj.toString().
 */
public class WebUtil {

    /** GETs url and returns the reply body. Call it off the main thread. */
    public static String getStrResult(String url) {
        // Blocks for up to 20 s to connect plus 20 s for each read, which are HttpUtil's timeouts.
        return HttpUtil.getStrResult(url);
    }
}
