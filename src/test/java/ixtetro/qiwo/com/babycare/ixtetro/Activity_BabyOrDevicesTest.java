/*
 * Drives the Baby and devices screen under Robolectric against the shared backend state. Each test
 * logs in and adds a baby through AppTestSupport, then opens the screen with open, which returns
 * only once that baby's name is shown. It then taps through to editing, relations or device
 * actions, and checks both the widgets and State.get(). Screens opened for a result do not answer
 * on their own here. So the tests fetch the request with AppTestSupport.asked, build the target
 * screen from its intent, and hand the result back with receiveResult.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.AppTestSupport.Condition;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.BabyUserSetting;
import ixtetro.qiwo.com.babycare.models.Baby;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.State;

/** J2 and J4: Baby and devices lists the user's babies with their devices; a baby is edited from there. */
@RunWith(RobolectricTestRunner.class)
public class Activity_BabyOrDevicesTest {

	/**
	 * Polls through waitFor until tv_baby_name equals the given name, so callers always get a
	 * screen whose baby is already displayed.
	 */
	static Activity_BabyOrDevices open(final String name) throws Exception {
		final Activity_BabyOrDevices a = Robolectric.buildActivity(Activity_BabyOrDevices.class).setup().get();
		waitFor("the baby on Baby and devices", new Condition() {
			public boolean holds() {
				return text(a, R.id.tv_baby_name).equals(name);
			}
		});
		return a;
	}

	/**
	 * Reads a view's current text as a String; a missing id gives a NullPointerException, and a
	 * non-TextView gives a ClassCastException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editsABabyAndListsTheChangeWithItsOwnerAndFlag() throws Exception {
		int uid = AppTestSupport.login("13900000021", "secret1");
		int id = AppTestSupport.addBaby("小米", "妈妈");
		Activity_BabyOrDevices list = open("小米");
		// The detail row asks for BabyUserSetting for a result. asked returns that pending
		// request, and its intent is reused both to build the edit screen and to route the result
		// back.
		list.findViewById(R.id.layout_baby_detail).performClick();
		ShadowActivity.IntentForResult edit = AppTestSupport.asked(list, BabyUserSetting.class.getName(), 5000);
		final BabyUserSetting setting = Robolectric.buildActivity(BabyUserSetting.class, edit.intent).setup().get();
		((EditText) setting.findViewById(R.id.baby_name)).setText("小米粒");
		// After blood_B and save, the screen must reach the backend before it finishes, as the
		// bloodType check below shows.
		setting.findViewById(R.id.blood_B).performClick();
		setting.findViewById(R.id.btn_save).performClick();
		waitFor("the edit screen to close", new Condition() {
			public boolean holds() {
				return setting.isFinishing();
			}
		});
		// The result code 1002 is also the code the list is handed below. The returned Baby keeps
		// the logged-in uid and carries flag 1.
		assertEquals(1002, shadowOf(setting).getResultCode());
		Intent result = shadowOf(setting).getResultIntent();
		Baby baby = (Baby) result.getSerializableExtra("baby");
		assertEquals(uid, baby.getUid());
		assertEquals(1, baby.getFlag());
		assertEquals("B", State.get().babies.get(id).bloodType);
		// Delivering the edit screen's own result to the list updates both the name label and the
		// spinner's selected item.
		shadowOf(list).receiveResult(edit.intent, 1002, result);
		assertEquals("小米粒", text(list, R.id.tv_baby_name));
		assertEquals("小米粒", ((Spinner) list.findViewById(R.id.baby_spinner)).getSelectedItem().toString());
	}

	@Test
	public void refusesAnEmptyOrTakenRelation() throws Exception {
		AppTestSupport.login("13900000022", "secret1");
		int id = AppTestSupport.addBaby("小豆", "妈妈");
		// Giving key 1 the relation 爸爸 makes that relation taken, so the second save below must be
		// refused.
		State.get().babies.get(id).relations.put(1, "爸爸");
		Activity_BabyOrDevices list = open("小豆");
		list.findViewById(R.id.layout_baby_detail).performClick();
		BabyUserSetting setting = Robolectric.buildActivity(BabyUserSetting.class,
				AppTestSupport.asked(list, BabyUserSetting.class.getName(), 5000).intent).setup().get();
		TextView relation = (TextView) setting.findViewById(R.id.create_baby_relation);
		// An empty relation is refused first with T_create_baby_r. The taken one is refused next
		// with its own toast.
		relation.setText("");
		setting.findViewById(R.id.btn_save).performClick();
		AppTestSupport.toast(setting.getString(R.string.T_create_baby_r));
		relation.setText("爸爸");
		setting.findViewById(R.id.btn_save).performClick();
		AppTestSupport.toast("与宝宝关系设置失败，已存在对应关系！");
		// After both refusals the baby's stored relation is still 妈妈.
		assertEquals("妈妈", State.get().babies.get(id).relations.values().iterator().next());
	}

	@Test
	public void showsTheCameraOpensWifiResetAndUnbinds() throws Exception {
		int uid = AppTestSupport.login("13900000023", "secret1");
		int id = AppTestSupport.addBaby("小朵", "爸爸");
		// gateway binds a device to the baby, which gives the screen a camera id in kbq_id and
		// turns Device_Del into the del label.
		AppTestSupport.gateway(uid, id);
		final Activity_BabyOrDevices a = open("小朵");
		waitFor("the camera and the unbind button", new Condition() {
			public boolean holds() {
				return text(a, R.id.kbq_id).length() > 0 && text(a, R.id.Device_Del).equals(a.getString(R.string.del));
			}
		});
		a.findViewById(R.id.reset_wifi).performClick();
		// reset_wifi starts Activity_Binding_B_s for the same baby, passing its id in the babyid
		// extra.
		Intent wifi = AppTestSupport.started(a, Activity_Binding_B_s.class);
		assertEquals(id, wifi.getIntExtra("babyid", 0));
		// Unbinding turns the button back to binding_equipment, and leaves no gateway in the
		// backend whose entityId is the baby.
		a.findViewById(R.id.Device_Del).performClick();
		AppTestSupport.toast("解绑成功。");
		assertEquals(a.getString(R.string.binding_equipment), text(a, R.id.Device_Del));
		for (State.Gateway g : State.get().gateways) assertTrue(g.entityId != id);
	}
}
