package ixtetro.qiwo.com.babycare;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Registered_add_user_Thread;
import ixtetro.qiwo.com.babycare.Thread.Registered_request_sms_validation_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Login;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import stub.backend.Backend;
import stub.backend.State;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: run one of the app's request threads and wait for its message; register an account;
 * log in through the login screen; let the app's threads and the main looper run until a condition
 * holds; type and tap on a screen.
 */
public final class AppTestSupport {
	public interface ThreadFactory {
		Runnable create(Handler handler);
	}

	public interface Condition {
		boolean holds();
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

	/** Runs the main looper, letting the app's threads and the backend work, until the condition holds (15 s at most). */
	public static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity the screen started, waiting for it. */
	public static Intent nextStarted(final Activity a) {
		waitFor("a screen started by " + a.getClass().getSimpleName(), new Condition() {
			public boolean holds() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).getNextStartedActivity();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Registers the account and logs in on a fresh login screen, as the user would; returns the intent
	 * the login screen started (Activity_Main). The app's process-wide context is this test's app.
	 */
	public static Intent logIn(String phone, String password) throws InterruptedException {
		BHALDApplication.context = RuntimeEnvironment.getApplication();
		register(phone, password);
		Activity login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		return nextStarted(login);
	}

	/** A baby whose family circle holds the user (what the family area's add_profile leaves on the server). */
	public static State.Baby addBaby(int uid, String name) {
		State st = State.get();
		synchronized (st) {
			State.Baby b = new State.Baby();
			b.id = st.newId();
			b.uid = uid;
			b.name = name;
			b.birthday = "2016-01-02";
			b.relations.put(uid, "妈妈");
			st.babies.put(b.id, b);
			return b;
		}
	}

	public static State.User user(String phone) {
		synchronized (State.get()) {
			return State.get().userByPhone(phone);
		}
	}
}
