/*
 * Tests for Activity_Main: the baby switcher, the header icons and the upload of time spent
 * online. main registers an account with two babies, logs in and waits until the first baby's name
 * shows, keeping uid, first and second for the assertions. online reads the seconds the backend
 * recorded for one baby and this uid. Tests push BHALDApplication.startOnlineTime back to make
 * time look elapsed instead of sleeping, then wait for the upload, which arrives in the
 * background.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.application.UploadUserOnlineService;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import stub.backend.State;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The main screen: the baby switcher, the header icons, the online time uploaded (job 9). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Set by main and used by online to pick this account's entry.
	 */
	private int uid;
	private State.Baby first, second;

	/** Logs in with two babies and shows the main screen once its baby list has loaded. */
	private ActivityController<Activity_Main> main(String phone) throws Exception {
		AppTestSupport.register(phone, "secret1");
		uid = AppTestSupport.user(phone).uid;
		first = AppTestSupport.addBaby(uid, "大宝");
		second = AppTestSupport.addBaby(uid, "二宝");
		// The intent returned by AppTestSupport.logIn is the one Activity_Main is built with.
		ActivityController<Activity_Main> c = Robolectric.buildActivity(Activity_Main.class,
				AppTestSupport.logIn(phone, "secret1")).setup();
		final Activity_Main m = c.get();
		// The baby list loads in the background; the first baby added is the one shown first.
		waitFor("the baby list", new AppTestSupport.Condition() {
			public boolean holds() {
				return "大宝".equals(((TextView) m.findViewById(R.id.baby_name)).getText().toString());
			}
		});
		return c;
	}

	private long online(final State.Baby b) {
		synchronized (State.get()) {
			Map<Integer, Long> byUser = State.get().onlineSeconds.get(b.id);
			// Map from baby id to a map from uid to seconds; a missing level on either side counts
			// as 0, for example before any upload.
			return byUser == null || byUser.get(uid) == null ? 0 : byUser.get(uid);
		}
	}

	private void waitForOnline(final State.Baby b) {
		waitFor("the online time", new AppTestSupport.Condition() {
			public boolean holds() {
				return online(b) > 0;
			}
		});
	}

	@Test
	public void switchingTheBabyUploadsTheTimeSpentWithTheOneLeft() throws Exception {
		Activity_Main m = main("13900000701").get();
		// Moving the start 60000 ms back makes the stay with the first baby count as at least 60
		// s, hence the check for 60 or more.
		BHALDApplication.startOnlineTime -= 60000;
		click(m, R.id.baby_name);
		// The switcher opens as a popup window, so its list is found on the latest popup instead
		// of in the activity.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		shadowOf(list).performItemClick(1);
		assertEquals("二宝", ((TextView) m.findViewById(R.id.baby_name)).getText().toString());
		// The chosen baby is also saved as the stored entity id.
		assertEquals(String.valueOf(second.id), DeviceMessage.getInstance().getEntity_Id(RuntimeEnvironment.getApplication()));
		waitForOnline(first);
		assertTrue(online(first) >= 60);

		click(m, R.id.baby_name);
		// Switching straight back gives a very short stay with the second baby; the 500 ms pause
		// leaves time for an upload to arrive, and the test expects none.
		shadowOf(list).performItemClick(0);
		Thread.sleep(500);
		assertEquals("a stay under 10 s is not uploaded", 0, online(second));
	}

	@Test
	public void theHeaderIconsOpenMessagesAndSettings() throws Exception {
		Activity_Main m = main("13900000702").get();
		click(m, R.id.event_message);
		assertEquals(Activity_Message_List.class.getName(), nextStarted(m).getComponent().getClassName());
		click(m, R.id.setting);
		assertEquals(Activity_Family_circle_Setting.class.getName(), nextStarted(m).getComponent().getClassName());
	}

	@Test
	public void closingTheMainScreenUploadsTheOnlineTime() throws Exception {
		ActivityController<Activity_Main> c = main("13900000703");
		Activity_Main m = c.get();
		BHALDApplication.startOnlineTime -= 30000;
		// Back is pressed twice before the activity is expected to be finishing.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		// Drives the lifecycle through destroy, after which receivers and started services are
		// checked.
		c.pause().stop().destroy();
		Application app = RuntimeEnvironment.getApplication();
		// No receiver whose class is nested in Activity_baby_home may stay registered after
		// destroy.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertNotEquals(Activity_baby_home.class, w.broadcastReceiver.getClass().getEnclosingClass());
		}
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UploadUserOnlineService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run started services on its own, so the test builds the service
		// from the captured intent and starts it.
		Robolectric.buildService(UploadUserOnlineService.class, service).create().startCommand(0, 1);
		waitForOnline(first);
		assertTrue(online(first) >= 30);
		// The upload service was started exactly once.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
