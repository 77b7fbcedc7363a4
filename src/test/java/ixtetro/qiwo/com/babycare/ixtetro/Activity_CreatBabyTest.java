/*
 * Covers creating a baby profile on Activity_CreatBaby: filling the form, choosing the relation on
 * its own screen, picking an avatar, and what follows create. Each test logs in or registers
 * through AppTestSupport and builds the screen with open from an Intent whose extras differ per
 * test. It fills the form with fill, then checks toasts, the screen started next, what
 * DeviceMessage stores, and the backend. The first test also runs Family_circle_Get_list_Thread
 * through AppTestSupport.post and parses its result as JSON, so the saved profile is checked as
 * the server returns it.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.AppTestSupport.Condition;
import ixtetro.qiwo.com.babycare.Thread.Family_circle_Get_list_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.State;

/** J1: a baby profile is created from Baby and devices, with relation, blood type and avatar. */
@RunWith(RobolectricTestRunner.class)
public class Activity_CreatBabyTest {

	/**
	 * Builds and sets up the creation screen with the given intent. The tests pass send_data with
	 * type 1, a preset Baby_Relation, or no extra at all.
	 */
	static Activity_CreatBaby open(Intent intent) {
		return Robolectric.buildActivity(Activity_CreatBaby.class, intent).setup().get();
	}

	/**
	 * Fills every field except the relation: the name, a fixed birth date and time, girl, and
	 * blood type AB. The server later reports these as gender 2 and blood_type AB.
	 */
	static void fill(Activity a, String name) {
		((EditText) a.findViewById(R.id.create_baby_name)).setText(name);
		((EditText) a.findViewById(R.id.create_baby_birth)).setText("2024-03-05");
		((EditText) a.findViewById(R.id.create_baby_time)).setText("08:30");
		a.findViewById(R.id.create_baby_girl).performClick();
		a.findViewById(R.id.blood_AB).performClick();
	}

	@Test
	public void createsABabyWithItsAvatarThatTheBabyListThenHolds() throws Exception {
		final int uid = AppTestSupport.login("13900000011", "secret1");
		HashMap<String, Object> type = new HashMap<String, Object>();
		type.put("type", "1");
		final Activity_CreatBaby a = open(new Intent().putExtra("send_data", type));
		fill(a, "小米");
		ShadowActivity sa = shadowOf(a);
		// The relation is chosen on Activity_CreatBaby_Relation for a result. Answering with
		// CREATE_BABY_RELATION_CODE and the Activity_CreatBaby_Relation extra sets it to 妈妈.
		a.findViewById(R.id.create_baby_relation).performClick();
		Intent relation = AppTestSupport.asked(a, Activity_CreatBaby_Relation.class.getName(), 5000).intent;
		sa.receiveResult(relation, Activity_CreatBaby.CREATE_BABY_RELATION_CODE,
				new Intent().putExtra("Activity_CreatBaby_Relation", "妈妈"));

		a.findViewById(R.id.layout_baby_detail).performClick();
		// The avatar choices sit in the application's latest popup window. Its btn_pick_photo asks
		// for ACTION_GET_CONTENT.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = AppTestSupport.asked(a, Intent.ACTION_GET_CONTENT, 5000).intent;
		// A real 40x40 PNG written to the cache dir is returned as the gallery pick, so the screen
		// has a decodable file to upload.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		sa.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// avatar stays null until the upload finishes. Reading at least one byte from that URL
		// shows the picture is actually served.
		waitFor("the avatar upload", new Condition() {
			public boolean holds() {
				return a.avatar != null;
			}
		});
		InputStream served = new URL(a.avatar).openStream();
		assertTrue(served.read(new byte[16]) > 0);
		served.close();

		// Experience must start Activity_Main. The list fetched afterwards holds the baby with
		// every field the form set.
		a.findViewById(R.id.Experience).performClick();
		AppTestSupport.started(a, Activity_Main.class);
		// post runs the thread with a Handler and its result is parsed as JSON. Entry 0 of
		// entities is the only baby this user has, fetched with the token stored in DeviceMessage.
		JSONObject baby = new JSONObject(String.valueOf(AppTestSupport.post(new AppTestSupport.ThreadFactory() {
			public Runnable create(Handler h) {
				return new Family_circle_Get_list_Thread(h, uid, DeviceMessage.getInstance().getToken(a), 1000);
			}
		}))).getJSONArray("entities").getJSONObject(0);
		assertEquals("小米", baby.getString("name"));
		assertEquals("妈妈", baby.getString("relation"));
		assertEquals("AB", baby.getString("blood_type"));
		assertEquals(2, baby.getInt("gender"));
		assertEquals(a.avatar, baby.getString("avatar"));
		// The new baby's id also becomes DeviceMessage's entity id.
		assertEquals(baby.getString("id"), DeviceMessage.getInstance().getEntity_Id(a));
	}

	@Test
	public void aBabyCreatedToBindADeviceShowsInTheOpenMainScreensList() throws Exception {
		AppTestSupport.register("13900000014", "secret1");
		// The user already has 大宝, so once the new baby is created the main screen's list must
		// count 2.
		AppTestSupport.addBaby(AppTestSupport.user("13900000014").uid, "大宝");
		final Activity_Main m = Robolectric.buildActivity(Activity_Main.class,
				AppTestSupport.logIn("13900000014", "secret1")).setup().get();
		waitFor("the baby list", new Condition() {
			public boolean holds() {
				return "大宝".equals(((TextView) m.findViewById(R.id.baby_name)).getText().toString());
			}
		});
		// With Baby_Relation preset, no relation screen is needed, and create goes on to ask for
		// Activity_Binding_B_s.
		Activity_CreatBaby a = open(new Intent().putExtra("Baby_Relation", "爸爸"));
		fill(a, "小豆");
		a.findViewById(R.id.create_baby_btn).performClick();
		AppTestSupport.asked(a, Activity_Binding_B_s.class.getName(), 5000);
		// Each poll opens the baby popup, dismisses it and counts its list. The next poll opens a
		// new popup, so the count reflects the main screen's current list.
		waitFor("the new baby in the main screen's list", new Condition() {
			public boolean holds() {
				m.findViewById(R.id.baby_name).performClick();
				PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				pop.dismiss();
				return ((ListView) pop.getContentView().findViewById(R.id.list)).getCount() == 2;
			}
		});
	}

	@Test
	public void refusesAMissingNameOrRelation() throws Exception {
		AppTestSupport.login("13900000012", "secret1");
		Activity_CreatBaby a = open(new Intent());
		// With an empty form the name is refused first. With every field but the relation filled,
		// the relation is refused.
		a.findViewById(R.id.create_baby_btn).performClick();
		assertEquals(a.getString(R.string.T_create_baby_n), ShadowToast.getTextOfLatestToast());
		fill(a, "小豆");
		a.findViewById(R.id.create_baby_btn).performClick();
		assertEquals(a.getString(R.string.T_create_baby_r), ShadowToast.getTextOfLatestToast());
		// Comparing the baby count across 300 ms shows that no creation request reached the
		// backend after the refusals.
		int before = State.get().babies.size();
		Thread.sleep(300);
		assertEquals(before, State.get().babies.size());
	}

	@Test
	public void keepsARelationChosenBeforeAndReportsAFailedCreation() throws Exception {
		AppTestSupport.login("13900000013", "secret1");
		// An expired token makes creation fail. The failure toast shows and the stored entity id
		// stays as it was.
		DeviceMessage.getInstance().setToken(RuntimeEnvironment.getApplication(), "expired");
		String stored = DeviceMessage.getInstance().getEntity_Id(RuntimeEnvironment.getApplication());
		Activity_CreatBaby a = open(new Intent().putExtra("Baby_Relation", "爸爸"));
		// A Baby_Relation extra appears in the relation field as soon as setup returns.
		assertEquals("爸爸", ((TextView) a.findViewById(R.id.create_baby_relation)).getText().toString());
		fill(a, "小豆");
		a.findViewById(R.id.create_baby_btn).performClick();
		AppTestSupport.toast("创建宝宝失败!");
		assertEquals(stored, DeviceMessage.getInstance().getEntity_Id(a));
		// After the failure the Experience button is still present and enabled.
		assertNotNull(a.findViewById(R.id.Experience));
		assertTrue(a.findViewById(R.id.Experience).isEnabled());
	}
}
