/*
 * Shows the user's own trial list ("mytrymain") in a pull-to-refresh WebView. It builds the same
 * uid/token query as TestReport. mWebView is assigned in initView, and the load in onCreate and
 * every handler depend on that. A LoadingDialog follows the page's load progress. The back button,
 * the pull-to-refresh and result code 102 each either move within web history or reload the start
 * URL.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.cyrorel.custom.library.weight.LoadingDialog;

import library.PullToRefreshBase;
import library.PullToRefreshWebView;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class TestReportList extends BaseActivity{
	
	// url is the page address and linkUrl is the "?uid=…&token=…&devicetype=1" query. They are
	// joined for each full load.
	String url,linkUrl;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_web_detail);
		url = "https://api.service.example/bbc_tryout/v1/view/mytrymain";
		linkUrl = "?uid="+DeviceMessage.getInstance().getUid(TestReportList.this)+"&token="+DeviceMessage.getInstance().getToken(TestReportList.this)+"&devicetype=1";
		LogUtils.e("访问接口："+url);
		
		Utils.getWebViewSetting(TestReportList.this, mWebView , url+linkUrl , null ,0);
		
		
	}
	
	// Created on the first progress callback and reused for every later page load.
	LoadingDialog dialog;
	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.mRefresWebView)
	PullToRefreshWebView mRefresWebView;
	/** 用于显示的WebVeiw */
	WebView mWebView;
	@Override
	protected void initView() {
		tv_title.setText(R.string.test_report_title);
		
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mWebView.canGoBack())
					mWebView.goBack();
				else
					finish();
				// Logs the WebView's URL right after the back step or finish call.
				LogUtils.e("--------------getUrl:"+mWebView.getUrl());
			}
		});
		mWebView = mRefresWebView.getRefreshableView();
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
					// Progress 100 hides the dialog, and any lower value shows it. The isFinishing
					// checks keep the dialog untouched while the screen is closing.
					if (dialog == null)
						dialog = new LoadingDialog(TestReportList.this);
					if (newProgress == 100) {
						if (!TestReportList.this.isFinishing()) 
							dialog.dismiss();
					} else {
						if (!TestReportList.this.isFinishing())  
						dialog.show();
					}
			}
		});
		
		mRefresWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				LogUtils.e("--------PullToRefreshBase------------");
				// With history, the current page is reloaded; without it, the start URL is loaded
				// fresh.
				if(mWebView.canGoBack())
					mWebView.reload();
				else
					Utils.getWebViewSetting(TestReportList.this, mWebView , url+linkUrl , null ,0);
					
				// The spinner is closed after a fixed 2000 ms, whatever the load state.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mRefresWebView.onRefreshComplete();
					}
				}, 2000);
				
			}
		});
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	     // The hardware Back key finishes the screen directly, while the on-screen back button
	     // steps through web history.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {  
	         finish();  
	     }  
	     return super.onKeyDown(keyCode, event);  
	 }
	    
	 @Override  
    protected void onResume() {  
        super.onResume();  
    } 
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			LogUtils.e("=======TestReport========>"+resultCode);
			// Result code 102 refreshes the page in the same way as a pull-to-refresh.
			if(resultCode ==102)
			{
				if(mWebView.canGoBack())
					mWebView.reload();
				else
				Utils.getWebViewSetting(TestReportList.this, mWebView , url+linkUrl , null ,0);
				
			}
		}

}
