// Stand-in of Baidu push: PushManager that registers nothing with any server and answers bind/unbind locally, for running without the SDK
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * No push server is contacted. startWork answers at once with a bind result (RECEIVE broadcast
 * to the app's own receiver): a user/channel id made on this device and kept across starts, or
 * an error when the API key is missing. stopWork answers with an unbind result.
 */
public class PushManager {
    private static final String PREFS = "push_stand_in";

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent result = new Intent(PushConstants.ACTION_RECEIVE);
        result.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        result.putExtra(PushConstants.EXTRA_REQUEST_ID, newRequestId());
        if (loginType != PushConstants.LOGIN_TYPE_API_KEY || TextUtils.isEmpty(apiKey)) {
            result.putExtra(PushConstants.EXTRA_ERROR_CODE, -1);
        } else {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String userId = prefs.getString("user_id", null);
            String channelId = prefs.getString("channel_id", null);
            if (userId == null || channelId == null) {
                Random random = new Random();
                userId = String.valueOf(Math.abs(random.nextLong() % 1000000000000000000L));
                channelId = String.valueOf(Math.abs(random.nextLong() % 10000000000000000L));
                prefs.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
            }
            result.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
            // The app id here is only the API key's hash; the real service returns the id under
            // which it registered the app.
            result.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & 0x7fffffff));
            result.putExtra(PushConstants.EXTRA_USER_ID, userId);
            result.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        }
        deliver(context, result);
    }

    public static void stopWork(Context context) {
        Intent result = new Intent(PushConstants.ACTION_RECEIVE);
        result.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_UNBIND);
        result.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        result.putExtra(PushConstants.EXTRA_REQUEST_ID, newRequestId());
        deliver(context, result);
    }

    /**
     * The service's broadcast to the app's receiver. As Android does for a receiver the manifest
     * declares, each broadcast gets a new receiver object, made on the main thread after the
     * Application has started (Robolectric's own registration makes one object before that).
     */
    private static void deliver(final Context context, final Intent result) {
        result.setPackage(context.getPackageName());
        final List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(result, 0);
        if (receivers == null || receivers.isEmpty()) {
            context.sendBroadcast(result);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (ResolveInfo ri : receivers) {
                    try {
                        BroadcastReceiver r = (BroadcastReceiver) Class.forName(ri.activityInfo.name, true,
                                context.getClassLoader()).getDeclaredConstructor().newInstance();
                        r.onReceive(context.getApplicationContext(), result);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    private static String newRequestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
