/*
 * Covers the launcher screen and the login screen. It checks where the launcher goes with and
 * without a stored account, what a successful login stores and opens, and how a wrong or empty
 * password is refused. Accounts are made through AppTestSupport, and the tests wait for answers
 * that arrive after the click.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.type;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the login screen and the main screen it opens (jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Test
	public void startWithoutAStoredAccountOpensTheLoginScreen() {
		// No account has been stored, so the launcher opens the login screen and finishes itself.
		Activity_Auto_Login start = Robolectric.buildActivity(Activity_Auto_Login.class).setup().get();
		assertEquals(Activity_Login.class.getName(), nextStarted(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void logInOpensMainWithItsHomeTabAndTheBabyList() throws Exception {
		AppTestSupport.register("13900000101", "secret1");
		AppTestSupport.addBaby(AppTestSupport.user("13900000101").uid, "小米");
		// logIn returns the intent that the login screen started; the user name it stored is then
		// read back from DeviceMessage.
		Intent main = AppTestSupport.logIn("13900000101", "secret1");
		assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());
		assertEquals("13900000101", DeviceMessage.getInstance().getUserName(RuntimeEnvironment.getApplication()));

		final Activity_Main m = Robolectric.buildActivity(Activity_Main.class, main).setup().get();
		// The baby list loads after setup, so the test waits for the added baby's name before
		// checking the tab.
		waitFor("the baby list", new AppTestSupport.Condition() {
			public boolean holds() {
				return "小米".equals(((TextView) m.findViewById(R.id.baby_name)).getText().toString());
			}
		});
		assertTrue(((RadioButton) m.findViewById(R.id.tab_baby)).isChecked());
		// The home tab hosts Activity_baby_home under the local activity id "home".
		assertTrue(m.getLocalActivityManager().getActivity("home") instanceof Activity_baby_home);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		AppTestSupport.register("13900000102", "secret1");
		final Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.login_phone, "13900000102");
		type(login, R.id.login_password, "secret2");
		click(login, R.id.login_btn);
		// The refusal comes from the server after the click, so the test waits for any toast
		// before comparing its text.
		waitFor("the toast", new AppTestSupport.Condition() {
			public boolean holds() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void anEmptyPasswordIsRefusedBeforeAnyRequest() {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.login_phone, "13900000103");
		// Only the phone is typed, and the toast is there right after the click with no wait, so
		// the refusal happens before any request.
		click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.password_error_1), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void startingAgainWithTheStoredAccountGoesStraightToMain() throws Exception {
		// logIn leaves the account stored, so a new launcher goes straight to the main screen.
		AppTestSupport.logIn("13900000104", "secret1");
		Activity_Auto_Login start = Robolectric.buildActivity(Activity_Auto_Login.class).setup().get();
		assertEquals(Activity_Main.class.getName(), nextStarted(start).getComponent().getClassName());
	}
}
