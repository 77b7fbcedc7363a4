/*
 * Records microphone audio to one fixed m4a file on external storage and plays it back with a
 * Visualizer delivering FFT data. Each on* method sets state first and then acts: onRecord starts
 * recording, onReview stops it, onPlay and onPause drive playback, and onIdle releases player and
 * recorder. Recording and playback share that file, so a new recording overwrites the last one,
 * and onDiscard deletes it.
 */
package ixtetro.qiwo.com.babycare.log;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Environment;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class Recorder {

	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int REVIEW_STATE = 2;
	public static final int PLAYING_STATE = 3;
	public static final int PAUSE_STATE = 4;


	final static File AUDIO_FILE = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ixtetro_voice_tmp.m4a");
	/**
	 * Used when startRecording gets a non-positive duration; recording also stops at
	 * DEFAULT_MAX_SIZE bytes.
	 */
	final static int DEFAULT_DURATION = 20 * 1000;     // 默认录音的最大时长
	final static long DEFAULT_MAX_SIZE = 5000000L;   // 默认录音的最大值

	int state = IDLE_STATE;

	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mediaPlayer = null;

	private MediaPlayer.OnCompletionListener onPlaybackCompleteListener;
	private Visualizer.OnDataCaptureListener onDataCaptureListener;

	private MediaRecorder.OnInfoListener onInfoListener;

	private Visualizer visualizer;
	public void setOnCompleteListener(MediaPlayer.OnCompletionListener onCompletionListener){
		this.onPlaybackCompleteListener = onCompletionListener;
	}

	public void setOnDataCaptureListener(Visualizer.OnDataCaptureListener dataCaptureListener){
		this.onDataCaptureListener = dataCaptureListener;
	}

	public void setOnInfoListener(MediaRecorder.OnInfoListener infoListener) {
		this.onInfoListener = infoListener;
	}

	public String getAudioPath() {
		return AUDIO_FILE.getAbsolutePath();
	}

	public int getState() {
		return state;
	}

	public int getMaxAmplitude() {
		if (state != RECORDING_STATE)
			return 0;
		return mediaRecorder.getMaxAmplitude();
	}

	public MediaPlayer getMediaPlayer(){
		return this.mediaPlayer;
	}

	/**
	 * Needs a prior startPlaying to have created the visualizer.
	 */
	public void disableVisualizer(){
		this.visualizer.setEnabled(false);
	}

	/**
	 * The first call builds and prepares the player and attaches a Visualizer to its audio
	 * session. The Visualizer captures 128-sample FFT data, without waveform, at half the maximum
	 * rate. Later calls only resume a paused player.
	 */
	public void startPlaying() {
		if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(AUDIO_FILE.getAbsolutePath());
                mediaPlayer.setOnCompletionListener(onPlaybackCompleteListener);
                mediaPlayer.prepare();
                visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
                visualizer.setCaptureSize(128);
                visualizer.setDataCaptureListener(onDataCaptureListener, Visualizer.getMaxCaptureRate() / 2, false, true);
                visualizer.setEnabled(true);
                mediaPlayer.start();
            } catch (IOException e) {
                // On failure the player is released, so the next call creates a new one.
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }else if (!mediaPlayer.isPlaying()){
            mediaPlayer.start();
            visualizer.setEnabled(true);
        }
	}

	public void pausePlaying() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			visualizer.setEnabled(false);
		}
	}

	/**
	 * Releases the player but leaves the visualizer object untouched; the next startPlaying builds
	 * both anew.
	 */
	public void stopPlaying() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * A non-positive duration falls back to DEFAULT_DURATION. The recorder reports reaching either
	 * limit through onInfoListener, which must be set before this call to be attached.
	 */
	public void startRecording(int duration) {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setOnInfoListener(this.onInfoListener);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		if (duration <= 0) {
			duration = DEFAULT_DURATION;
		}
		mediaRecorder.setMaxDuration(duration);
		mediaRecorder.setMaxFileSize(DEFAULT_MAX_SIZE);
		mediaRecorder.setOutputFile(AUDIO_FILE.getAbsolutePath());

		try {
			mediaRecorder.prepare();
		} catch (IOException e) {
			LogUtils.e("MediaRecorder prepare() failed. " + e.toString());
			mediaRecorder.release();
			mediaRecorder = null;
			// Undoes the RECORDING_STATE set by onRecord.
			state = IDLE_STATE;
			return;
		}
		// Runs only once prepare() has succeeded.
		mediaRecorder.start();
	}

	public void stopRecording() {
		if (mediaRecorder != null) {
			try {
				// MediaRecorder.stop throws RuntimeException when no valid audio was captured,
				// such as a stop right after start; release still runs afterwards.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				LogUtils.e("MediaRecorder stop() failed. " + e.toString());
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	public void onRecord() {
		state = RECORDING_STATE;
		startRecording(0);
	}

	public void onReview() {
		state = REVIEW_STATE;
		stopRecording();
	}

	public void onPlay() {
		state = PLAYING_STATE;
		startPlaying();
	}

	public void onPause(){
		state = PAUSE_STATE;
		pausePlaying();
	}

	public void onIdle() {
		state = IDLE_STATE;
		stopPlaying();
		stopRecording();
	}

	public void onDiscard() {
		// onIdle, since onIdle is to reset this to its init state
		LogUtils.e("recorded audio file deleted? " + (AUDIO_FILE.exists() && AUDIO_FILE.delete()));
		onIdle();
	}
}
