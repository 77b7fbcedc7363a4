package ixtetro.qiwo.com.babycare.ixtetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.Thread.Login_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stub.backend.State;

/**
 * Test helpers of the reminders area: a logged-in account whose baby (seeded in the stand-in's
 * State, as baby creation is another area's) has a second member, "妈妈"; calls to the stand-in as
 * that member; waiting for the app's threads.
 */
final class Area4Support {
	final String phone, momPhone, momToken;
	final int uid, momUid, babyId;

	private Area4Support(String phone, String momPhone, String momToken, int uid, int momUid, int babyId) {
		this.phone = phone;
		this.momPhone = momPhone;
		this.momToken = momToken;
		this.uid = uid;
		this.momUid = momUid;
		this.babyId = babyId;
	}

	/** Registers and logs in phone (as the login screen stores it); its baby was born on birthday at 01:30. */
	static Area4Support family(final String phone, String momPhone, String birthday) throws Exception {
		AppTestSupport.register(phone, "secret1");
		Object reply = AppTestSupport.post(new AppTestSupport.ThreadFactory() {
			public Runnable create(Handler h) {
				// The login thread takes the number with "+86", while saveLogin gets the bare
				// phone, as the login screen stores it.
				return new Login_Thread("secret1", "+86" + phone, h);
			}
		});
		Context c = RuntimeEnvironment.getApplication();
		Activity_Login.saveLogin(c, new JSONObject(String.valueOf(reply)), phone, "secret1");
		State st = State.get();
		State.Baby b = new State.Baby();
		State.User mom;
		// Locks the State so other threads that lock it see the new user, the id and the baby
		// together.
		synchronized (st) {
			mom = st.addUser(momPhone, "secret2");
			b.id = st.newId();
			// The baby's owner is the uid that saveLogin stored, that is, the logged-in account.
			b.uid = DeviceMessage.getInstance().getUid(c);
			b.name = "小宝";
			b.birthday = birthday;
			b.relations.put(b.uid, "爸爸");
			b.relations.put(mom.uid, "妈妈");
			st.babies.put(b.id, b);
		}
		DeviceMessage dm = DeviceMessage.getInstance();
		// The DeviceMessage values mirror the seeded baby, so screens treat it as the current baby
		// without loading it.
		dm.setEntity_Id(c, String.valueOf(b.id));
		dm.setBaby_Name(c, b.name);
		dm.setBirthday(c, birthday);
		dm.setBirth_Time(c, "01:30");
		dm.setBlood_Type(c, "A");
		// The token is made for the mom, so requests through call() with momToken act as that
		// member.
		return new Area4Support(phone, momPhone, st.newToken(mom.uid), b.uid, mom.uid, b.id);
	}

	/** The day daysAgo days before today, yyyy-MM-dd. */
	static String day(int daysFromToday) {
		// A negative argument gives a past day, e.g. day(-1) is yesterday. The 86400000L literal
		// keeps the product long; in int it would overflow beyond about 24 days.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysFromToday * 86400000L));
	}

	/** A POST to the stand-in as the app's HttpUtil sends it, e.g. call(path, "token", t, "uid", u). */
	static JSONObject call(String path, Object... kv) throws Exception {
		JSONObject json = new JSONObject();
		// Arguments are read as key, value pairs; an odd trailing key is ignored.
		for (int k = 0; k + 1 < kv.length; k += 2) {
			json.put((String) kv[k], kv[k + 1]);
		}
		return new JSONObject(HttpUtil.getObjectResult("https://api.example" + path, json.toString()));
	}

	/** The member "妈妈" adds a reminder for the baby, in days days at 09:30, to both members. */
	int momAdds(String title, int days) throws Exception {
		// Reminds at both phones, the mom's first, and returns the new event's id.
		return call("/entity/v1/event/add", "token", momToken, "uid", momUid, "entity_id", babyId, "date",
				day(days) + " 09:30", "title", title, "prompt_date", "1", "prompt_phones", momPhone + "," + phone)
				.getInt("event_id");
	}

	/** Runs the app's request thread and returns the first message it sends to its handler (a copy). */
	static Message run(AppTestSupport.ThreadFactory factory) throws Exception {
		final Message[] got = new Message[1];
		// The handler is bound to the main looper, so messages arrive only while until() idles it.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (got[0] == null) {
					// Copied because the looper recycles the original after handleMessage returns;
					// later messages are ignored.
					got[0] = Message.obtain(msg);
				}
			}
		};
		Thread t = new Thread(factory.create(handler));
		// A daemon thread, so a request that never returns cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		return got[0];
	}

	/** Spins the pickers of a dialog, in order, to the values (a value below 0 leaves its picker). */
	static void pick(Dialog d, int... values) {
		ArrayList<NumberPicker> pickers = new ArrayList<>();
		// Pickers are collected depth-first in view order, and the values map to that order; more
		// values than pickers throws.
		collect(d.getWindow().getDecorView(), pickers);
		for (int k = 0; k < values.length; k++) {
			if (values[k] >= 0) {
				pickers.get(k).setValue(values[k]);
			}
		}
	}

	private static void collect(View v, ArrayList<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Runs the main looper (and lets the app's threads work) until the condition holds, 20 s at most. */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the pending main-looper tasks, including the messages posted by the app's
			// threads.
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked before the deadline, so one met at the last moment still
			// passes.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The pause lets the background threads make progress between checks.
			Thread.sleep(20);
		}
	}
}
