/*
 * Records one short clip into a fixed file, shows the elapsed time, and returns the file's path.
 * The camera is opened in onResume and released in onPause. Recording unlocks the camera for a
 * MediaRecorder, and releaseRecorder locks it again, so each recording start is paired with a
 * release. setButtons switches among three states: record only, stop only while recording, and
 * discard or use after a good stop. The recorder's max-duration event goes through the same stop
 * path as the stop button.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录制小视频: 相机预览, 录制/停止, 重拍或使用视频。
 * Returns the file in the String extra "video_path": with resultCode 704 (KkBady, CreateDaily read
 * that code), or RESULT_OK when MediaGalleryActivity started it (it forwards a RESULT_OK as is).
 */
public class VideoRecorderActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback,
		MediaRecorder.OnInfoListener {
	public static final String KEY_VIDEO_PATH = "video_path";
	public static final int RESULT_VIDEO = 704;
	/**
	 * Passed to setMaxDuration, and also caps the shown time at 10 seconds.
	 */
	private static final int MAX_DURATION = 10 * 1000;// 最长10秒

	private SurfaceHolder holder;
	private TextView recorder_timer;
	private View recorder_record, recorder_stop, recorder_discard, recorder_ok;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private File videoFile;
	private long startTime;
	private final Handler timerHandler = new Handler();
	/**
	 * Posts itself again every second until stopRecording removes it; for example, 3500 ms after
	 * the start it shows 3 seconds.
	 */
	private final Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			showTime(SystemClock.uptimeMillis() - startTime);
			timerHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_recorder);
		recorder_timer = (TextView) findViewById(R.id.recorder_timer);
		recorder_record = findViewById(R.id.recorder_record);
		recorder_stop = findViewById(R.id.recorder_stop);
		recorder_discard = findViewById(R.id.recorder_discard);
		recorder_ok = findViewById(R.id.recorder_ok);
		findViewById(R.id.recorder_back).setOnClickListener(this);
		recorder_record.setOnClickListener(this);
		recorder_stop.setOnClickListener(this);
		recorder_discard.setOnClickListener(this);
		recorder_ok.setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.recorder_preview)).getHolder();
		holder.addCallback(this);
		File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		// Uses the external movie folder when there is one, otherwise internal files; the name
		// never changes, so each new take replaces the last.
		videoFile = new File(dir != null ? dir : getFilesDir(), "ixtetro_video_tmp.mp4");
		showTime(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null when there is no back-facing camera and throws when the
			// camera cannot be opened; both cases lead to the toast and finish below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			LogUtils.e("VideoRecorder", e.toString());
		}
		if (camera == null) {
			Toast.makeText(this, R.string.video_record_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Portrait preview, matching the orientation hint of 90 given to the recorder.
		camera.setDisplayOrientation(90);
		startPreview();
	}

	@Override
	protected void onPause() {
		// Leaving mid-recording stops the take and deletes it, because the camera is released
		// right after.
		if (mediaRecorder != null) {// 录制中离开: 丢弃
			stopRecording();
			discard();
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		// Preview starts only once a camera and a valid surface both exist; onResume and
		// surfaceCreated can arrive in either order, and whichever comes second starts it.
		if (camera == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			LogUtils.e("VideoRecorder", e.toString());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recorder_back:
			finish();
			break;
		case R.id.recorder_record:
			startRecording();
			break;
		case R.id.recorder_stop:
			// A failed stop deletes the file and returns to the record state instead of offering
			// review.
			if (stopRecording()) {
				setButtons(false, false, true);
			} else {
				discard();
				Toast.makeText(this, R.string.video_record_error, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.recorder_discard:// 重拍
			discard();
			break;
		case R.id.recorder_ok:// 使用视频
			ComponentName caller = getCallingActivity();
			// MediaGalleryActivity gets RESULT_OK and any other caller gets 704; a caller that did
			// not use startActivityForResult has no calling activity and also gets 704.
			boolean fromGallery = caller != null
					&& MediaGalleryActivity.class.getName().equals(caller.getClassName());
			setResult(fromGallery ? RESULT_OK : RESULT_VIDEO,
					new Intent().putExtra(KEY_VIDEO_PATH, videoFile.getAbsolutePath()));
			finish();
			break;
		}
	}

	private void startRecording() {
		// Deletes the old file first, so a leftover file is not taken for this take when setup
		// fails.
		videoFile.delete();
		// unlock must come before setCamera; every path after this line reaches releaseRecorder,
		// which locks the camera again.
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		try {
			// These setters follow the order MediaRecorder requires: sources, then output format,
			// then encoders and size, then output file, then prepare and start.
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setVideoEncodingBitRate(1000000);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setMaxDuration(MAX_DURATION);
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
			mediaRecorder.setPreviewDisplay(holder.getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			LogUtils.e("VideoRecorder", e.toString());
			releaseRecorder();
			Toast.makeText(this, R.string.video_record_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// The timer and buttons change only after start succeeds, so a failed setup leaves them as
		// they were.
		startTime = SystemClock.uptimeMillis();
		timerHandler.post(timerTick);
		setButtons(false, true, false);
	}

	/** @return false when nothing usable was recorded */
	private boolean stopRecording() {
		timerHandler.removeCallbacks(timerTick);
		boolean ok = true;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {// 录制时间太短时没有数据
			ok = false;
		}
		releaseRecorder();
		return ok;
	}

	private void releaseRecorder() {
		// The camera is locked again after release, so the preview can go on and onPause can
		// release the camera.
		mediaRecorder.reset();
		mediaRecorder.release();
		mediaRecorder = null;
		camera.lock();
	}

	private void discard() {
		videoFile.delete();
		showTime(0);
		setButtons(true, false, false);
	}

	private void setButtons(boolean record, boolean stop, boolean review) {
		recorder_record.setVisibility(record ? View.VISIBLE : View.GONE);
		recorder_stop.setVisibility(stop ? View.VISIBLE : View.GONE);
		recorder_discard.setVisibility(review ? View.VISIBLE : View.GONE);
		recorder_ok.setVisibility(review ? View.VISIBLE : View.GONE);
	}

	private void showTime(long ms) {
		// Whole seconds, capped at 10, are split into minutes and seconds; for example, 12500 ms
		// shows 0 and 10.
		long seconds = Math.min(ms, MAX_DURATION) / 1000;
		recorder_timer.setText(getString(R.string.recording_timer_format, seconds / 60, seconds % 60));
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			// performClick runs the same onClick case as a tap, so reaching the limit ends in
			// review, just like a manual stop.
			recorder_stop.performClick();
		}
	}
}
