// Stand-in of Umeng social WeChat callback screen: no WeChat sign-in or share is available, so it closes at once, for running without the SDK
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The screen WeChat returns to; with no WeChat SDK there is nothing to hand on, so it finishes. */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }
}
