/*
 * Shows a web page in a video-capable WebView under a title bar with a back button. onCreate picks
 * the address and sets the layout: it uses the "url" entry of the "send_data" map in the starting
 * intent, with spaces stripped, or a fixed page when there is no map. initView then wires the
 * views, loads that address and registers a receiver for Home-key events. The chrome client's
 * fullscreen callback hides the title bar and forces landscape, and reverses both on exit.
 * Lifecycle methods pause and resume WebView timers, blank the page on finishing, and release the
 * WebView and receiver on destroy.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ui.VideoEnabledWebView;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class Activity_About_Us_Setting_Product extends BaseActivity {

	private static final String Tag = "AboutUsActy";
	String url;
	VideoEnabledWebView webView_us;
	HashMap<String, String> intentMap;
    private FrameLayout titlebar;
    private ImageView back;
	VideoEnabledWebView.VideoEnabledWebChromeClient chromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", Tag);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Unchecked cast: a caller that passes "send_data" must pass a HashMap<String, String>,
		// and that map must hold a "url" key.
		intentMap = (HashMap<String, String>)getIntent().getSerializableExtra("send_data");
		if (intentMap !=null){
            // Every space is removed, so "a b.html" becomes "ab.html".
            url = intentMap.get("url").replace(" ","");
		}else {
            url = "http://www.vendor.example/appforapp.html";
        }

        // initView looks up views in this layout, so its lookups only succeed once this call has
        // run.
        setContentView(R.layout.acty_product_introduction);
	}

	@Override
	protected void initView()
	{
		titlebar = (FrameLayout) findViewById(R.id.titlebar);
		back  = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                webView_us.removeAllViews();
				finish();
			}
		});

		webView_us = (VideoEnabledWebView) findViewById(R.id.webView_us);
		webView_us.getSettings().setJavaScriptEnabled(true);
		webView_us.setBackgroundColor(0); // 设置背景色
		// Keeps every link click inside this WebView: the new address is loaded here, and
		// returning true marks the click as handled.
		webView_us.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 点击链接时再加载新的url
				view.loadUrl(url);
				return true;
			}
		});

        View activityNonVideoView = findViewById(R.id.nonVideoLayout);
        ViewGroup activityVideoView = (ViewGroup)findViewById(R.id.videoLayout);
        // Hands the normal and the video containers to the chrome client, which reports fullscreen
        // changes through the callback set below.
        chromeClient=new VideoEnabledWebView.VideoEnabledWebChromeClient(activityNonVideoView, activityVideoView, null, webView_us);
        webView_us.setWebChromeClient(chromeClient);
        chromeClient.setOnToggledFullscreen(new VideoEnabledWebView.VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if(fullscreen){
                    LogUtils.d("window", "enter FullScreen");
                    enterFullScreen();
                }
                else {
                    LogUtils.d("window", "quit FullScreen");
                    quitFullScreen();
                }
            }
        });


        webView_us.loadUrl(url);

        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A reason of "homekey" or "recentapps" pauses the WebView; any other reason for
                // closing system dialogs is ignored.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)
                        || TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    webView_us.onPause();
                }
            }
        }
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
        webView_us.destroy();
        unregisterReceiver(mHomeKeyEventReceiver);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only on this one.
        webView_us.resumeTimers();
    }

    @Override
    public void onPause(){
        super.onPause();
        webView_us.pauseTimers();
        if(isFinishing()) {
            // Loading a blank page while the activity is closing stops any sound or video still
            // playing before onDestroy releases the WebView.
            webView_us.loadUrl("about:blank");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // The chrome client sees Back first; if it reports the key as handled, the event is
            // consumed, otherwise default Back handling runs.
            if(chromeClient.onBackPressed())
                 return true;
            else return  super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void enterFullScreen() {
        titlebar.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        titlebar.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and leaves the other window flags as they are.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

}
