package ixtetro.qiwo.com.babycare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.Thread.Registered_add_user_Thread;
import ixtetro.qiwo.com.babycare.Thread.Registered_request_sms_validation_Thread;
import stub.backend.Backend;
import stub.backend.State;

/** Test helpers: run one of the app's request threads and wait for its message; register an account. */
public final class AppTestSupport {
	public interface ThreadFactory {
		Runnable create(Handler handler);
	}

	private AppTestSupport() {
	}

	/** Starts the thread the app would start and returns the obj of the message it posts to the main looper. */
	public static Object post(ThreadFactory factory) throws InterruptedException {
		Backend.start();
		final Object[] result = new Object[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.obj;
			}
		};
		Thread thread = new Thread(factory.create(handler));
		thread.setDaemon(true);
		thread.start();
		long end = System.currentTimeMillis() + 30000;
		while (result[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return result[0];
	}

	/** Registers phone/password through the app's SMS and add-user requests, with the code the stand-in "texted". */
	public static String register(final String phone, final String password) throws InterruptedException {
		post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Registered_request_sms_validation_Thread("+86" + phone, h, 0);
			}
		});
		final String code = State.get().smsCodes.get(State.phone(phone));
		return String.valueOf(post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Registered_add_user_Thread(password, "+86" + phone, code, "", "phone", 0, h);
			}
		}));
	}
}
