/*
 * Records a short voice clip through the Recorder, lets the user play it back for review, and
 * returns its path and length to the caller or discards it after a confirmation dialog. A single
 * controller button moves the Recorder from idle to recording and then to review, while a play
 * button toggles playback in review. Two schedulers post ticks to main-thread handlers: a 200 ms
 * one only while recording drives the timer and volume bar, and a 1 s one for the activity's whole
 * life drives the playback progress. Recorder callbacks for completion, FFT capture and size or
 * duration limits feed back into the same view updates.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.log.DiscardMediaDialogFragment;
import ixtetro.qiwo.com.babycare.log.Recorder;
import ixtetro.qiwo.com.babycare.log.VolumeMeterView;

import butterknife.ButterKnife;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class SoundRecordingActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener,
        DiscardMediaDialogFragment.OnOptsClickListener,
        Visualizer.OnDataCaptureListener, MediaRecorder.OnInfoListener {

	/**
	 * Single-thread scheduler for the 200 ms recording ticks; a task is started on each recording
	 * start and cancelled through scheduledFuture when recording stops.
	 */
	private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
	/**
	 * Separate single-thread scheduler for the 1 s playback ticks, which run from onCreate until
	 * the activity is destroyed.
	 */
	private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
	/**
	 * Set only when recording starts and cancelled when recording stops; the stop branch assumes a
	 * start has already assigned it.
	 */
	private ScheduledFuture scheduledFuture;

	private DiscardMediaDialogFragment dialogFragment = new DiscardMediaDialogFragment();
	private Bundle bundle = new Bundle(1);

    public static final String KEY_AUDIO_DURATION = "audio_duration";
    public static final String KEY_AUDIO_PATH = "audio_path";
    public static final String KEY_AUDIO_TIME = "audio_time";

    public static final String MEDIA_TYPE = "media_type";

    private Recorder recorder;

	private long recAudioStartTime;
	private long recAudioDuration;

	TextView actionBarTitle;
	ImageButton btnBack;

    /**
     * Runs before onCreate, so only the Recorder listeners and the dialog arguments are prepared
     * here; no views exist yet, and callbacks that touch views rely on the layout being inflated
     * by then.
     */
    public SoundRecordingActivity() {
        recorder = new Recorder();
        recorder.setOnCompleteListener(this);
        recorder.setOnDataCaptureListener(this);
        recorder.setOnInfoListener(this);
        bundle.putInt(MEDIA_TYPE, 603);
        dialogFragment.setArguments(bundle);
    }

	// Record view collection
    ImageButton controller;
    ImageButton btn_play;
    Button btn_ok;
    Button btn_discard;
    LinearLayout opt_panel;
    LinearLayout reviewPanel;

	TextView time;
    ProgressBar volProgressBar;
	ProgressBar progressBar;
	VolumeMeterView volumeMeterView;

	/**
	 * Must run after setContentView, because every lookup here and every listener below needs the
	 * inflated layout.
	 */
	private void init() {
		time = (TextView) findViewById(R.id.timer);
		controller = (ImageButton) findViewById(R.id.controller);
        controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundRecordingActivity.this.onControllerClick((ImageButton)v);
            }
        });

        btn_discard = (Button) findViewById(R.id.btn_discard);
        btn_discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundRecordingActivity.this.onButtonDiscardClick();
            }
        });

		btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton btn = (ImageButton) v;
                if (recorder != null)
                {
                    // Recorder states: 2 recorded and ready for review, 3 playing, 4 paused
                    switch (recorder.getState()) {
                        // First play after recording: hides the volume bar and shows the review
                        // panel before playback starts.
                        case 2:
                            btn.setImageResource(R.drawable.icon_part);
                            volProgressBar.setVisibility(View.INVISIBLE);
                            reviewPanel.setVisibility(View.VISIBLE);
                            recorder.onPlay();
                            break;
                        case 3:
                            btn.setImageResource(R.drawable.icon_play);
                            recorder.onPause();
                            break;
                        case 4:
                            btn.setImageResource(R.drawable.icon_part);
                            recorder.onPlay();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

		btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused and the play icon reset before the result is built, so
                // nothing keeps playing while the activity finishes.
                if (recorder != null) {
                    btn_play.setImageResource(R.drawable.icon_play);
                    recorder.onPause();
                }
                SoundRecordingActivity.this.onButtonOkClick();
            }
        });

        opt_panel = (LinearLayout) findViewById(R.id.opt_container);
        reviewPanel = (LinearLayout) findViewById(R.id.record_review_panel);
        volProgressBar = (ProgressBar) findViewById(R.id.vol_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress);
		volumeMeterView = (VolumeMeterView) findViewById(R.id.vol_meter);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sound_recording);
        initActionBar();
        init();
        // Both arguments are zero, so the timer starts at zero minutes and zero seconds.
        time.setText(this.getString(R.string.recording_timer_format, 00, 00));
        // Ticks start immediately and repeat every second; the handler only updates views while
        // the player is actually playing, so idle ticks do nothing.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                elapsedTimeHandler.sendMessage(elapsedTimeHandler.obtainMessage());
            }
        }, 0, 1000,
                TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        // Executors stop first so no new ticks are posted, then both handler queues are cleared,
        // so no queued tick touches views or the Recorder after it is released.
        scheduler.shutdownNow();
        scheduledExecutorService.shutdownNow();
        recorderTimeHandler.removeCallbacksAndMessages(null);
        elapsedTimeHandler.removeCallbacksAndMessages(null);
        // Stops and releases a recording or playback still running.
        recorder.onIdle();
        super.onDestroy();
    }

    private void initActionBar() {
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundRecordingActivity.this.setResult(RESULT_CANCELED);
                SoundRecordingActivity.this.finish();
            }
        });
        ButterKnife.inject(this);
    }

    void onControllerClick(ImageButton btn) {
        if (recorder != null) {
            // Recorder states: 0 idle, 1 recording
            switch (recorder.getState()) {
                // Starting a recording: the start time is taken right after onRecord so the 200 ms
                // ticks measure elapsed time from the recording itself.
                case 0:
                    btn.setImageResource(R.drawable.icon_stop);
                    volProgressBar.setVisibility(View.VISIBLE);
                    recorder.onRecord();
                    recAudioStartTime = System.currentTimeMillis();
                    scheduledFuture = scheduler.scheduleAtFixedRate(new Runnable() {
                                @Override
                                public void run() {
                                    recorderTimeHandler.sendMessage(recorderTimeHandler.obtainMessage());
                                }
                            }, 0, 200,
                            TimeUnit.MILLISECONDS);
                    break;
                // Stopping a recording: moves the Recorder to review and stops the recording
                // ticks; a maximum of 0 clamps the volume bar to empty.
                case 1:
                    btn.setImageResource(R.drawable.icon_stop);
                    recorder.onReview();
                    volProgressBar.setMax(0);
                    scheduledFuture.cancel(true);
                    opt_panel.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    void onButtonDiscardClick() {
        this.dialogFragment.setOnOptsClickListener(this);
        dialogFragment.show(getSupportFragmentManager(), SoundRecordingActivity.class.getSimpleName());
    }

    /**
     * Duration is in milliseconds and the text form is whole seconds; for example 12500 ms becomes
     * 12 s and formats as "00:12".
     */
    void onButtonOkClick() {
        Intent intent = new Intent();
        intent.putExtra(KEY_AUDIO_PATH, recorder.getAudioPath());
        intent.putExtra(KEY_AUDIO_DURATION, recAudioDuration);
        intent.putExtra(KEY_AUDIO_TIME, DateUtils.formatElapsedTime(recAudioDuration / 1000));
        setResult(705, intent);
        finish();
    }

    /** Called when MediaPlayer has completed a playback. */
    @Override
	public void onCompletion(MediaPlayer mp) {
		time.setText(this.getString(R.string.recording_timer_format, 00, 00));
        btn_play.setImageResource(R.drawable.icon_play);
		progressBar.setProgress(recorder.getMediaPlayer().getDuration());
        recorder.onReview();
	}

	@Override
	public void onCancelClick(DiscardMediaDialogFragment dialog) {
		dialog.dismiss();
	}

	@Override
	public void onOKClick(DiscardMediaDialogFragment dialog) {
        recorder.onDiscard();
        opt_panel.setVisibility(View.GONE);
		reviewPanel.setVisibility(View.INVISIBLE);
		volProgressBar.setVisibility(View.VISIBLE);
		time.setText(this.getString(R.string.recording_timer_format, 00, 00));
		controller.setImageResource(R.drawable.btn_voice_rec);
		dialog.dismiss();
	}

    // Audio data capture callback
	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

	}

    // Audio data capture callback
	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
		// The loudest FFT bin, as an absolute value, drives the volume meter.
		double maxAmplitude = maxFft(bytes);
		volumeMeterView.updateVolume(maxAmplitude);
	}

	/**
	 * Returns the largest absolute value in the array, or 0 for an empty one; for {3, -7, 5} it
	 * returns 7. Math.abs works on the int-promoted byte, so -128 yields 128.
	 */
	public static double maxFft(byte[] a) {
		double max = 0;
		for (byte b: a) {
			if (Math.abs(b) > max) max = Math.abs(b);
		}
		return max;
	}

	/** Recording time handler; the shown duration is capped at 20s */
	Handler recorderTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // Elapsed time is measured from recAudioStartTime and clamped; for example 23400 ms
            // becomes 20000 ms and shows "00:20". The clamped value is also what onButtonOkClick
            // returns as the duration.
            recAudioDuration = System.currentTimeMillis() - recAudioStartTime;
            recAudioDuration = recAudioDuration <= 20 * 1000 ? recAudioDuration : 20 * 1000;
            time.setText(DateUtils.formatElapsedTime(recAudioDuration / 1000));
            int amplitude = recorder.getMaxAmplitude();
            LogUtils.i("amplitude: " + amplitude);
            // The raw amplitude is fed directly to a bar with maximum 44100; values above it show
            // as a full bar.
            volProgressBar.setMax(44100);
            volProgressBar.setProgress(amplitude);
		}
	}; 
	
	/**
	 * Runs on each 1 s tick; while playing it scales the progress bar to the clip length and shows
	 * the position in whole seconds, for example 7350 ms shows "00:07".
	 */
	Handler elapsedTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MediaPlayer player = recorder.getMediaPlayer();
			if (player != null && player.isPlaying()) {
				int duration = player.getDuration();
				int current = player.getCurrentPosition();
				progressBar.setMax(duration);
				progressBar.setProgress(current);
				time.setText(DateUtils.formatElapsedTime(current / 1000));
				LogUtils.i("Current Position:" + current);
			}
		}
	};

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
        // When either recording limit is reached, a toast is shown and the controller click is
        // simulated, which takes the stop-recording branch while the Recorder is recording; the
        // extra argument is ignored.
        switch (i)
        {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                Toast.makeText(SoundRecordingActivity.this, R.string.toast_msg_reach_max_audio_duration, Toast.LENGTH_SHORT).show();
                controller.performClick();
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                Toast.makeText(SoundRecordingActivity.this, R.string.toast_msg_reach_max_audio_size, Toast.LENGTH_SHORT).show();
                controller.performClick();
                break;
            default:
                break;
        }
    }
}
