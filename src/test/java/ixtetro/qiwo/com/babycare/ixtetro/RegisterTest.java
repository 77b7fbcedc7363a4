/*
 * Walks registration across its screens with Robolectric, handing each started intent to the next
 * screen and each result back by hand. Registered_A takes the number and opens Registered_B. The
 * test waits until the backend state holds an SMS code for that number, then submits it with a
 * password. B's result goes to A, and A's goes to the login screen, which opens the main screen.
 * Other tests cover a wrong code, a chosen country code and a number that already exists, where A
 * opens a dialog screen instead of B.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.type;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import stub.backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registration with an SMS code: Registered_A, CountryActivity, Registered_B, back to the login screen (job 3). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** Registered_A with the number typed and "next" tapped; returns the screen it opened. */
	private static Intent next(Activity_Registered_A a, String phone) {
		// Returns whatever A started: Registered_B normally, or the dialog screen when the number
		// is refused.
		type(a, R.id.registered_txt, phone);
		click(a, R.id.registered);
		return nextStarted(a);
	}

	private static Activity_Registered_B smsSent(Intent intent, final String phone) {
		Activity_Registered_B b = Robolectric.buildActivity(Activity_Registered_B.class, intent).setup().get();
		// The code is read from the backend state, so B is built first and the wait ends once a
		// code is stored for the number.
		waitFor("the SMS code", new AppTestSupport.Condition() {
			public boolean holds() {
				// The code map is read while holding State's monitor.
				synchronized (State.get()) {
					return State.get().smsCodes.containsKey(phone);
				}
			}
		});
		return b;
	}

	private static void submit(Activity_Registered_B b, String code, String password) {
		// Both password fields get the same value, so only the code decides the outcome.
		type(b, R.id.registered_code, code);
		type(b, R.id.registered_pwd, password);
		type(b, R.id.registered_pwd_s, password);
		click(b, R.id.registered);
	}

	@Test
	public void registersWithTheTextedCodeAndTheLoginScreenLogsIn() {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		click(login, R.id.login_register);
		Intent toA = nextStarted(login);
		Activity_Registered_A a = Robolectric.buildActivity(Activity_Registered_A.class, toA).setup().get();
		Intent toB = next(a, "13900000201");
		// A passes the number on prefixed with +86 and a space.
		assertEquals("+86 13900000201", toB.getStringExtra("phone"));

		final Activity_Registered_B b = smsSent(toB, "13900000201");
		submit(b, State.get().smsCodes.get("13900000201"), "secret1");
		waitFor("registration", new AppTestSupport.Condition() {
			public boolean holds() {
				return b.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		Intent data = shadowOf(b).getResultIntent();
		assertEquals("13900000201", data.getStringExtra("user"));

		// Results are handed back by hand: B's goes to A, which then finishes, and A's goes to the
		// login screen.
		shadowOf(a).receiveResult(toB, Activity.RESULT_OK, data);
		assertTrue(a.isFinishing());
		shadowOf(login).receiveResult(toA, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals(Activity_Main.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void aWrongSmsCodeShowsItsDialogAndNoAccountIsMade() {
		Activity_Registered_A a = Robolectric.buildActivity(Activity_Registered_A.class).setup().get();
		Activity_Registered_B b = smsSent(next(a, "13900000202"), "13900000202");
		String code = State.get().smsCodes.get("13900000202");
		// Picks a code that cannot match: if the real code is 000000 it sends 111111, otherwise
		// 000000.
		submit(b, code.equals("000000") ? "111111" : "000000", "secret1");
		Intent dialog = nextStarted(b);
		assertEquals(Activity_Regustered_dialog.class.getName(), dialog.getComponent().getClassName());
		assertEquals("请输入正确的验证码.", dialog.getStringExtra("DialogText"));
		// No user record exists after the refused code.
		assertEquals(null, AppTestSupport.user("13900000202"));
	}

	@Test
	public void aChosenCountryCodeIsShownAndTheScreenStays() {
		Activity_Registered_A a = Robolectric.buildActivity(Activity_Registered_A.class).setup().get();
		click(a, R.id.countries);
		Intent toCountry = nextStarted(a);
		CountryActivity country = Robolectric.buildActivity(CountryActivity.class, toCountry).setup().get();
		ListView list = (ListView) country.findViewById(R.id.country_list);
		// Item 1 of the country list is expected to give +852 back to A.
		shadowOf(list).performItemClick(1);
		assertTrue(country.isFinishing());
		shadowOf(a).receiveResult(toCountry, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
		assertEquals("+852", ((TextView) a.findViewById(R.id.countries_code)).getText().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aNumberAlreadyRegisteredShowsTheExistsDialog() throws Exception {
		// The number is registered beforehand, so A shows the exists dialog rather than opening B.
		AppTestSupport.register("13900000203", "secret1");
		Activity_Registered_A a = Robolectric.buildActivity(Activity_Registered_A.class).setup().get();
		Intent dialog = next(a, "13900000203");
		assertEquals(a.getString(R.string.registered_does_exist_s), dialog.getStringExtra("DialogText"));
	}
}
