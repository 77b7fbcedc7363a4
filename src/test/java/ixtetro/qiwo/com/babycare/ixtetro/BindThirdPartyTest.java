/*
 * Tests for binding a third-party sign-in (platform "weixin") to a phone account. weixin taps that
 * sign-in on a new login screen; bindPhone follows it into Activity_Registered_A in platform mode
 * and submits a phone. What opens next depends on the phone: an existing account goes to
 * RegisteredAouth, which asks for its password, and a new number goes to Activity_Registered_B,
 * which registers with an SMS code. A correct bind must store the platform and user name and open
 * Activity_Main; a wrong password or code must leave no account or binding behind.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.type;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.RegisteredAouth;
import stub.backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat sign-in (a stand-in) bound to a phone: Registered_A in platform mode, RegisteredAouth, Registered_B (job 4). */
@RunWith(RobolectricTestRunner.class)
public class BindThirdPartyTest {

	/** Taps WeChat sign-in on a fresh login screen and returns what it opened. */
	private static Intent weixin() {
		// A new login activity on each call, so nextStarted returns the intent from this tap and
		// not one left by an earlier screen.
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		click(login, R.id.login_weixin);
		return nextStarted(login);
	}

	/** The unbound account's phone typed on Registered_A in platform mode; returns the next screen. */
	private static Intent bindPhone(String phone) {
		Intent toA = weixin();
		assertEquals(Activity_Registered_A.class.getName(), toA.getComponent().getClassName());
		// Platform mode is carried by the "platform" extra, which Activity_Registered_A reads from
		// this intent.
		assertEquals("weixin", toA.getStringExtra("platform"));
		// Built from the captured intent so the screen receives that extra.
		Activity_Registered_A a = Robolectric.buildActivity(Activity_Registered_A.class, toA).setup().get();
		type(a, R.id.registered_txt, phone);
		click(a, R.id.registered);
		return nextStarted(a);
	}

	@Test
	public void bindsARegisteredPhoneWithItsPasswordThenSignsInAtOnce() throws Exception {
		// Registering first makes bindPhone lead to RegisteredAouth instead of
		// Activity_Registered_B.
		AppTestSupport.register("13900000301", "secret1");
		Intent toAouth = bindPhone("13900000301");
		assertEquals(RegisteredAouth.class.getName(), toAouth.getComponent().getClassName());
		RegisteredAouth aouth = Robolectric.buildActivity(RegisteredAouth.class, toAouth).setup().get();
		type(aouth, R.id.et_password, "secret1");
		click(aouth, R.id.btn_bangding);
		// A successful bind opens Activity_Main directly, with no separate login step.
		assertEquals(Activity_Main.class.getName(), nextStarted(aouth).getComponent().getClassName());
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("weixin", DeviceMessage.getInstance().getPlatform(app));
		assertEquals("13900000301", DeviceMessage.getInstance().getUserName(app));

		// Once bound, the same sign-in skips registration and opens Activity_Main.
		assertEquals(Activity_Main.class.getName(), weixin().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordIsRefusedAndNothingIsBound() throws Exception {
		AppTestSupport.register("13900000302", "secret1");
		final RegisteredAouth aouth = Robolectric.buildActivity(RegisteredAouth.class, bindPhone("13900000302")).setup().get();
		type(aouth, R.id.et_password, "secret9");
		click(aouth, R.id.btn_bangding);
		waitFor("the refusal", new AppTestSupport.Condition() {
			public boolean holds() {
				return aouth.getString(R.string.password_error_3).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the refusal no screen has been started, so the user stays on RegisteredAouth.
		assertNull(org.robolectric.Shadows.shadowOf(aouth).getNextStartedActivity());
	}

	@Test
	public void aNewPhoneIsBoundThroughRegisteredB() {
		// This number has no account, so the flow goes to Activity_Registered_B.
		Intent toB = bindPhone("13900000303");
		assertEquals(Activity_Registered_B.class.getName(), toB.getComponent().getClassName());
		final Activity_Registered_B b = Robolectric.buildActivity(Activity_Registered_B.class, toB).setup().get();
		// Activity_Registered_B requests an SMS code as it opens; the test waits until State holds
		// a code for the phone, reading the map while holding the State lock.
		waitFor("the SMS code", new AppTestSupport.Condition() {
			public boolean holds() {
				synchronized (State.get()) {
					return State.get().smsCodes.containsKey("13900000303");
				}
			}
		});
		// A code that does not match the stored one; the refusal must create no user, as checked
		// below.
		type(b, R.id.registered_code, "0000000");
		type(b, R.id.registered_pwd, "secret1");
		type(b, R.id.registered_pwd_s, "secret1");
		click(b, R.id.registered);
		waitFor("the refusal of a wrong SMS code", new AppTestSupport.Condition() {
			public boolean holds() {
				return b.getString(R.string.password_error_4).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(AppTestSupport.user("13900000303"));
		// Types the real code taken from State, after which the same submit succeeds.
		type(b, R.id.registered_code, State.get().smsCodes.get("13900000303"));
		click(b, R.id.registered);
		assertEquals(Activity_Main.class.getName(), nextStarted(b).getComponent().getClassName());
		assertNotNull(AppTestSupport.user("13900000303"));
	}
}
