/*
 * Calls both HttpUtil helpers against a local port where nothing answers and checks that each
 * still returns JSON carrying a status code.
 */
package ixtetro.qiwo.com.babycare_family_circle.util;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Test
	public void aFailedRequestGivesAParsableFailureStatus() throws Exception {
		// No server listens on this port, so the request fails.
		String post = HttpUtil.getObjectResult("http://127.0.0.1:9/v1/user/login", "{}");
		String get = HttpUtil.getStrResult("http://127.0.0.1:9/v1/user/get");
		for (String reply : new String[] { post, get }) {
			int code = new JSONObject(reply).getJSONObject("status").getInt("code");
			// Whatever code a failed request gives, it must be neither 200 nor 1211.
			assertTrue(code != 1211 && code != 200);
		}
	}
}
