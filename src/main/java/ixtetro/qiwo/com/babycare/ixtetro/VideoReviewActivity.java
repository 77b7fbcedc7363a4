/*
 * Full-screen player screen: onCreate reads the URL extra and closes at once when it is missing or
 * empty. Otherwise it hands the URL to the VideoView and lets the prepared and error callbacks
 * hide the loading view and then either start playback or report the failure.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * 播放日记/看看里的视频: extra "video_url" (网络地址或本地路径)。
 */
public class VideoReviewActivity extends Activity {
	public static final String KEY_VIDEO_URL = "video_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_review);
		findViewById(R.id.review_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra(KEY_VIDEO_URL);
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string; finish alone
		// would not stop onCreate, hence the return.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		final View loading = findViewById(R.id.review_loading);
		final VideoView video = (VideoView) findViewById(R.id.review_video);
		video.setMediaController(new MediaController(this));
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loading.setVisibility(View.GONE);
				video.start();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				loading.setVisibility(View.GONE);
				Toast.makeText(VideoReviewActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so the VideoView skips its own error
				// dialog.
				return true;
			}
		});
		video.setVideoURI(Uri.parse(url));
		video.requestFocus();
	}
}
