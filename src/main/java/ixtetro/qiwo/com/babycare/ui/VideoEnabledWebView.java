package ixtetro.qiwo.com.babycare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView whose HTML5 videos can go full screen. Give it a VideoEnabledWebChromeClient: when the
 * page asks for full screen, the client hides the activity's normal content, shows the video view
 * in the activity's video container and tells its ToggledFullscreenCallback; Back (onBackPressed)
 * or the page leaving full screen undoes it.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class VideoEnabledWebChromeClient extends WebChromeClient {

		public interface ToggledFullscreenCallback {
			void toggledFullscreen(boolean fullscreen);
		}

		private final View activityNonVideoView;
		private final ViewGroup activityVideoView;
		private final View loadingView;
		private ToggledFullscreenCallback toggledFullscreenCallback;

		private View videoView;
		private CustomViewCallback videoViewCallback;

		/**
		 * @param activityNonVideoView the activity's content shown while no video is full screen
		 * @param activityVideoView    the (empty) container the full-screen video is put in
		 * @param loadingView          shown while the video loads, or null for the default
		 * @param webView              the web view this client serves (not needed by the client)
		 */
		public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
				View loadingView, VideoEnabledWebView webView) {
			// Each of these views may be null; the steps on a null view are skipped.
			this.activityNonVideoView = activityNonVideoView;
			this.activityVideoView = activityVideoView;
			this.loadingView = loadingView;
			if (activityVideoView != null) {
				// The container stays hidden until a video goes full screen.
				activityVideoView.setVisibility(View.INVISIBLE);
			}
		}

		public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
			this.toggledFullscreenCallback = callback;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (videoView != null) {
				// Already full screen: refuse the second view.
				callback.onCustomViewHidden();
				return;
			}
			// Keeps the callback so that leaving full screen can hand the view back to the
			// WebView.
			videoView = view;
			videoViewCallback = callback;
			if (activityNonVideoView != null) {
				activityNonVideoView.setVisibility(View.INVISIBLE);
			}
			if (activityVideoView != null) {
				// The video view fills the whole container.
				activityVideoView.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				activityVideoView.setVisibility(View.VISIBLE);
			}
			if (toggledFullscreenCallback != null) {
				// Called only after the views are swapped, so the callback sees the full-screen
				// layout.
				toggledFullscreenCallback.toggledFullscreen(true);
			}
		}

		@Override
		public void onHideCustomView() {
			// With nothing full screen, a stray call does nothing and sends no
			// toggledFullscreen(false).
			if (videoView == null) {
				return;
			}
			if (activityVideoView != null) {
				activityVideoView.setVisibility(View.INVISIBLE);
				// Leaves the container empty for the next video.
				activityVideoView.removeView(videoView);
			}
			if (activityNonVideoView != null) {
				activityNonVideoView.setVisibility(View.VISIBLE);
			}
			// The fields are cleared before the callback runs. A call back into onHideCustomView
			// from it then finds videoView null and returns.
			CustomViewCallback callback = videoViewCallback;
			videoView = null;
			videoViewCallback = null;
			if (callback != null) {
				callback.onCustomViewHidden();
			}
			if (toggledFullscreenCallback != null) {
				toggledFullscreenCallback.toggledFullscreen(false);
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			// A null loadingView falls back to WebChromeClient's default.
			return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
		}

		/** Leaves full screen if a video is full screen; returns whether Back was used for it. */
		public boolean onBackPressed() {
			if (videoView != null) {
				onHideCustomView();
				return true;
			}
			// false lets the activity handle Back as usual.
			return false;
		}
	}
}
