/*
 * Registers a stub account, then logs in through Login_Thread twice. With the right password it
 * expects status 1211, a positive uid and a non-empty session token. With a wrong password it
 * expects any other code together with a message.
 */
package ixtetro.qiwo.com.babycare.Thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import ixtetro.qiwo.com.babycare.AppTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Login_ThreadTest {

	/**
	 * Runs Login_Thread with the Handler that AppTestSupport.post supplies, and parses whatever
	 * comes back, through String.valueOf, as JSON; the password comes before the username.
	 */
	private static JSONObject login(final String password, final String username) throws Exception {
		return new JSONObject(String.valueOf(AppTestSupport.post(new AppTestSupport.ThreadFactory() {
			public Runnable create(Handler h) {
				return new Login_Thread(password, username, h);
			}
		})));
	}

	@Test
	public void logsInARegisteredAccountAndRefusesAWrongPassword() throws Exception {
		assertEquals(1235, new JSONObject(AppTestSupport.register("13900000001", "secret1"))
				.getJSONObject("status").getInt("code"));

		// The login name carries a +86 prefix that the registered number lacks.
		JSONObject ok = login("secret1", "+8613900000001");
		assertEquals(1211, ok.getJSONObject("status").getInt("code"));
		assertTrue(ok.getJSONObject("user").getInt("uid") > 0);
		assertTrue(ok.getJSONObject("user").getJSONObject("global_session").getString("token").length() > 0);

		JSONObject wrong = login("secret2", "+8613900000001");
		assertTrue(wrong.getJSONObject("status").getInt("code") != 1211);
		assertTrue(wrong.getJSONObject("status").getString("message").length() > 0);
	}
}
