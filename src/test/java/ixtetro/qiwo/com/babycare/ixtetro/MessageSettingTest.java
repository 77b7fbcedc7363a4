package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.MessageSlipButton;
import stub.backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message-push setting, switched off and on, kept by the server (job 11). */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingTest {

	/** The settings screen once the server's setting has arrived. */
	private static MessageSlipButton shown() {
		final Activity_Message_Update screen = Robolectric.buildActivity(Activity_Message_Update.class).setup().get();
		waitFor("the user's setting", new AppTestSupport.Condition() {
			public boolean holds() {
				// accept_baby_msg stays null until the server's setting has arrived.
				return screen.accept_baby_msg != null;
			}
		});
		return (MessageSlipButton) screen.findViewById(R.id.slipButton);
	}

	/** Waits until the screen has the server's answer to the change (it then keeps the switch locally). */
	private static void saved(final State.User u, final String value) {
		waitFor("the setting saved", new AppTestSupport.Condition() {
			public boolean holds() {
				synchronized (State.get()) {
					// Both sides must agree: the server holds "1" or "0", and the local switch is
					// on only for "1".
					return value.equals(u.acceptBabyMsg) && DeviceMessage.getInstance()
							.getMessageSwitch(RuntimeEnvironment.getApplication()) == value.equals("1");
				}
			}
		});
	}

	@Test
	public void switchedOffAndOnAndShownAsTheServerKeepsIt() throws Exception {
		AppTestSupport.logIn("13900000901", "secret1");
		State.User u = AppTestSupport.user("13900000901");
		MessageSlipButton push = shown();
		// A fresh account starts with push on.
		assertTrue(push.isChecked());
		push.performClick();
		saved(u, "0");

		// A new screen, so the switch state comes from the server and not from the previous view.
		push = shown();
		assertFalse(push.isChecked());
		push.performClick();
		saved(u, "1");
		// Switching push back on also leaves isInvited at "1" on the server.
		assertEquals("1", u.isInvited);
	}
}
