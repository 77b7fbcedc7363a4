/*
 * Shows a web page inside the activity, behind a title bar and back button. onCreate reads a map
 * from the "send_data" extra and loads its "linkUrl" entry, if present, through setWebUri.
 * setWebUri then enables JavaScript, prefers cached content, keeps link clicks in this WebView and
 * reports load progress on the activity. The back key walks the page history before closing.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;

import java.util.HashMap;

/**
 * 综合详情页面
 * 
 * */
public class ComprehensiveWebView extends BaseActivity {
	
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.mWebView)
	WebView mWebView;
	
	HashMap<String,String> intentMap;
	String linkUrl;
	
	final Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comprehensive_webview);
		tv_title.setText(R.string.zhishi_detail);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// With no extra or no "linkUrl" entry, nothing is loaded and the page stays blank.
		intentMap=(HashMap<String, String>) getIntent().getSerializableExtra("send_data");
		if(intentMap!=null && intentMap.get("linkUrl")!=null){
			linkUrl=intentMap.get("linkUrl");
			setWebUri(linkUrl);
		}
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void setWebUri(String uri) {
		mWebView.loadUrl(uri);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A cached copy is shown even if stale; the network is used only when nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity和Webview根据加载程度决定进度条的进度大小
				// 当加载到100%的时候 进度条自动消失
				activity.setTitle(R.string.loading_);
				// Activity progress runs 0 to 10000, so 50 percent becomes 5000.
				activity.setProgress(newProgress * 100);
				if (newProgress == 100) {
					activity.setTitle(R.string.app_name);
				}
			}
		});

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) // 覆写返回键的onKeyDown方法
		{
			// At the first page the activity finishes, then the key still goes to super.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initView() {
		
	}
}
