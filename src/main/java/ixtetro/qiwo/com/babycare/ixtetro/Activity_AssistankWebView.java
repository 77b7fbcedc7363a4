/*
 * Opens the URL from the intent in an embedded WebView with JavaScript turned on, and keeps every
 * link it follows inside that view. A title extra of "1804" hides the title bar and shows a close
 * icon; any other non-null title is shown in the bar. Both back and close finish the activity.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class Activity_AssistankWebView extends Activity {
	private ImageView back,close;
	private FrameLayout assistank_layout;
    private TextView title;
    private static final String Tag="Activity_AssistankWebView";
	
	private WebView webview;
	/**
	 * Callers must put the title and URL under these extra keys.
	 */
	public final static String TitleStringExtra="TitleStringExtra";
	public final static String URLStringExtra="URLStringExtra";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag",Tag);
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because requesting a window feature after
		// content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.assistank_webview);
		addwidget();
	}

	public void addwidget() {
		back = (ImageView) findViewById(R.id.back);
		webview = (WebView) findViewById(R.id.assistank_webview);
        title= (TextView) findViewById(R.id.assistank_title);
        assistank_layout= (FrameLayout) findViewById(R.id.assistank_layout);
        close=(ImageView) findViewById(R.id.close);

		String strTitle = getIntent().getStringExtra(TitleStringExtra);
		String strUrl = getIntent().getStringExtra(URLStringExtra);
		Log.e("", "webView:" + strUrl);
        // A null title leaves the header and close icon as the layout defines them.
        if(strTitle!=null){
            if(strTitle.equals("1804")){
                assistank_layout.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
            }else{
                assistank_layout.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                title.setText(strTitle);
            }
        }

		// Without a URL the WebView stays blank, but back and close still work.
		if (strUrl != null) {
			WebSettings ws = webview.getSettings();
			ws.setJavaScriptEnabled(true);
			// 所有链接都在webview中打开，不用Intent跳转
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link here and returning true keeps navigation inside this
					// WebView, so it is not handed to another app.
					view.loadUrl(url);
					return true;
				}
			});
			webview.loadUrl(strUrl);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity_AssistankWebView.this.finish();
			}
		});
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				Activity_AssistankWebView.this.finish();
            }
        });
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

}
