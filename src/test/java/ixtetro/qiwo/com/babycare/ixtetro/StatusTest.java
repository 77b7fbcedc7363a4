/*
 * Robolectric tests for the monitoring screen Activity_Status and the home screen
 * Activity_baby_home_A. logIn adds a baby whose gateway is online, selects it, marks the user an
 * administrator and reports a type-6 value of 36.8, so every screen has at least one body reading.
 * The tests check results in up to four places: the screen's views, the static lists
 * Activity_Status fills, settings kept by DefaultValueManage and DeviceMessage, and the backend,
 * queried with HttpUtil through api. Nearly every check waits, because the screens load and save
 * in the background.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.type;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.common.DefaultValueManage;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;
import stub.backend.Devices;
import stub.backend.State;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Monitoring (Activity_Status, started by the host): history, delete, thresholds, height; home_A's tip (job 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class StatusTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private State.Baby baby;
	private String gid;

	/** Logs in with a baby whose gateway (camera, band, scale) is online and selected. */
	private void logIn(String phone) throws Exception {
		AppTestSupport.logIn(phone, "secret1");
		baby = AppTestSupport.addBaby(AppTestSupport.user(phone).uid, "乐乐");
		gid = Devices.online(baby.uid, baby.id, "187", "191", "188");
		DeviceMessage.getInstance().setEntity_Id(app, String.valueOf(baby.id));
		DeviceMessage.getInstance().setAdministrator(app, true);
		Devices.report(gid, 6, "36.8");
	}

	private Activity_Status open() {
		// The history lists are static and outlive a screen, so they are cleared first; otherwise
		// a list from an earlier screen or test would satisfy the wait at once.
		Activity_Status.list_heart = Activity_Status.list_body = null;
		final Activity_Status s = Robolectric.buildActivity(Activity_Status.class).setup().get();
		waitFor("the history", new AppTestSupport.Condition() {
			public boolean holds() {
				return Activity_Status.list_body != null;
			}
		});
		return s;
	}

	/** The list of a kind, found by the value of its first row. */
	private static ListView list(View v, String first) {
		// Depth-first search of the view tree for the first ListView whose first item, a HashMap,
		// has "value" equal to first; it returns null if there is none.
		if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0
				&& first.equals(((HashMap<?, ?>) ((ListView) v).getAdapter().getItem(0)).get("value"))) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i), first);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	private JSONObject api(String path, String json) throws Exception {
		// Sends the JSON body to the given API path and parses the reply as a JSONObject.
		return new JSONObject(HttpUtil.getObjectResult("https://api.example" + path, json));
	}

	@Test
	public void theHistoryListsEachKindAndDeletingTakesOutOneRow() throws Exception {
		logIn("13900001101");
		// Three type-7 reports; the newest, 150, comes first in list_heart and on radioButton1.
		for (String v : new String[] {"118", "126", "150"}) {
			Devices.report(gid, 7, v);
		}
		Activity_Status s = open();
		waitFor("the heart rates", new AppTestSupport.Condition() {
			public boolean holds() {
				return Activity_Status.list_heart != null;
			}
		});
		assertEquals(3, Activity_Status.list_heart.size());
		assertEquals("36.8", Activity_Status.list_body.get(0).get("value"));
		assertEquals("150", ((TextView) s.findViewById(R.id.radioButton1)).getText().toString());

		final ListView heart = list(s.getWindow().getDecorView(), "150");
		// Deletes the row at child 1 ("126") and confirms in the dialog, leaving 150 and 118 in
		// that order.
		heart.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
		waitFor("the row deleted", new AppTestSupport.Condition() {
			public boolean holds() {
				return Activity_Status.list_heart.size() < 3;
			}
		});
		assertEquals(2, heart.getAdapter().getCount());
		assertEquals("150", Activity_Status.list_heart.get(0).get("value"));
		assertEquals("118", Activity_Status.list_heart.get(1).get("value"));
	}

	@Test
	public void aThresholdIsSavedForTheBabyAndShownAgainWhenTheScreenReopens() throws Exception {
		logIn("13900001102");
		Activity_Status s = open();
		SeekBar up = (SeekBar) s.findViewById(R.id.seekBar_right);
		// Wraps setProgress in the SeekBar's own start and stop tracking calls, so its listener
		// sees a full drag as if made by a finger.
		ReflectionHelpers.callInstanceMethod(up, "onStartTrackingTouch");
		// Progress 5 gives an upper limit of 135, the value the wait expects; the lower limit
		// stays at 110.
		up.setProgress(5);
		ReflectionHelpers.callInstanceMethod(up, "onStopTrackingTouch");
		waitFor("the threshold saved", new AppTestSupport.Condition() {
			public boolean holds() {
				return DefaultValueManage.getHeartUpValue(app, String.valueOf(baby.id)) == 135;
			}
		});
		// Reads back the limits the server holds for data_type 7 for this baby.
		JSONObject saved = api("/config/v1/analytic/get_entity_indicator", new JSONObject()
				.put("token", DeviceMessage.getInstance().getToken(app)).put("uid", baby.uid)
				.put("entity_id", baby.id).put("data_type", 7).toString()).getJSONObject("config_data");
		assertEquals("135", saved.getString("max_value"));
		assertEquals("110", saved.getString("min_value"));

		// A new screen must show the saved 135 and 110 again.
		final Activity_Status again = open();
		waitFor("the thresholds read back", new AppTestSupport.Condition() {
			public boolean holds() {
				return "135".equals(((TextView) again.findViewById(R.id.teRight)).getText().toString());
			}
		});
		assertEquals("110", ((TextView) again.findViewById(R.id.teLeft)).getText().toString());
	}

	@Test
	public void aHeightWithDecimalsIsUploadedAndTheAutoSwitchIsSaved() throws Exception {
		logIn("13900001103");
		final Activity_Status s = open();
		click(s, R.id.radioButton3);
		click(s, R.id.but_height_ok);
		// An empty height is refused with a toast and nothing is uploaded.
		assertEquals("请输入身高", ShadowToast.getTextOfLatestToast());
		// A decimal height must be kept as typed, "75.5".
		type(s, R.id.editText1, "75.5");
		click(s, R.id.but_height_ok);
		waitFor("the height listed", new AppTestSupport.Condition() {
			public boolean holds() {
				return Activity_Status.list_height != null && Activity_Status.list_height.size() == 1;
			}
		});
		assertEquals("75.5", Activity_Status.list_height.get(0).get("value"));

		final String key = String.valueOf(baby.id);
		// The auto switch is stored per baby, keyed by the baby id, and starts on.
		assertTrue(DeviceMessage.getInstance().getHeightSwitch(key, app));
		s.findViewById(R.id.slipButton).performClick();
		waitFor("the switch saved", new AppTestSupport.Condition() {
			public boolean holds() {
				return !DeviceMessage.getInstance().getHeightSwitch(key, app);
			}
		});
		// After the switch is turned off, the server's is_receive_data for data_type 5 reads true
		// and the height field is hidden.
		assertTrue(api("/storage/v1/device/is_receive_data/get", new JSONObject()
				.put("token", DeviceMessage.getInstance().getToken(app)).put("uid", baby.uid)
				.put("entity_id", baby.id).put("data_type", 5).toString()).getBoolean("data"));
		assertFalse(s.findViewById(R.id.editText1).isShown());
	}

	@Test
	public void theHomeScreenShowsTheTipForTheBabysAge() throws Exception {
		logIn("13900001104");
		// The age is set before the home screen opens, and the tip shown depends on it.
		DeviceMessage.getInstance().setBaby_Age(app, "2-1");
		final Activity_baby_home_A home = Robolectric.buildActivity(Activity_baby_home_A.class).setup().get();
		app.sendBroadcast(new Intent("com.ixtetro.display.video.broadcast.activity")); // as Main does once its babies load
		waitFor("the tip", new AppTestSupport.Condition() {
			public boolean holds() {
				return ((TextView) home.findViewById(R.id.baby_event_tip_text2)).getText().length() > 0;
			}
		});
	}

	@Test
	public void aClosedLiveViewStartsAgainAtTheNextTapOnPlay() throws Exception {
		logIn("13900001105");
		Activity_baby_home_A home = Robolectric.buildActivity(Activity_baby_home_A.class).setup().get();
		// Play, close, then play again; the last broadcast must be the spinner action, which shows
		// the second tap started the live view again.
		click(home, R.id.baby_play);
		click(home, R.id.play_close);
		click(home, R.id.baby_play);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("ixtetro.qiwo.com.babycare.action.spinner", sent.get(sent.size() - 1).getAction());
	}
}
