/*
 * Walks the password reset screens in order, building each next activity from the intent the
 * previous one started, as the app itself would. A_Forgot takes the phone number, B_Forgot checks
 * the texted code, C_Forgot takes the new password, and Success moves on to login after a delay.
 * The code typed on B_Forgot is read from State.smsCodes, where the backend keeps what it texted,
 * so codeTexted waits until that entry exists. The second test types a code that is sure to differ
 * from the texted one.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.type;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import stub.backend.State;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password reset with the texted code: A_Forgot, B_Forgot, C_Forgot, Success, login (job 5). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	/** The number typed on A_Forgot and checked; returns B_Forgot once the code has been texted. */
	private static Activity_B_Forgot codeTexted(final String phone) {
		Activity_A_Forgot a = Robolectric.buildActivity(Activity_A_Forgot.class).setup().get();
		type(a, R.id.forgot_a_edit, phone);
		click(a, R.id.forgot_a_btn);
		// The intent to B_Forgot is captured first and used only after the code exists, so the
		// code screen starts with the extras A_Forgot gave it.
		Intent toB = nextStarted(a);
		assertEquals(phone, toB.getStringExtra("mobile_num"));
		waitFor("the SMS code", new AppTestSupport.Condition() {
			public boolean holds() {
				// smsCodes is read under the State lock, like every other read of State in these
				// tests.
				synchronized (State.get()) {
					return State.get().smsCodes.containsKey(phone);
				}
			}
		});
		return Robolectric.buildActivity(Activity_B_Forgot.class, toB).setup().get();
	}

	@Test
	public void resetsWithTheTextedCodeAndTheNewPasswordLogsIn() throws Exception {
		AppTestSupport.register("13900000401", "secret1");
		Activity_B_Forgot b = codeTexted("13900000401");
		// The code texted to this number, read straight from State.
		type(b, R.id.forgot_b_edit, State.get().smsCodes.get("13900000401"));
		click(b, R.id.forgot_b_btn);
		// Each next screen is built from the intent its predecessor started.
		Activity_C_Forgot c = Robolectric.buildActivity(Activity_C_Forgot.class, nextStarted(b)).setup().get();
		type(c, R.id.forgot_c_edit, "brandnew1");
		click(c, R.id.forgot_c_btn);
		Intent toSuccess = nextStarted(c);
		Activity_Success success = Robolectric.buildActivity(Activity_Success.class, toSuccess).setup().get();
		assertEquals(success.getString(R.string.update_code),
				((TextView) success.findViewById(R.id.successTxT)).getText().toString());
		// Three seconds of looper time let Success move on to the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Activity_Login.class.getName(), nextStarted(success).getComponent().getClassName());
		assertTrue(b.isFinishing() && c.isFinishing());

		// The old password no longer matters; logging in with the new one must land on
		// Activity_Main.
		assertEquals(Activity_Main.class.getName(), AppTestSupport.logIn("13900000401", "brandnew1").getComponent().getClassName());
	}

	@Test
	public void aWrongCodeIsRefusedOnTheCodeScreen() throws Exception {
		AppTestSupport.register("13900000402", "secret1");
		final Activity_B_Forgot b = codeTexted("13900000402");
		// Types 111111 if the texted code happens to be 000000 and 000000 otherwise, so the typed
		// code always differs from the real one.
		type(b, R.id.forgot_b_edit, State.get().smsCodes.get("13900000402").equals("000000") ? "111111" : "000000");
		click(b, R.id.forgot_b_btn);
		waitFor("the refusal", new AppTestSupport.Condition() {
			public boolean holds() {
				return b.getString(R.string.sms_code_no_succeed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused code must start no further screen.
		assertNull(shadowOf(b).getNextStartedActivity());
	}
}
