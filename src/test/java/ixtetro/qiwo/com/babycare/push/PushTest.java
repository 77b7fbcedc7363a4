/*
 * Exercises the push receiver and the message screen against the backend stub. clicked imitates a
 * notification tap: it passes the push service's click intent to MyPushMessageReceiver.onReceive
 * and returns whatever activity the receiver started. sent stores a message for a user in the
 * stub's state and returns its id for the custom content JSON. shown builds the message screen and
 * waits until its title view shows the expected title. To make the app look like it is running,
 * one test gives the ActivityManager shadow a task whose top activity is Activity_Main.
 */
package ixtetro.qiwo.com.babycare.push;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Main;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Notification_Message_Content;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Wait;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import stub.backend.Account;
import stub.backend.Reminders;
import stub.backend.State;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration and an opened notification, with the app running and not running (job 8). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The user opens a notification: the push service hands the click to the app's receiver. */
	private static Intent clicked(String customContent) {
		// The receiver gets Robolectric's application as its context, and that application's
		// shadow records started activities. getNextStartedActivity therefore gives null when the
		// receiver started none.
		Application app = RuntimeEnvironment.getApplication();
		Intent click = new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK)
				.putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, "t").putExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT, "d")
				.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent);
		new MyPushMessageReceiver().onReceive(app, click);
		return shadowOf(app).getNextStartedActivity();
	}

	private static String sent(String phone, int type, String title) {
		// The stub answers requests on its own threads, so the shared state is changed while
		// holding its monitor.
		synchronized (State.get()) {
			// These tests use type 3 for an alarm and type 4 for a reminder. The same type is
			// repeated in the custom content they send.
			return String.valueOf(Reminders.message(AppTestSupport.user(phone).uid, type, title, "内容").id);
		}
	}

	private static Activity_Notification_Message_Content shown(Intent intent, final String title) {
		final Activity_Notification_Message_Content content = Robolectric
				.buildActivity(Activity_Notification_Message_Content.class, intent).setup().get();
		// The title appears only after the screen has loaded the message, so waitFor polls the
		// view instead of checking it right after setup.
		waitFor("the message", new AppTestSupport.Condition() {
			public boolean holds() {
				return title.equals(((TextView) content.findViewById(R.id.textView_title)).getText().toString());
			}
		});
		return content;
	}

	@Test
	public void theMainScreenRegistersThePushAccount() throws Exception {
		Intent toMain = AppTestSupport.logIn("13900000601", "secret1");
		Robolectric.buildActivity(Activity_Main.class, toMain).setup();
		final int uid = AppTestSupport.user("13900000601").uid;
		waitFor("set_push_account", new AppTestSupport.Condition() {
			public boolean holds() {
				synchronized (State.get()) {
					return Account.PUSH_IDS.containsKey(uid);
				}
			}
		});
		// The stored push id must be two runs of digits joined by a colon, such as "123:456".
		assertTrue(Account.PUSH_IDS.get(uid).matches("\\d+:\\d+"));
	}

	@Test
	public void anAlarmOpenedWhileTheAppIsNotRunningLogsInThenShowsIt() throws Exception {
		AppTestSupport.logIn("13900000602", "secret1");
		String id = sent("13900000602", 3, "温度过高");
		// No running task is set here, so the receiver routes through Activity_Wait. That screen
		// logs in and then forwards to the message content.
		Intent toWait = clicked("{\"type\":3,\"message_id\":\"" + id + "\"}");
		assertEquals(Activity_Wait.class.getName(), toWait.getComponent().getClassName());

		Activity_Wait wait = Robolectric.buildActivity(Activity_Wait.class, toWait).setup().get();
		Intent toContent = nextStarted(wait);
		Activity_Notification_Message_Content content = shown(toContent, "温度过高");
		click(content, R.id.back);
		// Going back from a message opened this way leads to Activity_Main.
		assertEquals(Activity_Main.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aReminderOpenedWhileTheAppRunsShowsItAtOnce() throws Exception {
		AppTestSupport.logIn("13900000603", "secret1");
		String id = sent("13900000603", 4, "打疫苗");
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(app, Activity_Main.class);
		// setTasks makes the activity manager report Activity_Main as the top of a running task,
		// which the receiver takes to mean the app is running.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		Intent toContent = clicked("{\"type\":4,\"message_id\":\"" + id + "\"}");
		// "yes" marks the app as already running. Going back then starts nothing, as the
		// assertNull below checks.
		assertEquals("yes", toContent.getStringExtra("state"));
		Activity_Notification_Message_Content content = shown(toContent, "打疫苗");
		click(content, R.id.back);
		assertNull(shadowOf(content).getNextStartedActivity());
	}

	@Test
	public void aNotificationWithoutAMessageIdOpensNothing() {
		// Custom content with a type but no message_id makes the receiver start no activity, so
		// clicked returns null.
		assertNull(clicked("{\"type\":3}"));
	}
}
