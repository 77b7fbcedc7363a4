/*
 * Robolectric tests of changing the password and logging out. They drive the real screens and
 * check the outcome with fresh logins through Login_Thread. Each test first logs in its own phone
 * number with AppTestSupport.logIn, then uses the intent it returns or the stored credentials.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.Thread.Login_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Change the password from Settings -> Details (job 6) and log out (job 7). */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndLogoutTest {

	/**
	 * Runs a Login_Thread with the phone prefixed by +86 and returns status.code from its JSON
	 * reply. The tests expect 1211 for the current password and any other code for a replaced one.
	 */
	private static int loginCode(final String phone, final String password) throws Exception {
		return new JSONObject(String.valueOf(AppTestSupport.post(new AppTestSupport.ThreadFactory() {
			public Runnable create(Handler h) {
				return new Login_Thread(password, "+86" + phone, h);
			}
		}))).getJSONObject("status").getInt("code");
	}

	/**
	 * The old password is typed once and the new one into both new fields, so the screen's match
	 * check passes, then send is pressed.
	 */
	private static Activity_Change_Password changeTo(String old, String password) {
		Activity_Change_Password change = Robolectric.buildActivity(Activity_Change_Password.class).setup().get();
		type(change, R.id.edit_old, old);
		type(change, R.id.edit_new, password);
		type(change, R.id.edit_again, password);
		click(change, R.id.button_send);
		return change;
	}

	@Test
	public void changesThePasswordAndTheOldOneNoLongerLogsIn() throws Exception {
		AppTestSupport.logIn("13900000501", "secret1");
		Activity_Change_Password change = changeTo("secret1", "newpass2");
		Intent toSucceed = nextStarted(change);
		assertEquals(Activity_Change_Password_Succeed.class.getName(), toSucceed.getComponent().getClassName());
		Activity_Change_Password_Succeed succeed = Robolectric.buildActivity(Activity_Change_Password_Succeed.class, toSucceed).setup().get();
		// Advances the main looper's clock by three seconds, so the success screen has started its
		// next activity before that activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent toMain = nextStarted(succeed);
		// Only the CLEAR_TOP bit is compared, so other flags on the intent do not affect the
		// result.
		assertEquals("back to the one main screen", Intent.FLAG_ACTIVITY_CLEAR_TOP, toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("newpass2", DeviceMessage.getInstance().getPassword(RuntimeEnvironment.getApplication()));
		assertTrue(loginCode("13900000501", "secret1") != 1211);
		assertEquals(1211, loginCode("13900000501", "newpass2"));
	}

	@Test
	public void aNewPasswordIsSentTrimmedAsTheLoginScreenSendsIt() throws Exception {
		AppTestSupport.logIn("13900000504", "secret1");
		// The spaces around the new password are dropped before sending, so logging in with the
		// bare form must succeed.
		nextStarted(changeTo("secret1", " newpass3 "));
		assertEquals(1211, loginCode("13900000504", "newpass3"));
	}

	@Test
	public void aWrongOldPasswordIsRefusedBeforeAnyRequest() throws Exception {
		AppTestSupport.logIn("13900000502", "secret1");
		Activity_Change_Password change = changeTo("secret9", "newpass2");
		assertEquals("请输入正确的旧密码", ShadowToast.getTextOfLatestToast());
		// After a wrong old password only the toast appears, and no screen is started.
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void logOutClosesMainAndTheLoginScreenShowsThePhone() throws Exception {
		Intent toMain = AppTestSupport.logIn("13900000503", "secret1");
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class, toMain).setup().get();
		// Main is built first so the test can check that logging out from settings finishes it.
		Activity_Family_circle_Setting setting = Robolectric.buildActivity(Activity_Family_circle_Setting.class).setup().get();
		click(setting, R.id.setting_exit_btn);
		// The exit button only opens a confirm dialog. Its positive button performs the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent toLogin = nextStarted(setting);
		assertEquals("13900000503", toLogin.getStringExtra("username"));
		assertTrue(main.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		// Auto-login must be off after logout, and the login screen fills its phone field from the
		// username extra.
		assertFalse(DeviceMessage.getInstance().getAuto_Login(app));

		Activity_Login login = Robolectric.buildActivity(Activity_Login.class, toLogin).setup().get();
		assertEquals("13900000503", ((TextView) login.findViewById(R.id.login_phone)).getText().toString());
	}
}
