/*
 * Previews one video given by the "video_path" intent extra, showing a thumbnail until the user
 * presses play. A single-thread scheduler posts a message about every 33 ms. The handler, created
 * with the activity on the main thread, copies the playback position into the progress bar while
 * the video is playing. The media player callbacks size the progress bar once the video is
 * prepared and reset the controls when playback ends. onDestroy stops the scheduler and clears
 * queued messages.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import butterknife.ButterKnife;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 视频选择预览Actvity
 *
 */
public class MediaGalleryVideoReviewActivity extends FragmentActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private String videoPath;
    Button btnDone;
    TextView actionBarTitle;
    ToggleButton btnTogglePlay;
    ProgressBar progressBar;
    ImageView videoThumb;
    VideoView videoView;

    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Runs on the thread that created the activity, so view updates from the scheduler's ticks
     * happen there and not on the pool thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (videoView.isPlaying()) {
                progressBar.setProgress(videoView.getCurrentPosition());
            }
        }
    };

    private void init() {
        progressBar = (ProgressBar) findViewById(R.id.play_progress);
        btnTogglePlay = (ToggleButton) findViewById(R.id.btn_toggle_play);
        btnTogglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay((ToggleButton) v);
            }
        });

        videoThumb = (ImageView) findViewById(R.id.video_thumb);

        videoView = (VideoView) findViewById(R.id.video_view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        setContentView(R.layout.activity_selected_video_review);

        initActionBar();
        init();
        videoPath = getIntent().getStringExtra("video_path");

        Uri uri = Uri.parse(videoPath);

        // The bitmap stays visible over the video until the first play hides it.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 2);

        videoThumb.setImageBitmap(bitmap);

        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);

        // refresh the progress bar about every 33 ms
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage());
            }
        }, 0, 33, TimeUnit.MILLISECONDS);
    }

    private void initActionBar() {
        LayoutInflater.from(this).inflate(R.layout.action_bar_media_gallery, null);

        btnDone = (Button) this.findViewById(R.id.done);

        ImageButton btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaGalleryVideoReviewActivity.this.finish();
            }
        });

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        ButterKnife.inject(this);
        actionBarTitle.setText(getString(R.string.preview_video));
        // The done button is hidden, since this screen only previews.
        btnDone.setVisibility(View.GONE);
    }

    void togglePlay(ToggleButton btn) {
        if (btn.isChecked()) { // play
            videoThumb.setVisibility(View.GONE);
            // The thumbnail is hidden only here, so pausing leaves the video frame showing.
            videoView.start();
        } else { // pause
            videoView.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Sets the bar's range to the duration in milliseconds, matching the units that the
        // handler reports through getCurrentPosition.
        progressBar.setMax(mp.getDuration());
        btnTogglePlay.setEnabled(true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Unchecking the toggle lets the next press start playback again; the handler stops moving
        // the bar once isPlaying turns false.
        btnTogglePlay.setChecked(false);
        progressBar.setProgress(0);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks first, then drops any messages already queued, so the handler does not
        // touch the views after the activity is destroyed.
        scheduledExecutorService.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
