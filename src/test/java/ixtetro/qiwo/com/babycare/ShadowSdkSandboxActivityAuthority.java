package ixtetro.qiwo.com.babycare;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix, not app code: on SDK 35 an activity started through LocalActivityManager (the tabs of
 * Activity_Main, an ActivityGroup) asks SdkSandboxActivityAuthority.isSdkSandboxActivityIntent,
 * which calls PackageManager.getSdkSandboxPackageName, a call Robolectric does not support. This
 * host has no SDK sandbox, so only the explicit sandbox action can name one; every other intent
 * is an ordinary activity. Registered for every run in src/test/resources/robolectric.properties.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false,
        minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class ShadowSdkSandboxActivityAuthority {

    /**
     * As a static shadow this replaces the whole check, so PackageManager.getSdkSandboxPackageName
     * is never reached.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // A null intent, a missing action or any other action gives false. Only this exact action
        // string counts as a sandbox intent.
        return intent != null
                && "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
    }
}
