package ixtetro.qiwo.com.babycare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.Thread.Event_Baby_Add_Data;
import ixtetro.qiwo.com.babycare.Thread.Family_circle_Send_invited_apply_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.Thread.Login_Thread;
import ixtetro.qiwo.com.babycare.Thread.Registered_add_user_Thread;
import ixtetro.qiwo.com.babycare.Thread.Registered_request_sms_validation_Thread;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Login;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

	/** Registers phone/password and logs in through Login_Thread, storing the session as the login screen does; returns the uid. */
	public static int login(final String phone, final String password) throws Exception {
		register(phone, password);
		JSONObject json = new JSONObject(String.valueOf(post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Login_Thread(password, "+86" + phone, h);
			}
		})));
		Method save = Activity_Login.class.getDeclaredMethod("saveLogin", Context.class, JSONObject.class, String.class, String.class);
		save.setAccessible(true);
		save.invoke(null, RuntimeEnvironment.getApplication(), json, phone, password);
		return json.getJSONObject("user").getInt("uid");
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper until a toast with this text has been shown. */
	public static boolean toast(final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The system's contacts and SMS stores of the run launcher, with one contact added; its contact URI. */
	public static Uri contact(String name, String phone) {
		Robolectric.setupContentProvider(Run.SystemStore.class, "com.android.contacts");
		Robolectric.setupContentProvider(Run.SystemStore.class, "sms");
		return Run.SystemStore.addContact(name, phone, false);
	}

	/** A message the SMS app stored as sent. */
	public static void sentSms(String address, String body) {
		Run.SystemStore.addSentSms(address, body);
	}

	/** Creates a baby of the logged-in user through the app's add request; returns its id. */
	public static int addBaby(final String name, final String relation) throws Exception {
		return Integer.parseInt(String.valueOf(post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Event_Baby_Add_Data("O", "08:30", name, "2024-03-05", relation, 1,
						RuntimeEnvironment.getApplication(), h, 102, "", 1);
			}
		})));
	}

	/** The logged-in admin invites a phone into a baby's circle through the app's invite request. */
	public static void invite(final String phone, final int babyId) throws Exception {
		final Context c = RuntimeEnvironment.getApplication();
		post(new ThreadFactory() {
			public Runnable create(Handler h) {
				return new Family_circle_Send_invited_apply_Thread(h, DeviceMessage.getInstance().getUid(c),
						DeviceMessage.getInstance().getToken(c), phone, babyId);
			}
		});
	}
}
