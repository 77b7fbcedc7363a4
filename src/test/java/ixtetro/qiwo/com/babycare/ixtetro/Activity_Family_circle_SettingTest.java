/*
 * Checks the settings hub header and three screens it starts, each built directly with the extras
 * it reads. The hub test sets the user's nickname and image in the backend and waits for the
 * header. The baby list and contacts list tests pick a row, then read the result code and intent
 * the screen sets. The SMS note test presses its confirm button with no usable SIM.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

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
import ixtetro.qiwo.com.babycare.AppTestSupport.Condition;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.Address;
import ixtetro.qiwo.com.babycare.models.Family;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.State;

/** J8: the settings hub's header; the screens the host starts with their extras: baby list, contacts list, send-SMS note. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Family_circle_SettingTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theHubShowsTheNameAndAvatarTheServerHolds() throws Exception {
		int uid = AppTestSupport.login("13900000062", "secret1");
		// nickname and image are set on the backend user before the hub opens. The header then
		// shows that name, DeviceMessage stores that image URL, and both attention and fans counts
		// show 0.
		State.get().users.get(uid).nickname = "Momo";
		State.get().users.get(uid).image = "http://oss.aliyuncs.com/samplebucket/me.png";
		final Activity hub = Robolectric.buildActivity(Activity_Family_circle_Setting.class).setup().get();
		waitFor("the name", new Condition() {
			public boolean holds() {
				return text(hub, R.id.tv_username).equals("Momo");
			}
		});
		assertEquals("http://oss.aliyuncs.com/samplebucket/me.png", DeviceMessage.getInstance().getUserImage(hub));
		assertEquals("关注 0 粉丝 0", text(hub, R.id.tv_attention_num) + " " + text(hub, R.id.tv_fans_num));
	}

	/**
	 * Clicks the row at position with a view built by the adapter, so the list need not be laid
	 * out.
	 */
	static void pick(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theBabyListAnswersTheChosenBaby() {
		// Builds two Family entries with ids 1 and 2, passed as the serializable baby_list extra.
		ArrayList<Family> babies = new ArrayList<Family>();
		for (String name : new String[] {"小米", "小豆"}) {
			Family f = new Family();
			f.setId(String.valueOf(babies.size() + 1));
			f.setName(name);
			babies.add(f);
		}
		Activity a = Robolectric.buildActivity(Activity_Family_circle_BabyList.class,
				new Intent().putExtra("baby_list", babies)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.baby_list);
		assertEquals("小豆", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.baby_name)).getText());
		// Picking row 1 sets result code 14126 and returns that entry's id, 2, as the entity_id
		// string.
		pick(a, R.id.baby_list, 1);
		assertEquals(14126, shadowOf(a).getResultCode());
		assertEquals("2", shadowOf(a).getResultIntent().getStringExtra("entity_id"));
	}

	@Test
	public void theContactsListInvitesATappedContactButNotTheUser() throws Exception {
		AppTestSupport.login("13900000071", "secret1");
		int id = AppTestSupport.addBaby("小朵", "妈妈");
		// Both the user's own number and another number are added as contacts. The list must drop
		// every entry holding the user's number and keep the other with its spaces removed.
		AppTestSupport.contact("Me", "13900000071");
		AppTestSupport.contact("Grandma", "139 0000 0072");
		final Activity a = Robolectric.buildActivity(Activity_Family_circle_AddressList.class,
				new Intent().putExtra("entity_id", String.valueOf(id))).setup().get();
		ListView list = (ListView) a.findViewById(R.id.addresslist_listview);
		int grandma = -1;
		// One pass checks that no row holds the user's number and finds the index of the row with
		// the other contact's digits.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String phone = ((Address) list.getAdapter().getItem(i)).getPhone();
			assertFalse(phone.contains("13900000071"));
			if (phone.equals("13900000072")) grandma = i;
		}
		pick(a, R.id.addresslist_listview, grandma);
		waitFor("the contacts list to close", new Condition() {
			public boolean holds() {
				return a.isFinishing();
			}
		});
		// Tapping that contact finishes the screen with RESULT_OK and the digits in mobile, and
		// shows invite_successful.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13900000072", shadowOf(a).getResultIntent().getStringExtra("mobile"));
		AppTestSupport.toast(a.getString(R.string.invite_successful));
	}

	@Test
	public void theSendSmsNoteWarnsWithoutASim() throws Exception {
		Activity a = Robolectric.buildActivity(Activity_Family_circle_SendSMS.class,
				new Intent().putExtra("entity_id", 7).putExtra("phone", "13900000073")).setup().get();
		// The right button of the note tries to send. With no usable SIM it shows the warning
		// toast and finishes.
		a.findViewById(R.id.dialog_note_right_btn).performClick();
		AppTestSupport.toast("请确认sim卡是否插入或者sim卡暂时不可用！");
		assertTrue(a.isFinishing());
	}
}
