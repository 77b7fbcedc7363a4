/*
 * Shows a trial page in a pull-to-refresh WebView, with the user's uid and token in the query
 * string, and opens TestReportList from the ib_xin button. mWebView is assigned only in initView,
 * so each method that uses it, including the load in onCreate, depends on initView having run
 * first. The page is loaded through Utils.getWebViewSetting. Pulling down reloads the current
 * page, and a result code of 102 reloads it or loads the start URL again.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import library.PullToRefreshBase;
import library.PullToRefreshWebView;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "NewApi"})
public class TestReport extends BaseActivity{
	
	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.ib_xin)
	ImageButton ib_xin;
	@InjectView(R.id.mRefresWebView)
	PullToRefreshWebView mRefresWebView;
	/** 用于显示的WebVeiw */
	WebView mWebView;
	
	String url,linkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_web_detail);
		
		url = "https://api.service.example/bbc_tryout/v1/view/trymain";
		// With uid 42 and token "abc" the query is "?uid=42&token=abc&devicetype=1"; the values
		// are joined without URL encoding.
		linkUrl = "?uid="+DeviceMessage.getInstance().getUid(TestReport.this)+"&token="+DeviceMessage.getInstance().getToken(TestReport.this)+"&devicetype=1";
		LogUtils.e("访问接口："+url);
		
		Utils.getWebViewSetting(TestReport.this, mWebView , url+linkUrl , null ,0);
	}

	@Override
	protected void initView() {
		tv_title.setText(R.string.test_report_title6);
		ib_xin.setVisibility(View.VISIBLE);
		
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The on-screen back button steps back through web history first and closes the
				// screen only when there is none.
				if(mWebView.canGoBack())
					mWebView.goBack();
				else
					finish();					
			}
		});
		ib_xin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				IntentUtils.startActivity(TestReport.this, TestReportList.class);
				
			}
		});
		
		mWebView = mRefresWebView.getRefreshableView();
		
		mRefresWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				mWebView.reload();
				// The refresh spinner is closed after 2000 ms, whether or not the reload has
				// finished.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mRefresWebView.onRefreshComplete();
					}
				}, 2000);
				
			}
		});
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // The WebView is destroyed after the base class's teardown.
        mWebView.destroy();  
    }  
	
	 @Override  
	 protected void onResume() {  
	     super.onResume();  
	     // Restarts the JavaScript timers stopped in onPause; they are global, so this affects
	     // every WebView in the app.
	     mWebView.resumeTimers();  
	 }  
	 
	 //离开界面时全局暂停 WebView 的 JS 计时器
	 @Override  
	 public void onPause() {  
	     super.onPause();  
	     mWebView.pauseTimers();  
	 }  
	    
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	     // The hardware Back key closes the screen at once, skipping web history, and the event
	     // still goes on to super.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {  
	         finish();  
	     }  
	     return super.onKeyDown(keyCode, event);  
	 }
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			LogUtils.e("=======TestReport========>"+resultCode);
			// Only result code 102 triggers a refresh: reload when there is history, otherwise
			// load the start URL again.
			if(resultCode ==102)
			{
				if(mWebView.canGoBack())
					mWebView.reload();
				else
				Utils.getWebViewSetting(TestReport.this, mWebView , url+linkUrl , null ,0);
				
			}
		}
	
}
