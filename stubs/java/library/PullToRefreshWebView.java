// Stand-in of the pull-to-refresh widget library: the WebView variant, for running without the library
package library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that refreshes when pulled down from the top of its page. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // The library passes attrs to the WebView; here they are ignored.
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }
}
