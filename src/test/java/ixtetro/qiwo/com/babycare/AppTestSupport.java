package ixtetro.qiwo.com.babycare;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Event_Baby_Add_Data;
import ixtetro.qiwo.com.babycare.Thread.Family_circle_Send_invited_apply_Thread;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import ixtetro.qiwo.com.babycare.Thread.Login_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import ixtetro.qiwo.com.babycare.Thread.Registered_add_user_Thread;
import ixtetro.qiwo.com.babycare.Thread.Registered_request_sms_validation_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.handler.BabyEventHandler;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Login;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import stub.backend.Backend;
import stub.backend.Devices;
import stub.backend.State;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers: run one of the app's request threads and wait for its message; register an account;
 * log in through the login screen; let the app's threads and the main looper run until a condition
 * holds; type and tap on a screen.
/**
 * Test helpers: run one of the app's request threads and wait for its message; register an account
 * and log it in as the app does; ask the backend stand-in directly (as another device would); let
 * the main looper run until a condition holds.
 */
public final class AppTestSupport {
	/**
	 * Builds the app's request thread around the handler that must get its reply; post calls it
	 * once.
	 */
	public interface ThreadFactory {
		Runnable create(Handler handler);
	}

	/**
	 * Polled on the test thread right after each idle of the main looper.
	 */
	public interface Condition {
		boolean holds();
	}

	private AppTestSupport() {
	}

	/** Starts the thread the app would start and returns the obj of the message it posts to the main looper. */
	public static Object post(ThreadFactory factory) throws InterruptedException {
		Backend.start();
		// A one-element array lets the anonymous handler hand the reply out. Only a non-null obj
		// ends the wait, so a message whose obj is null counts as no reply.
		final Object[] result = new Object[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.obj;
			}
		};
		Thread thread = new Thread(factory.create(handler));
		// A daemon thread, so a request still blocked after the wait cannot keep the test JVM from
		// exiting.
		thread.setDaemon(true);
		thread.start();
		long end = System.currentTimeMillis() + 30000;
		while (result[0] == null && System.currentTimeMillis() < end) {
			// The handler lives on the main looper, so its message is only delivered while the
			// test idles that looper. Without this the loop always runs the full 30 s.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Null after 30 s with no reply; no failure is raised here.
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
		// String.valueOf turns a missing reply into the text "null".
		return String.valueOf(post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Registered_add_user_Thread(password, "+86" + phone, code, "", "phone", 0, h);
			}
		}));
	}

	/** Runs the main looper, letting the app's threads and the backend work, until the condition holds (15 s at most). */
	public static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked only after an idle, so messages already posted are handled
		// first. After 15 s, fail throws an AssertionError.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop then goes on polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity the screen started, waiting for it. */
	public static Intent nextStarted(final Activity a) {
		waitFor("a screen started by " + a.getClass().getSimpleName(), new Condition() {
			public boolean holds() {
				// Peek leaves the intent queued, so the get below returns that same one.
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
		// Set before registering and building the login screen, since app code reads this
		// process-wide field.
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
		// Locks the same State instance user() locks, so newId and the put happen together.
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

	/**
	 * Logs in (registering first when new) through the login screen, forgetting the screens it started
	 * and the baby-event listeners earlier tests left; returns the uid.
	 */
	public static int login(String phone, String password) throws InterruptedException {
		logIn(phone, password);
		// Drains the application's queue of started activities, so later checks see only screens
		// the test itself causes.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens the login screen started are not the test's
		}
		try {
			// the baby-event handler is a process-wide singleton: forget the screens of earlier tests
			java.lang.reflect.Field f = BabyEventHandler.class.getDeclaredField("mHandlerInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return user(phone).uid;
	}

	/** Waits until a toast with this text has been shown. */
	public static void toast(final String text) {
		waitFor("the toast " + text, new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Creates a baby of the logged-in user through the app's add request; returns its id. */
	public static int addBaby(final String name, final String relation) throws InterruptedException {
		// parseInt throws when the reply is missing ("null") or not a number.
		return Integer.parseInt(String.valueOf(post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Event_Baby_Add_Data("O", "08:30", name, "2024-03-05", relation, 1,
						RuntimeEnvironment.getApplication(), h, 102, "", 1);
			}
		})));
	}

	/** The logged-in admin invites a phone into a baby's circle through the app's invite request. */
	public static void invite(final String phone, final int babyId) throws InterruptedException {
		final Context c = RuntimeEnvironment.getApplication();
		post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Family_circle_Send_invited_apply_Thread(h, DeviceMessage.getInstance().getUid(c),
						DeviceMessage.getInstance().getToken(c), phone, babyId);
			}
		});
	}

	/** The system's contacts and SMS stores of the run launcher, with one contact added; its contact URI. */
	public static Uri contact(String name, String phone) {
		// One provider class serves both authorities; they must be registered before addContact.
		Robolectric.setupContentProvider(Run.SystemStore.class, "com.android.contacts");
		Robolectric.setupContentProvider(Run.SystemStore.class, "sms");
		return Run.SystemStore.addContact(name, phone, false);
	}

	/** A message the SMS app stored as sent. */
	public static void sentSms(String address, String body) {
		Run.SystemStore.addSentSms(address, body);
	}

	/** A gateway with its camera comes online for the baby, as the devices area's device does. */
	public static void gateway(int uid, int babyId) {
		Devices.online(uid, babyId);
	}

	/** Runs the main looper until the condition holds or the time is up; whether it held. */
	public static boolean until(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// A do-while, so the condition is checked at least once even when millis is 0.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** The next screen of the given class an activity started, waiting for it (others started meanwhile are skipped). */
	public static Intent started(final Activity a, final Class<?> screen) {
		final Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName() + " started", new Condition() {
			public boolean holds() {
				// getNextStartedActivity removes the intent, so screens of other classes are
				// skipped for good. At most one intent is taken per poll.
				Intent i = shadowOf(a).getNextStartedActivity();
				if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * The next screen an activity started for a result whose class name or action is key, waiting up to
	 * millis for it (others are skipped); null when none came.
	 */
	public static ShadowActivity.IntentForResult asked(final Activity a, final String key, long millis) {
		final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		until(new Condition() {
			public boolean holds() {
				// Also removes each intent it looks at. An intent matches on its action or on its
				// component's class name.
				ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
				if (i != null && (key.equals(i.intent.getAction())
						|| i.intent.getComponent() != null && key.equals(i.intent.getComponent().getClassName()))) {
					found[0] = i;
				}
				return found[0] != null;
			}
		}, millis);
		return found[0];
	}

	private static final Random PHONES = new Random();

	/** A phone number no test used yet (the stand-in's state lives as long as the test JVM). */
	public static String newPhone() {
		// "139" plus eight zero-padded digits, e.g. nextInt 4217 gives "13900004217". The numbers
		// are random and not tracked, so two calls can repeat.
		return "139" + String.format("%08d", PHONES.nextInt(100000000));
	}

	/**
	 * Registers a new account and logs it in with the app's Login_Thread, keeping uid and token
	 * where Activity_Login keeps them; returns the uid.
	 */
	public static int signUp() throws Exception {
		final String phone = newPhone();
		register(phone, "secret1");
		// The reply obj is JSON text whose "user" object holds uid and global_session.token.
		JSONObject user = new JSONObject(String.valueOf(post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Login_Thread("secret1", "+86" + phone, h);
			}
		}))).getJSONObject("user");
		useSession(user.getInt("uid"), user.getJSONObject("global_session").getString("token"));
		return user.getInt("uid");
	}

	/** Makes the app act for this session (as after a login). */
	public static void useSession(int uid, String token) {
		Context c = RuntimeEnvironment.getApplication();
		DeviceMessage.getInstance().setUid(c, uid);
		DeviceMessage.getInstance().setToken(c, token);
	}

	public static String token() {
		return DeviceMessage.getInstance().getToken(RuntimeEnvironment.getApplication());
	}

	/** POSTs a JSON body to the stand-in and returns its reply, as another client of the service would. */
	public static JSONObject call(String url, JSONObject body) throws Exception {
		Backend.start();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
			return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper (and lets background threads work) until the condition holds, 20 s at most. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before any idle; the deadline is checked only when it still
		// fails.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A small real JPEG in the app's cache folder, as a picked or taken photo. */
	public static java.io.File photo(String name) throws Exception {
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A new TYPE_INT_RGB image is all black. ImageIO here is the desktop Java one, which runs
		// in the test JVM.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}
}
