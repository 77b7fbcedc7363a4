package ixtetro.qiwo.com.babycare.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: writes the device, version and stack trace to
 * &lt;app files&gt;/crash/crash-&lt;time&gt;.log, tells the CrashListener, then hands the exception on
 * to the handler that was installed before, so the process still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * One handler per process. init and setCrashListener act on this instance.
	 */
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private CrashListener mCrashListener;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context, so a saved handler holds no activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Initialising twice must not chain this handler to itself.
		if (current != this) {
			// Kept so every exception still reaches it. When no handler was installed before, the
			// exception ends here.
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setCrashListener(CrashListener listener) {
		mCrashListener = listener;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure in logging or in the listener is caught, so the earlier handler always runs.
		try {
			saveCrashLog(thread, ex);
			if (mCrashListener != null) {
				mCrashListener.onCrashReceiver();
			}
		} catch (Throwable t) {
			Log.e(TAG, "crash handling failed", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * @return the log file, or null when it could not be written
	 */
	private File saveCrashLog(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		// Locale.US keeps digits in ASCII in the log text and in the file name.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		sb.append("time=").append(time).append('\n');
		sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
		if (mContext != null) {
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				sb.append("versionName=").append(pi.versionName).append('\n');
				sb.append("versionCode=").append(pi.versionCode).append('\n');
			} catch (PackageManager.NameNotFoundException e) {
				// keeps the log without the version
			}
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		sb.append(sw.toString());
		Log.e(TAG, sb.toString());

		// Without init, the report goes only to logcat.
		if (mContext == null) {
			return null;
		}
		File dir = new File(mContext.getFilesDir(), "crash");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// Names have one-second precision. Two crashes in the same second write the same file, and
		// the later one replaces it.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
		File file = new File(dir, name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes("UTF-8"));
			return file;
		} catch (Exception e) {
			Log.e(TAG, "cannot write " + file, e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					// nothing left to do
				}
			}
		}
	}
}
