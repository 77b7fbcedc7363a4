/*
 * Each start command reads its extras, launches one upload thread, and then polls the shared
 * finish flag every 500 ms on the service's handler. Once a thread is running, the poll is what
 * stops the service, and onDestroy cancels it. A bad intent stops the service before any thread
 * starts.
 */
package ixtetro.qiwo.com.babycare.application;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import ixtetro.qiwo.com.babycare.Thread.UploadOnline_Thread;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;

/**
 * Uploads the last online time after the main screen is gone (started by
 * BHALDApplication.startUploadServiceAtBackground with extras "startTime" (long, ms) and "babyid"
 * (String)). It runs UploadOnline_Thread and stops itself once BHALDApplication.finishUploaded is
 * true again.
 */
public class UploadUserOnlineService extends Service {
	private static final String TAG = "online";
	private static final long CHECK_INTERVAL = 500;

	/**
	 * Created with no looper given, so it uses the looper of the thread that builds the service,
	 * and the poll runs there.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mCheckFinished = new Runnable() {
		@Override
		public void run() {
			if (BHALDApplication.finishUploaded) {
				LogUtils.d(TAG, "upload finished, stop service");
				stopSelf();
			} else {
				// The poll re-posts itself until the flag turns true or onDestroy removes it.
				mHandler.postDelayed(this, CHECK_INTERVAL);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent there are no extras to upload, and START_NOT_STICKY keeps the system from
		// recreating the service just to deliver nothing.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// If startTime is missing, the current time is used.
		long startTime = intent.getLongExtra("startTime", System.currentTimeMillis());
		String babyid = intent.getStringExtra("babyid");
		int babyId;
		try {
			// A missing babyid also ends up here, because Integer.valueOf(null) throws
			// NumberFormatException.
			babyId = Integer.valueOf(babyid);
		} catch (NumberFormatException e) {
			LogUtils.d(TAG, "no valid baby id: " + babyid);
			stopSelf();
			return START_NOT_STICKY;
		}
		UploadOnline_Thread onlineThread = new UploadOnline_Thread(startTime, babyId);
		onlineThread.setName("UploadUserOnlineThread");
		onlineThread.start();
		// Clearing the pending check before posting keeps a single poll running when several
		// starts arrive, though each start still launches its own thread.
		mHandler.removeCallbacks(mCheckFinished);
		mHandler.postDelayed(mCheckFinished, CHECK_INTERVAL);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Without this, a poll left pending could call stopSelf on a service that is already
		// destroyed.
		mHandler.removeCallbacks(mCheckFinished);
		super.onDestroy();
	}
}
