/*
 * Shows a fixed external page in a WebView with JavaScript on, under a custom title bar whose left
 * button closes the screen. onCreate sets the layout first, and initView then wires the views and
 * loads the page.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ixtetro.qiwo.com.babycare.ui.CustomTitleLayout;

@SuppressLint("SetJavaScriptEnabled")
public class Activity_About_Us_WeiBo extends Activity {

	private static final String Tag = "AboutUsActy";
	WebView webView_us;
	private CustomTitleLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", Tag);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_weibo);
		initView();
	}

	private void initView(){
		titleLayout = (CustomTitleLayout) findViewById(R.id.title);
		titleLayout.setMidTextColor(getResources().getColor(R.color.white));
		titleLayout.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView_us = (WebView) findViewById(R.id.webView_us);
		webView_us.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView rather than in another app; returning true after loadUrl
		// tells the WebView the click is handled.
		webView_us.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 点击链接时再加载新的url
				view.loadUrl(url);
				return true;
			}
		});
		webView_us.loadUrl("http://weibo.com/exampleaccount");
	}

}
