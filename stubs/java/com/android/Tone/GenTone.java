// Small working replacement of the GenTone sound-wave library: plays a text as PCM sine tones through AudioTrack
// (one frequency per 4-bit symbol), the way the app sends the Wi-Fi settings to a device by sound.
package com.android.Tone;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Scheme: a long marker tone, then each UTF-8 byte of the data as two tones (high 4 bits, then low 4 bits;
 * value v sounds at BASE_HZ + v * STEP_HZ), each followed by a short silence so that equal symbols stay
 * apart, then a long marker tone. A non-empty extra field is sent after the data behind a short marker
 * tone. Played once on the music stream on a background thread; a new play stops the previous one.
 */
public class GenTone {
	private static final String TAG = "GenTone";
	private static final int SAMPLE_RATE = 44100;
	private static final double BASE_HZ = 1800;
	private static final double STEP_HZ = 120;
	private static final double MARK_HZ = 4200;
	private static final int SYMBOL_MS = 50;
	private static final int GAP_MS = 10;
	private static final int MARK_MS = 200;
	private static final int RAMP_SAMPLES = SAMPLE_RATE / 200; // 5 ms fade in and out
	private static final double AMPLITUDE = 0.8 * Short.MAX_VALUE;

	private final AudioManager mAudioManager;
	private Player mPlayer;

	public GenTone(Context context) {
		mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Plays data (and the extra fields that are not empty) as tones. */
	public synchronized void onStartPlay(String data, String extra1, String extra2, String extra3) {
		onStopPlay();
		List<double[]> tones = new ArrayList<double[]>(); // {frequency or 0 for silence, milliseconds}
		tones.add(new double[] { MARK_HZ, MARK_MS });
		addField(tones, data);
		for (String extra : new String[] { extra1, extra2, extra3 }) {
			if (extra != null && extra.length() > 0) {
				tones.add(new double[] { MARK_HZ, SYMBOL_MS });
				addField(tones, extra);
			}
		}
		tones.add(new double[] { MARK_HZ, MARK_MS });
		mPlayer = new Player(tones);
		new Thread(mPlayer, "GenTone").start();
	}

	/** Stops the tones being played, if any. */
	public synchronized void onStopPlay() {
		if (mPlayer != null) {
			mPlayer.stopped = true;
			mPlayer = null;
		}
	}

	private static void addField(List<double[]> tones, String field) {
		if (field == null) {
			return;
		}
		for (byte b : field.getBytes(Charset.forName("UTF-8"))) {
			tones.add(new double[] { BASE_HZ + ((b >> 4) & 0x0F) * STEP_HZ, SYMBOL_MS });
			tones.add(new double[] { 0, GAP_MS });
			tones.add(new double[] { BASE_HZ + (b & 0x0F) * STEP_HZ, SYMBOL_MS });
			tones.add(new double[] { 0, GAP_MS });
		}
	}

	private class Player implements Runnable {
		private final List<double[]> tones;
		volatile boolean stopped = false;

		Player(List<double[]> tones) {
			this.tones = tones;
		}

		@Override
		public void run() {
			int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioTrack track = null;
			mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			try {
				track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE / 5), AudioTrack.MODE_STREAM);
				track.play();
				for (double[] tone : tones) {
					if (stopped) {
						break;
					}
					byte[] pcm = generate(tone[0], (int) tone[1]);
					track.write(pcm, 0, pcm.length);
				}
				if (stopped) {
					track.pause();
					track.flush();
				}
				track.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "play failed", e);
			} finally {
				if (track != null) {
					track.release();
				}
				mAudioManager.abandonAudioFocus(null);
			}
		}

		/** One tone as 16-bit little-endian PCM bytes. */
		private byte[] generate(double frequency, int millis) {
			int n = SAMPLE_RATE * millis / 1000;
			byte[] pcm = new byte[2 * n];
			if (frequency <= 0) {
				return pcm;
			}
			for (int i = 0; i < n; i++) {
				double ramp = Math.min(1.0, Math.min(i, n - 1 - i) / (double) RAMP_SAMPLES);
				short v = (short) (AMPLITUDE * ramp * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			return pcm;
		}
	}
}
