package stub.backend;

import java.util.Map;

/**
 * Stand-in backend: the reply envelopes the app's code reads. Most callers read
 * {"status":{"code","message"}}; some read {"_status":{"_code"}}, and a few read "error.message" on
 * failure. Handlers take one of these and put their own fields next to it.
 */
public final class Reply {
    public static final int EXPIRED = 3114;

    private Reply() {
    }

    /** {"status":{"code":code,"message":message}} */
    public static Map<String, Object> status(int code, String message) {
        return Json.obj("status", Json.obj("code", code, "message", message));
    }

    /** {"_status":{"_code":code,"_message":message}} */
    public static Map<String, Object> underscore(int code, String message) {
        return Json.obj("_status", Json.obj("_code", code, "_message", message));
    }

    /** A failure both readers understand: status, _status and error all carry the code and message. */
    public static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = status(code, message);
        m.putAll(underscore(code, message));
        m.put("error", Json.obj("code", code, "message", message));
        return m;
    }

    /** The answer to a missing, unknown or foreign token (the app sends the user back to log in on 3114). */
    public static Map<String, Object> expired() {
        return error(EXPIRED, "登录已过期，请重新登录");
    }
}
