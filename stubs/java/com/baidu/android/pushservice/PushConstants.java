// Stand-in of Baidu push: constants of the push service's API and broadcasts, for running without the SDK
package com.baidu.android.pushservice;

public class PushConstants {
    /** startWork login type: the app identifies itself with its API key. */
    public static final int LOGIN_TYPE_API_KEY = 0;

    /** Broadcast actions the service sends to the app's PushMessageReceiver. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    /** Extras of those broadcasts. */
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_PUSH_MESSAGE = "message";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_NOTIFICATION_TITLE = "title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "description";

    /** Values of EXTRA_METHOD on ACTION_RECEIVE; a RECEIVE without it is a bind result. */
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
}
