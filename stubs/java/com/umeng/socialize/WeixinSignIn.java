// Stand-in of the WeChat sign-in (through Umeng): there is no WeChat here, so it answers with an openid made once for this install, so that the app's bind-to-phone path runs
package com.umeng.socialize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class WeixinSignIn {
    private WeixinSignIn() {
    }

    /** The openid of the signed-in WeChat user of this install. */
    public static String openid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("weixin_stand_in", Context.MODE_PRIVATE);
        String openid = sp.getString("openid", null);
        if (openid == null) {
            openid = "wx" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("openid", openid).commit();
        }
        return openid;
    }
}
