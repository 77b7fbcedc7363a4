/*
 * Plays a recorded voice clip from the URL in the "voice_url" extra. The screen has a play/pause
 * toggle, a progress bar and elapsed time refreshed each second, and a volume meter fed from a
 * Visualizer. The MediaPlayer is created on the first toggle tap and prepared asynchronously.
 * onPrepared sets the bar's range, attaches the Visualizer to the player's audio session and
 * starts playback, and the Visualizer's FFT captures then drive the meter through maxFft. Playback
 * pauses in onPause and on the home key, and onDestroy stops the ticker and releases the player.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.log.VolumeMeterView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 回放录音
 *
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AudioReviewActivity extends ActionBarActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, Visualizer.OnDataCaptureListener {
    public static final String KEY_VOICE_URL = "voice_url";
    private String voiceUrl;

    private MediaPlayer mediaPlayer;
    private Visualizer visualizer;

    /**
     * One worker thread posts a tick to durationHandler every second, from onCreate until
     * onDestroy calls shutdownNow.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    private static StringBuilder builder = new StringBuilder();
    TextView actionBarTitle;
    TextView duration;
    ProgressBar progressBar;
    ToggleButton btnTogglePlay;

    VolumeMeterView volumeMeterView;

    /**
     * Runs on the main thread. Ticks while the player is absent, preparing or paused change
     * nothing, so the bar and the time keep their last values. The position is in milliseconds,
     * matching the bar's maximum set from getDuration in onPrepared.
     */
    Handler durationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                int mediaPosition = mediaPlayer.getCurrentPosition();
                progressBar.setProgress(mediaPosition);

                LogUtils.e("-----------------mediaPosition：" + mediaPosition);
                duration.setText(TimeUtils.converLongTimeToStr(mediaPosition));

                LogUtils.d("Current Position:" + mediaPosition);
            }
        }
    };

    private void init() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        btnTogglePlay = (ToggleButton) findViewById(R.id.btn_play);
        btnTogglePlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OnPlayClick(arg0);
            }
        });
        volumeMeterView = (VolumeMeterView) findViewById(R.id.vol_meter);
        duration = (TextView) findViewById(R.id.duration);
    }

    /**
     * The ToggleButton has already flipped its checked state when this runs. With no player, one
     * is created and prepared. While playing, it pauses only if now unchecked. When not playing,
     * checked resumes and unchecked calls pausePlaying, which then does nothing. On the first tap
     * the player is null, so startPlaying builds it whatever isChecked is.
     */
    void OnPlayClick(View view) {
        boolean isChecked = ((ToggleButton) view).isChecked();
        if (mediaPlayer == null)
            startPlaying();
        else if (mediaPlayer.isPlaying()) {
            if (!isChecked)
                pausePlaying();
        } else {
            if (isChecked)
                startPlaying();
            else
                pausePlaying();
        }
    }

    @OnClick(R.id.back)
    void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_audio_review);

        initActionBar();
        init();
        voiceUrl = getIntent().getStringExtra(KEY_VOICE_URL);
        // Shows zero time until the first tick that arrives while playing.
        duration.setText(getString(R.string.recording_timer_format, 0, 0));
        // Ticks start right away and are cancelled when the activity is destroyed.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                durationHandler.sendMessage(durationHandler.obtainMessage());
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME)
            pausePlaying();
        return super.onKeyDown(keyCode, event);
    }

    private void initActionBar() {
        // Binds the @OnClick method before the plain listener below is set on the same back
        // button.
        ButterKnife.inject(this);
        ImageButton imageButton = (ImageButton) findViewById(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText(R.string.play_audio);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlaying();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduledExecutorService.shutdownNow();
        stopPlaying();
    }

    public void startPlaying() {
        // The first call builds the player; prepareAsync returns at once and onPrepared starts
        // playback later. If setDataSource throws an IOException, the player is released and
        // nulled so the next tap tries again. The toggle's look is not changed in this branch.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(voiceUrl);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            // visualizer exists only after onPrepared, so start is skipped until preparation
            // finishes.
            if (!mediaPlayer.isPlaying() && visualizer != null) {
                mediaPlayer.start();
                visualizer.setEnabled(true);
            }
            btnTogglePlay.setBackgroundResource(R.drawable.btn_voice_pause);
            btnTogglePlay.setChecked(true);
        }
    }

    public void pausePlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // visualizer is set whenever isPlaying is true, because playback only starts in
            // onPrepared or after it.
            visualizer.setEnabled(false);
            btnTogglePlay.setBackgroundResource(R.drawable.btn_voice_play);
            btnTogglePlay.setChecked(false);
        }
    }

    public void stopPlaying() {
        if (mediaPlayer != null) {
            // Release frees the player, and nulling it lets a later startPlaying build a new one.
            mediaPlayer.release();
            mediaPlayer = null;
            // no visualizer yet when the screen is left before the clip was prepared
            if (visualizer != null) visualizer.setEnabled(false);
            btnTogglePlay.setBackgroundResource(R.drawable.btn_voice_play);
            btnTogglePlay.setChecked(false);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The duration in milliseconds becomes the bar's maximum, so current positions map
        // directly onto it.
        progressBar.setMax(mp.getDuration());
        visualizer = new Visualizer(mp.getAudioSessionId());
        // Captures are 128 bytes at half the maximum rate. The last two arguments turn waveform
        // delivery off and FFT delivery on, so only onFftDataCapture is called.
        visualizer.setCaptureSize(128);
        visualizer.setDataCaptureListener(this,
                Visualizer.getMaxCaptureRate() / 2, false, true);

        visualizer.setEnabled(true); // allow to capture data
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept, so a later checked tap takes startPlaying's else branch and replays
        // the clip from the start.
        visualizer.setEnabled(false);
        btnTogglePlay.setChecked(false);
        progressBar.setProgress(0);
        duration.setText(getString(R.string.recording_timer_format, 0, 0));
    }

    /**
     * Left empty, since waveform capture is turned off in onPrepared.
     */
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform,
                                      int samplingRate) {

    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

        double maxAmplitude = maxFft(fft);

        LogUtils.d("max: " + maxAmplitude);
        volumeMeterView.updateVolume(maxAmplitude);

    }

    /**
     * Returns the largest absolute byte in the FFT buffer, from 0 to 128, because -128 becomes 128
     * after widening to int. For example, {3, -7, 5} gives 7, and an empty array gives 0.
     */
    public static double maxFft(byte[] values) {
        double max = 0;
        for (byte d : values) {
            if (Math.abs(d) > max)
                max = Math.abs(d);
        }
        return max;
    }

}
