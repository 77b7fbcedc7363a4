/*
 * Shows one web page in a pull-to-refresh WebView, opened with a "send_data" map that holds
 * "title", "url" and an optional numeric "gid". A title equal to the status_control string
 * replaces the plain title bar with a header showing the baby's name and avatar, and no title
 * hides the title bar. Both on-screen back buttons step back through the page history before
 * closing, while the hardware back key closes at once. WebView timers follow onPause and onResume,
 * and the view is destroyed with the activity.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.util.HashMap;

import library.PullToRefreshBase;
import library.PullToRefreshWebView;

/**
 * WebView页面
 *
 */
public class WebViewAdd extends BaseActivity {
    @InjectView(R.id.ib_back)
    ImageButton ib_back;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.layout_title)
    FrameLayout layout_title;
    /**
     * Set only from the map. Without a map, url stays null and is still passed to
     * getWebViewSetting.
     */
    String title, url;
    HashMap<String, String> intentMap;
    LoadingDialog dialog;

    @InjectView(R.id.layout_baby_detail)
    FrameLayout layout_baby_detail;
    @InjectView(R.id.ib_baby_back)
    ImageButton ib_baby_back;
    @InjectView(R.id.tv_baby_name)
    TextView tv_baby_name;
    @InjectView(R.id.iv_baby_image)
    ImageView iv_baby_image;
    @InjectView(R.id.mRefresWebView)
    PullToRefreshWebView mRefresWebView;
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_add);
        intentMap = (HashMap<String, String>) getIntent().getSerializableExtra("send_data");
        int gid = 0;
        if (intentMap != null) {
            if (intentMap.get("title") != null && Utils.isNotNull(intentMap.get("title"))) {
                // Trimmed before comparing, so spaces around the passed title don't block the
                // baby-header match.
                title = intentMap.get("title").toString().trim();
                tv_title.setText(title);
                // In the baby-header case, layout_title's visibility is left untouched.
                if (title.equals(getString(R.string.status_control))) {
                    setBabyViewData();
                } else layout_title.setVisibility(View.VISIBLE);
            } else layout_title.setVisibility(View.GONE);
            url = intentMap.get("url");
            // gid defaults to 0 when absent, and a non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            gid = intentMap.get("gid") == null ? 0 : Integer.valueOf(intentMap.get("gid"));
        }
        Utils.getWebViewSetting(this, mWebView, url, null,gid);
    }

    @Override
    protected void initView() {
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks back through pages loaded in this WebView, and closes the screen only when
                // there is no earlier page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack(); // 返回WebView的上一页
                } else finish();
            }
        });

        mWebView = mRefresWebView.getRefreshableView();
        mRefresWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<WebView> refreshView) {
                // Closes the refresh indicator after the same fixed 2000 ms as the supply screen,
                // whether or not the reload has finished.
                mWebView.reload();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefresWebView.onRefreshComplete();
                    }
                }, 2000);
            }
        });
    }

    private void setBabyViewData() {
        layout_baby_detail.setVisibility(View.VISIBLE);
        // Falls back to the account user name when no baby name is stored.
        String baby_name = DeviceMessage.getInstance().getBaby_Name(this);
        if (baby_name != null && Utils.isNotNull(baby_name)) tv_baby_name.setText(baby_name);
        else tv_baby_name.setText(DeviceMessage.getInstance().getUserName(this));

        String avatar = DeviceMessage.getInstance().getBaby_ImageUrl(this);
        // Without a stored avatar URL, the error drawable is shown directly instead of loading an
        // image.
        if (avatar != null && Utils.isNotNull(avatar))
            Utils.setImageRoundData(avatar, iv_baby_image, R.drawable.image_baby_user_error);
        else iv_baby_image.setImageResource(R.drawable.image_baby_user_error);
        LogUtils.e(baby_name + "----------宝宝信息-----------" + avatar);

        ib_baby_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack(); // 返回WebView的上一页
                } else finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy. mWebView must have been set in initView, or this throws.
        mWebView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not only on this one.
        mWebView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes without walking the page history, and HOME only pauses
        // this WebView.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        else if (keyCode == KeyEvent.KEYCODE_HOME) mWebView.onPause();
        return super.onKeyDown(keyCode, event);
    }

}
