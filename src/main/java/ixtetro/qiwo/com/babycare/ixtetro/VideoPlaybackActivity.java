/*
 * Plays one video whose path comes in the intent extra VIDEO_PATH, showing its thumbnail as the
 * view background until playback starts. A toggle starts and pauses playback, and a
 * self-rescheduling handler polls progress every 200 ms for as long as the toggle is on. The
 * annotated view fields are never assigned in this class and are read in onCreate and initView, so
 * they must be bound before either runs. Completion resets the toggle and the progress bar.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;

public class VideoPlaybackActivity extends BaseActivity {

    public static final String VIDEO_PATH = "video_path";
    public static final String TAG = VideoPlaybackActivity.class.getSimpleName();

    @InjectView(R.id.action_bar_title)
    TextView actionBarTitle;
    @InjectView(R.id.previewCancelButton)
    Button previewCancelButton;
    @InjectView(R.id.previewOkButton)
    Button previewOkButton;
    @InjectView(R.id.videoPlayback)
    VideoView playbackView;
    @InjectView(R.id.btn_toggle_play)
    ToggleButton playToggleButton;
    @InjectView(R.id.playProgress)
    ProgressBar progressBar;

    @InjectView(R.id.back)
    ImageButton btnDone;

    private String videoPath;

    /**
     * Updates the progress only while the video plays, ticking every 200 ms while the toggle is on.
     * The maximum is set again each time because the duration is only known once playback has
     * started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (playbackView.isPlaying()) {
                progressBar.setMax(playbackView.getDuration());
                progressBar.setProgress(playbackView.getCurrentPosition());
            }
            // The loop has no separate stop: once the toggle is off, the next tick posts nothing
            // and the chain ends.
            if (playToggleButton.isChecked()) {
                sendEmptyMessageDelayed(0, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_playback);
        videoPath = getIntent().getStringExtra(VIDEO_PATH);
        playbackView.setVideoURI(Uri.parse(videoPath));
        playbackView.requestFocus();
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND); // 得到缩略图
        playbackView.setBackgroundDrawable(new BitmapDrawable(bmp)); // 把得到的缩略图设置为VideoView的背景
    }

    @Override
    protected void initView() {
        actionBarTitle.setText(R.string.xiao_video);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlaybackActivity.this.finish();
            }
        });


        previewCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        previewOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        playToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton btn = (ToggleButton) v;
                if (btn.isChecked()) {
                    // Clearing the background removes the thumbnail so the video surface shows
                    // through.
                    playbackView.setBackgroundColor(Color.TRANSPARENT);
                    playbackView.start();
                    // Pending ticks are removed first so repeated toggling never leaves two 200 ms
                    // chains running at once.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                } else {
                    // Pausing leaves the tick chain to end by itself on its next tick.
                    playbackView.pause();
                }
            }
        });

        playbackView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // setChecked does not trigger the click listener, so pause is not called here; the
                // handler sees the unchecked toggle and stops polling.
                playToggleButton.setChecked(false);
                progressBar.setProgress(0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the handler does not touch views after the activity is
        // destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void initActionBar() {
    }
}
