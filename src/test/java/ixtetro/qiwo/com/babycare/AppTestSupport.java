package ixtetro.qiwo.com.babycare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import stub.backend.Backend;
import stub.backend.State;

/**
 * Test helpers: run one of the app's request threads and wait for its message; register an account
 * and log it in as the app does; ask the backend stand-in directly (as another device would); let
 * the main looper run until a condition holds.
 */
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

	private static final Random PHONES = new Random();

	/** A phone number no test used yet (the stand-in's state lives as long as the test JVM). */
	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.nextInt(100000000));
	}

	/**
	 * Registers a new account and logs it in with the app's Login_Thread, keeping uid and token
	 * where Activity_Login keeps them; returns the uid.
	 */
	public static int signUp() throws Exception {
		final String phone = newPhone();
		register(phone, "secret1");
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
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}
}
