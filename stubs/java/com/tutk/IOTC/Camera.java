// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A camera that is always reachable: connect opens a session, start opens a channel, startShow streams a
 * plain frame. Every call is queued in order on the camera's own thread and reported to the registered
 * listeners from there, a short moment later (the app registers its listener after connect/start).
 * IOCtrl requests that a camera answers (800, 802, 810) are answered through receiveIOCtrlData.
 */
public class Camera {
	private static final String TAG = "IOTCCamera";
	private static final int CONNECTION_STATE_CONNECTED = 2;
	private static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	private static final int CONNECTION_STATE_CONNECT_FAILED = 8;
	private static final long STEP_MS = 200;
	private static final long FRAME_MS = 500;
	private static final int FRAME_W = 640;
	private static final int FRAME_H = 360;

	private static int sInitCount = 0;

	public boolean mEnableDither = false;

	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private volatile CameraListener mCameraListener;
	private final ScheduledThreadPoolExecutor mWorker;
	private volatile int mSid = -1;
	private final Set<Integer> mChannels = new HashSet<Integer>();
	private final Map<Integer, ScheduledFuture<?>> mShows = new HashMap<Integer, ScheduledFuture<?>>();
	private final Set<Integer> mListening = new HashSet<Integer>();
	private final Set<Integer> mSpeaking = new HashSet<Integer>();
	private byte mQuality = 1;
	private volatile String mSnapshotPath;

	public Camera() {
		mWorker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "IOTCCamera");
				t.setDaemon(true);
				return t;
			}
		});
		mWorker.setKeepAliveTime(5, TimeUnit.SECONDS);
		mWorker.allowCoreThreadTimeOut(true);
	}

	/** Initialises the SDK; one call per user, undone by {@link #uninit()}. */
	public static synchronized void init() {
		sInitCount++;
	}

	public static synchronized void uninit() {
		if (sInitCount > 0) {
			sInitCount--;
		}
	}

	private static synchronized boolean isInitialized() {
		return sInitCount > 0;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		if (listener == null || mListeners.contains(listener)) {
			return false;
		}
		return mListeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mListeners.remove(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		mCameraListener = listener;
	}

	public int getMSID() {
		return mSid;
	}

	public boolean isSessionConnected() {
		return mSid >= 0;
	}

	public synchronized boolean isChannelConnected(int avChannel) {
		return mSid >= 0 && mChannels.contains(avChannel);
	}

	public void connect(final String uid) {
		step(new Runnable() {
			@Override
			public void run() {
				if (mSid >= 0) {
					return;
				}
				if (!isInitialized()) {
					notifySession(CONNECTION_STATE_CONNECT_FAILED);
				} else if (uid == null || uid.trim().length() == 0) {
					notifySession(CONNECTION_STATE_UNKNOWN_DEVICE);
				} else {
					mSid = IOTCAPIs.openSession(uid);
					notifySession(CONNECTION_STATE_CONNECTED);
				}
			}
		});
	}

	public void disconnect() {
		step(new Runnable() {
			@Override
			public void run() {
				synchronized (Camera.this) {
					for (ScheduledFuture<?> f : mShows.values()) {
						f.cancel(false);
					}
					mShows.clear();
					mChannels.clear();
					mListening.clear();
					mSpeaking.clear();
				}
				if (mSid >= 0) {
					IOTCAPIs.closeSession(mSid);
					mSid = -1;
				}
			}
		});
	}

	/** Opens an AV channel; the account and password are accepted as they are. */
	public void start(final int avChannel, String viewAccount, String viewPassword) {
		step(new Runnable() {
			@Override
			public void run() {
				if (mSid < 0) {
					return;
				}
				boolean added;
				synchronized (Camera.this) {
					added = mChannels.add(avChannel);
				}
				if (added) {
					for (IRegisterIOTCListener l : mListeners) {
						try {
							l.receiveChannelInfo(Camera.this, avChannel, CONNECTION_STATE_CONNECTED);
						} catch (RuntimeException e) {
							Log.w(TAG, "listener failed", e);
						}
					}
				}
			}
		});
	}

	public void stop(final int avChannel) {
		step(new Runnable() {
			@Override
			public void run() {
				synchronized (Camera.this) {
					ScheduledFuture<?> f = mShows.remove(avChannel);
					if (f != null) {
						f.cancel(false);
					}
					mChannels.remove(avChannel);
					mListening.remove(avChannel);
					mSpeaking.remove(avChannel);
				}
			}
		});
	}

	/** Streams frames of the channel to the listeners until stopShow, stop or disconnect. */
	public void startShow(final int avChannel, boolean avNoClearBuf, boolean isMediaCodec) {
		step(new Runnable() {
			@Override
			public void run() {
				synchronized (Camera.this) {
					if (!isChannelConnected(avChannel) || mShows.containsKey(avChannel)) {
						return;
					}
					mShows.put(avChannel, mWorker.scheduleAtFixedRate(new FrameSender(avChannel), 0, FRAME_MS,
							TimeUnit.MILLISECONDS));
				}
			}
		});
	}

	public void stopShow(final int avChannel) {
		step(new Runnable() {
			@Override
			public void run() {
				synchronized (Camera.this) {
					ScheduledFuture<?> f = mShows.remove(avChannel);
					if (f != null) {
						f.cancel(false);
					}
				}
			}
		});
	}

	/** The camera sends no sound; listening and speaking are only kept as states of the channel. */
	public void startListening(final int avChannel, boolean isRecording) {
		setAudio(mListening, avChannel, true);
	}

	public void stopListening(int avChannel) {
		setAudio(mListening, avChannel, false);
	}

	public void startSpeaking(int avChannel) {
		setAudio(mSpeaking, avChannel, true);
	}

	public void stopSpeaking(int avChannel) {
		setAudio(mSpeaking, avChannel, false);
	}

	private void setAudio(final Set<Integer> set, final int avChannel, final boolean on) {
		step(new Runnable() {
			@Override
			public void run() {
				synchronized (Camera.this) {
					if (!on) {
						set.remove(avChannel);
					} else if (isChannelConnected(avChannel)) {
						set.add(avChannel);
					}
				}
			}
		});
	}

	/** The next frame shown on a channel is written to path as JPEG, then the CameraListener is told. */
	public void setSnapshot(Context context, String path) {
		mSnapshotPath = path;
	}

	/**
	 * Sends an IOCtrl request on a connected channel. 800 (set stream quality, byte 4) is answered with 801
	 * (result 0), 802 (get stream quality) with 803 (byte 4 = quality), 810 (get audio format) with 811.
	 */
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		step(new Runnable() {
			@Override
			public void run() {
				if (!isChannelConnected(avChannel)) {
					return;
				}
				byte[] reply;
				int replyType = type + 1;
				switch (type) {
				// The quality is only stored and echoed back by 802; the frames stay the same
				// whatever it is, unlike a real camera's stream.
				case 800:
					if (data != null && data.length > 4) {
						mQuality = data[4];
					}
					reply = new byte[8];
					break;
				case 802:
					reply = new byte[8];
					System.arraycopy(littleEndian(avChannel), 0, reply, 0, 4);
					reply[4] = mQuality;
					break;
				case 810:
					reply = new byte[12];
					System.arraycopy(littleEndian(avChannel), 0, reply, 0, 4);
					System.arraycopy(littleEndian(0x8A), 0, reply, 4, 4); // G.711 A-law
					reply[8] = 0x02; // 8 kHz, 16 bit, mono
					break;
				default:
					// Any other request type is dropped with no answer, where a real camera
					// answers every type it supports.
					return;
				}
				for (IRegisterIOTCListener l : mListeners) {
					try {
						l.receiveIOCtrlData(Camera.this, avChannel, replyType, reply);
					} catch (RuntimeException e) {
						Log.w(TAG, "listener failed", e);
					}
				}
			}
		});
	}

	private static byte[] littleEndian(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private void step(Runnable r) {
		mWorker.schedule(r, STEP_MS, TimeUnit.MILLISECONDS);
	}

	private void notifySession(int state) {
		for (IRegisterIOTCListener l : mListeners) {
			try {
				l.receiveSessionInfo(this, state);
			} catch (RuntimeException e) {
				Log.w(TAG, "listener failed", e);
			}
		}
	}

	/** One frame every FRAME_MS: a plain grey picture, with the stream info once a second. */
	private class FrameSender implements Runnable {
		private final int avChannel;
		private final Bitmap frame;
		private int count = 0;

		FrameSender(int avChannel) {
			this.avChannel = avChannel;
			frame = Bitmap.createBitmap(FRAME_W, FRAME_H, Bitmap.Config.ARGB_8888);
			frame.eraseColor(0xFF404040);
		}

		@Override
		public void run() {
			count++;
			for (IRegisterIOTCListener l : mListeners) {
				try {
					l.receiveFrameData(Camera.this, avChannel, frame);
					if (count % 2 == 1) {
						l.receiveFrameInfo(Camera.this, avChannel, 256 * 1024, (int) (1000 / FRAME_MS), 1, count, 0);
					}
				} catch (RuntimeException e) {
					Log.w(TAG, "listener failed", e);
				}
			}
			String path = mSnapshotPath;
			if (path != null) {
				mSnapshotPath = null;
				writeSnapshot(path);
			}
		}

		private void writeSnapshot(String path) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(path);
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				Log.w(TAG, "snapshot failed: " + path, e);
				return;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
			CameraListener cl = mCameraListener;
			if (cl != null) {
				cl.OnSnapshotComplete();
			}
		}
	}
}
