/*
 * Drives the family circle list Activity_Family_circle, where each row is a member or an
 * invitation of the user's baby. open builds a fresh screen and waits for an exact row count. tap
 * clicks a view inside a newly built row, so the row's own listener handles it. Invitations go
 * through the contact picker and an SMS intent, both answered with receiveResult. Leaving and
 * removing go through Family_Exit_Dialog, whose OK button carries out the change.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.AppTestSupport.Condition;
import ixtetro.qiwo.com.babycare.ui.Family_Exit_Dialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.backend.State;

/** J5: the family circles with their online ranking; invite by SMS, remove a member, leave. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Family_circleTest {

	/**
	 * Each call builds a new screen, so callers reopen with open after a change to see the
	 * reloaded list.
	 */
	static ListView open(final int rows) throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(Activity_Family_circle.class).setup().get()
				.findViewById(R.id.family_circle_listview);
		waitFor("the circle rows", new Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		return list;
	}

	/** Taps a view of a row of the list, as the row's own listener takes it. */
	static void tap(ListView list, int row, int id) {
		// getView with a null convertView builds a new row, so the click reaches the adapter's
		// listener without the row being on screen.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
	}

	static Activity_Family_circle circle(ListView list) {
		// The list's context is the activity that inflated it.
		return (Activity_Family_circle) list.getContext();
	}

	/**
	 * Always taps the invite button of row 0. It then answers ACTION_PICK with a contact row made
	 * by AppTestSupport.contact.
	 */
	static IntentForResult pickContact(ListView list, String name, String phone) {
		tap(list, 0, R.id.family_circle_item_title_invite);
		Activity a = circle(list);
		IntentForResult pick = AppTestSupport.asked(a, Intent.ACTION_PICK, 5000);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(AppTestSupport.contact(name, phone)));
		return pick;
	}

	@Test
	public void invitesAContactBySmsAndListsTheInvitation() throws Exception {
		AppTestSupport.login("13900000041", "secret1");
		AppTestSupport.addBaby("小米", "妈妈");
		final ListView list = open(1);
		pickContact(list, "Dad", "139 0000-0042");
		IntentForResult sms = AppTestSupport.asked(circle(list), Intent.ACTION_SENDTO, 5000);
		// The smsto number drops the picked number's spaces but keeps its dash. Reopening the list
		// shows the invitation with digits only.
		assertEquals("smsto:1390000-0042", sms.intent.getDataString());
		AppTestSupport.sentSms("1390000-0042", sms.intent.getStringExtra("sms_body"));
		// After RESULT_OK from the SMS screen, invite_successful is shown, and the reopened list
		// has 2 rows.
		shadowOf(circle(list)).receiveResult(sms.intent, Activity.RESULT_OK, null);
		AppTestSupport.toast(list.getContext().getString(R.string.invite_successful));
		ListView again = open(2);
		assertEquals("13900000042", ((TextView) again.getAdapter().getView(1, null, again).findViewById(R.id.family_circle_phone)).getText());
	}

	@Test
	public void refusesInvitingMyself() throws Exception {
		AppTestSupport.login("13900000043", "secret1");
		AppTestSupport.addBaby("小豆", "妈妈");
		ListView list = open(1);
		// A number with a country code and spaces still matches the user's own digits, so the
		// self-invitation toast shows. asked, given 1000, returns null because no SMS is asked
		// for.
		pickContact(list, "Me", "+86 139 0000 0043");
		AppTestSupport.toast("不能邀请自己!");
		assertEquals(null, AppTestSupport.asked(circle(list), Intent.ACTION_SENDTO, 1000));
	}

	@Test
	public void aMemberLeavesAndTheAdminRemovesAnInvitation() throws Exception {
		AppTestSupport.login("13900000044", "secret1");
		int id = AppTestSupport.addBaby("小朵", "妈妈");
		AppTestSupport.invite("13900000045", id);
		int member = AppTestSupport.login("13900000045", "secret2");
		// A main screen is opened first, so the test can watch its baby title clear after the
		// member leaves.
		final TextView title = (TextView) Robolectric.buildActivity(Activity_Main.class).setup().get()
				.findViewById(R.id.baby_name);
		waitFor("the main screen's baby", new Condition() {
			public boolean holds() {
				return "小朵".equals(title.getText().toString());
			}
		});
		ListView list = open(2);
		tap(list, 0, R.id.family_circle_item_title_exit);
		Intent exit = AppTestSupport.started(circle(list), Family_Exit_Dialog.class);
		Robolectric.buildActivity(Family_Exit_Dialog.class, exit).setup().get().findViewById(R.id.but_ok).performClick();
		AppTestSupport.toast(list.getContext().getString(R.string.exitSuccess));
		assertFalse(State.get().babies.get(id).relations.containsKey(member));
		// the main screen has no baby left, as for a user who logs in without one
		assertEquals("宝宝", title.getText().toString());
		// bb_id is read through the class, and leaving sets it to 0.
		assertEquals(0, Activity_Main.bb_id);

		// The admin logs back in and invites another number. The list again has two rows, and row
		// 1's delete button carries that invitation's phone.
		AppTestSupport.login("13900000044", "secret1");
		AppTestSupport.invite("13900000046", id);
		list = open(2);
		tap(list, 1, R.id.btn_delete);
		Intent remove = AppTestSupport.started(circle(list), Family_Exit_Dialog.class);
		assertEquals("13900000046", remove.getStringExtra("phone"));
		Robolectric.buildActivity(Family_Exit_Dialog.class, remove).setup().get().findViewById(R.id.but_ok).performClick();
		// A final copy lets the anonymous Condition read the reassigned list.
		final ListView shown = list;
		waitFor("the removed invitation", new Condition() {
			public boolean holds() {
				return shown.getAdapter().getCount() == 1;
			}
		});
	}
}
