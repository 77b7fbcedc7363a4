/*
 * Drives the air purifier screen under Robolectric against backend state seeded through
 * AppTestSupport and Devices, and checks both the screen's reactions and the device status
 * afterwards. status() runs the app's own Get_status_Thread through AppTestSupport.post and
 * unwraps its "data" object, so assertions read the status exactly as the screen's poll would.
 * toast() waits for an exact toast text and then clears the recorded toasts. Each test ends by
 * setting the static Activity_AirPurifier.whileState to false, since static fields outlive the
 * screen instance.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Handler;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.Thread.Get_status_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import stub.backend.Devices;
import stub.backend.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The air purifier: its status and the mode, power, speed and timer commands (job 4). */
@RunWith(RobolectricTestRunner.class)
public class AirPurifierTest {

	/** The purifier's status as the screen's poll reads it. */
	private static JSONObject status(final String gid) throws Exception {
		// post runs the thread with a handler and returns what it handed back; a reply without a
		// "data" object makes getJSONObject throw, failing the test.
		return new JSONObject(String.valueOf(AppTestSupport.post(new AppTestSupport.ThreadFactory() {
			public Runnable create(Handler h) {
				return new Get_status_Thread(h, gid, BHALDApplication.context);
			}
		}))).getJSONObject("data");
	}

	private static void toast(final String text) {
		waitFor(text, new AppTestSupport.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clearing after each match lets a later toast() with the same text wait for a fresh toast
		// instead of matching this one.
		ShadowToast.reset();
	}

	@Test
	public void commandsReachThePurifierAndItsStatusFollows() throws Exception {
		AppTestSupport.logIn("13900001001", "secret1");
		State.Baby baby = AppTestSupport.addBaby(AppTestSupport.user("13900001001").uid, "乐乐");
		String gid = Devices.online(baby.uid, baby.id, "187", "172");
		final Activity_AirPurifier screen = Robolectric.buildActivity(Activity_AirPurifier.class).setup().get();
		waitFor("the status", new AppTestSupport.Condition() {
			public boolean holds() {
				// altime is read by reflection, and the commands are only sent once it has dropped
				// to 0.
				return (Integer) ReflectionHelpers.getField(screen, "altime") == 0;
			}
		});
		// Every command below must produce this same toast; waiting for it between clicks keeps
		// the commands from overlapping.
		String sent = "指令发送成功，状态稍后将更新！";
		click(screen, R.id.model_B);
		toast(sent);
		click(screen, R.id.switch_B);
		toast(sent);
		click(screen, R.id.speed_A);
		toast(sent);
		click(screen, R.id.timing_C);
		toast(sent);
		// The status is read once after all four commands, so each field shows the last command
		// that touched it.
		JSONObject s = status(gid);
		assertEquals(0, s.getInt("mode"));
		assertEquals("0,0,1", s.getString("misc"));
		assertEquals(4, s.getInt("wind"));
		assertEquals(4, s.getInt("timeroff"));

		// switch_A only changes the last item of misc, from "0,0,1" back to "0,0,0".
		click(screen, R.id.switch_A);
		toast(sent);
		assertEquals("0,0,0", status(gid).getString("misc"));
		Activity_AirPurifier.whileState = false;
	}

	@Test
	public void withoutAGatewayOrAPurifierTheScreenSaysSo() throws Exception {
		AppTestSupport.logIn("13900001002", "secret1");
		State.Baby baby = AppTestSupport.addBaby(AppTestSupport.user("13900001002").uid, "乐乐");
		Robolectric.buildActivity(Activity_AirPurifier.class).setup();
		toast("您还没有绑定网关");
		Devices.online(baby.uid, baby.id);
		Robolectric.buildActivity(Activity_AirPurifier.class).setup();
		toast("您的宝宝没有设备，快去绑定吧。");
		Activity_AirPurifier.whileState = false;
	}
}
