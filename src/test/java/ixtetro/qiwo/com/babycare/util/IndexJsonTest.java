/*
 * Stores two body temperature rows through UserMessage for the current uid and checks the values
 * IndexJson.getDataList(6) returns for them.
 */
package ixtetro.qiwo.com.babycare.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.common.UserMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexJsonTest {

	@Test
	public void aWholeNumberBodyTemperatureKeepsItsValue() {
		Context c = RuntimeEnvironment.getApplication();
		String uid = String.valueOf(DeviceMessage.getInstance().getUid(c));
		// The stored body data has the shape of a history reply: rows whose value object holds a
		// value and a time in seconds.
		UserMessage.getInstance().setBobyData(c, "{\"data_list\":{\"total_rows\":2,\"rows\":["
				+ "{\"value\":{\"value\":\"37\",\"time\":\"1797000000\"}},"
				+ "{\"value\":{\"value\":\"36.78\",\"time\":\"1797000600\"}}]}}", uid);
		ArrayList<HashMap<String, String>> rows = new IndexJson(c).getDataList(6);
		// Row 0 keeps the whole number "37" as it is. "36.78" comes back as "36.7", cut to one
		// decimal, not rounded to 36.8.
		assertEquals("37", rows.get(0).get("value"));
		assertEquals("36.7", rows.get(1).get("value"));
	}
}
