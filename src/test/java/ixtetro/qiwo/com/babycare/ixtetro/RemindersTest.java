/*
 * Robolectric tests for the event reminder screens, run against the backend that Area4Support
 * reaches. Each test builds a family with Area4Support.family (this account, a second member whose
 * fields start with mom, and a baby), adds reminders through the API or momAdds, and then opens
 * screens. Loading happens in the background, so openList and the tests wait with
 * Area4Support.until before reading views. Results are checked on the server as well, through
 * events or the message list. The helpers tap list rows, pick items in AlertDialog lists, and
 * fetch dialogs that DialogFragments hold under a tag.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Event_Remind_Delete_Data;
import ixtetro.qiwo.com.babycare.listview.SwipeMenuListView;
import ixtetro.qiwo.com.babycare.ui.ReminderDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Reminders: the list, adding, editing my own, another member's read-only, deleting, the host-started screens. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * Waits until the upper list has upcoming rows and the lower list has past rows, the member
	 * names (listName) are loaded and linearLayout has children; taps and row reads fail before
	 * all of these are ready.
	 */
	private static Activity_Event_Remind__List openList(int upcoming, int past) throws Exception {
		final Activity_Event_Remind__List list = Robolectric.buildActivity(Activity_Event_Remind__List.class).setup().get();
		final ListView now = (ListView) list.findViewById(R.id.listView), old = (ListView) list.findViewById(R.id.listView2);
		Area4Support.until(() -> now.getAdapter().getCount() == upcoming && old.getAdapter().getCount() == past
				&& list.listName != null && ((LinearLayout) list.findViewById(R.id.linearLayout)).getChildCount() > 0);
		return list;
	}

	/** The reminder of the list's upper part at position, tapped. */
	private static Intent tap(Activity_Event_Remind__List list, int position) {
		ListView now = (ListView) list.findViewById(R.id.listView);
		// Builds a real row from the adapter so the click listener receives a view, and passes
		// position as the id as well.
		now.performItemClick(now.getAdapter().getView(position, null, now), position, position);
		// Returns the next intent the list started, or null if the tap started nothing.
		return shadowOf(list).getNextStartedActivity();
	}

	private static String myToken() {
		return ixtetro.qiwo.com.babycare.common.DeviceMessage.getInstance().getToken(RuntimeEnvironment.getApplication());
	}

	private static JSONArray events(Area4Support f) throws Exception {
		// Reads the baby's events with the mom's token, which checks what the server stored and
		// not only what the screen shows.
		return Area4Support.call("/entity/v1/event/list", "token", f.momToken, "uid", f.momUid, "entity_id", f.babyId)
				.getJSONArray("event_list");
	}

	/** Chooses item of the latest list dialog and presses its OK. */
	private static void choose(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the item and then OK; idling the main looper runs the posted work so the choice
		// is applied before the next step.
		d.getListView().performItemClick(null, item, item);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Dialog fragmentDialog(FragmentActivity a, String tag) {
		// A DialogFragment is attached through work posted on the main looper, so the looper is
		// idled first; without that, findFragmentByTag can return null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void listShowsUpcomingAndPastRemindersWithTheNearestVaccine() throws Exception {
		Area4Support f = Area4Support.family("13810000001", "13910000001", Area4Support.day(-130));
		// One reminder ahead and one behind, which gives the 1 upcoming and 1 past row openList
		// waits for.
		f.momAdds("买奶粉", 3);
		f.momAdds("剪指甲", -2);
		Activity_Event_Remind__List list = openList(1, 1);
		View row = ((ListView) list.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
		assertEquals("买奶粉", ((TextView) row.findViewById(R.id.data)).getText().toString());
		// Rows from the other member begin with that member's label.
		assertTrue(((TextView) row.findViewById(R.id.textView_name)).getText().toString().startsWith("妈妈提醒"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.textView_old).getVisibility());
		// The header data view shows the nearest vaccine for this baby.
		assertEquals("百白破疫苗 第3剂", ((TextView) list.findViewById(R.id.data)).getText().toString());
	}

	@Test
	public void addingSendsRecipientsDateContentAndNoticeAndNeedsAContent() throws Exception {
		Area4Support f = Area4Support.family("13810000002", "13910000002", Area4Support.day(-130));
		Activity_Event_Remind__List list = openList(0, 0);
		list.findViewById(R.id.done).performClick();
		Activity_Event_Remind__Add add = Robolectric.buildActivity(Activity_Event_Remind__Add.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.btn_reminder).performClick();
		// The recipients and time pickers are both registered under the Activity_Event_Remind__Add
		// tag.
		Dialog who = fragmentDialog(add, "Activity_Event_Remind__Add");
		ListView members = (ListView) who.findViewById(R.id.listView1);
		// Items 0 and 1 are picked, which is saved as prompt_phones "own phone,mom's phone".
		members.performItemClick(null, 0, 0);
		members.performItemClick(null, 1, 1);
		who.findViewById(R.id.but_ok).performClick();
		add.findViewById(R.id.btn_time).performClick();
		Dialog when = fragmentDialog(add, "Activity_Event_Remind__Add");
		// Sets the picker to day(4) at 18:30, the date checked after the save.
		Area4Support.pick(when, 4, 18, 30);
		((AlertDialog) when).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		add.findViewById(R.id.btn_remind_time).performClick();
		fragmentDialog(add, "Activity_Event_Remind__Add");
		// Advance item 1 is saved as prompt_date "2"; in the edit test item 3 becomes "4", so the
		// stored value is the index plus one.
		choose(1);

		// Saving with no content only shows the input_content toast and keeps the screen open.
		add.findViewById(R.id.done).performClick();
		assertEquals(add.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.auto_edit)).setText("带宝宝去公园");
		add.findViewById(R.id.done).performClick();
		// Finishing is the sign that the save went through.
		Area4Support.until(() -> add.isFinishing());

		JSONObject e = events(f).getJSONObject(0);
		assertEquals("带宝宝去公园", e.getString("title"));
		assertEquals("2", e.getString("prompt_date"));
		assertEquals(f.phone + "," + f.momPhone, e.getString("prompt_phones"));
		// The server stores date in Unix seconds, so it is multiplied by 1000 for Date before
		// formatting.
		assertEquals(Area4Support.day(4) + " 18:30", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new java.util.Date(e.getLong("date") * 1000)));
		// The mom, as a recipient, gets a type-4 message titled with the reminder.
		JSONObject momsMessages = Area4Support.call("/message/v1/get_account_message_list", "token", f.momToken,
				"uid", f.momUid, "type", 4, "page_now", 1, "page_size", 10);
		assertEquals("提醒：带宝宝去公园", momsMessages.getJSONArray("messages").getJSONObject(0).getString("title"));
	}

	@Test
	public void editingMyOwnReminderSavesTheNewNoticeAndRecipients() throws Exception {
		Area4Support f = Area4Support.family("13810000003", "13910000003", Area4Support.day(-130));
		// Created with this account's token, so the reminder is editable here; it starts with both
		// recipients and prompt_date "1".
		Area4Support.call("/entity/v1/event/add", "token", myToken(), "uid", f.uid, "entity_id", f.babyId,
				"date", Area4Support.day(5) + " 08:00", "title", "打疫苗", "prompt_date", "1",
				"prompt_phones", f.phone + "," + f.momPhone);
		Activity_Event_Remind__List list = openList(1, 0);
		Activity_Event_Remind__Update edit = Robolectric.buildActivity(Activity_Event_Remind__Update.class, tap(list, 0))
				.setup().get();
		edit.findViewById(R.id.btn_remind_time).performClick();
		// In the edit screen the time picker keeps the Add tag while the recipients picker uses
		// the Update tag.
		fragmentDialog(edit, "Activity_Event_Remind__Add");
		choose(3);
		edit.findViewById(R.id.btn_reminder).performClick();
		Dialog who = fragmentDialog(edit, "Activity_Event_Remind__Update");
		((ListView) who.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		who.findViewById(R.id.but_ok).performClick();
		edit.findViewById(R.id.done).performClick();
		Area4Support.until(() -> edit.isFinishing());

		JSONObject e = events(f).getJSONObject(0);
		assertEquals("4", e.getString("prompt_date"));
		assertEquals(f.phone, e.getString("prompt_phones"));
	}

	@Test
	public void anotherMembersReminderIsReadOnlyAndOnlyMyOwnCanBeDeleted() throws Exception {
		Area4Support f = Area4Support.family("13810000004", "13910000004", Area4Support.day(-130));
		// The mom's reminder id, used below for a direct delete attempt.
		final int moms = f.momAdds("买奶粉", 3);
		Area4Support.call("/entity/v1/event/add", "token", myToken(), "uid", f.uid, "entity_id", f.babyId,
				"date", Area4Support.day(6) + " 08:00", "title", "打疫苗", "prompt_date", "1", "prompt_phones", f.phone);
		// Two upcoming rows; row 0 is the mom's, as the title on the read-only screen confirms.
		Activity_Event_Remind__List list = openList(2, 0);

		Intent view = tap(list, 0);
		// Another member's reminder opens the read-only Activity_Event_Remind_De.
		assertEquals(Activity_Event_Remind_De.class.getName(), view.getComponent().getClassName());
		// a list without the reminder's phones: the raw phones are shown
		view.putExtra("list", new ArrayList<HashMap<String, String>>());
		Activity_Event_Remind_De de = Robolectric.buildActivity(Activity_Event_Remind_De.class, view).setup().get();
		assertTrue(de.findViewById(R.id.done).getVisibility() != View.VISIBLE);
		// With an empty member list there are no names to match, so the stored phones are shown
		// joined by a comma.
		assertEquals(f.momPhone + "," + f.phone, ((TextView) de.findViewById(R.id.textView_name)).getText().toString());
		assertEquals("买奶粉", ((TextView) de.findViewById(R.id.auto_edit)).getText().toString());

		SwipeMenuListView now = (SwipeMenuListView) list.findViewById(R.id.listView);
		// The swipe menu's click listener is private, so it is read by reflection and called as if
		// the delete item of a row were tapped, with position, menu and menu index.
		SwipeMenuListView.OnMenuItemClickListener delete = ReflectionHelpers.getField(now, "mOnMenuItemClickListener");
		delete.onMenuItemClick(0, null, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Deleting the mom's row is refused on the screen with a toast.
		assertEquals("你没有权限删除!", ShadowToast.getTextOfLatestToast());
		// Calling Event_Remind_Delete_Data directly on the mom's id must answer with what 4; the
		// final count of one event shows the server kept it.
		assertEquals(4, Area4Support.run(h -> new Event_Remind_Delete_Data(RuntimeEnvironment.getApplication(), h,
				String.valueOf(moms))).what);
		// Row 1 is this account's own reminder, which can be deleted.
		delete.onMenuItemClick(1, null, 0);
		Area4Support.until(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		// After one delete both the list and the server hold one reminder, the mom's.
		assertEquals(1, now.getAdapter().getCount());
		assertEquals(1, events(f).length());
	}

	@Test
	public void theDetailScreensStartedByTheHostShowAReminder() throws Exception {
		Area4Support f = Area4Support.family("13810000005", "13910000005", Area4Support.day(-130));
		int id = f.momAdds("称体重", 2);
		// Started the way the host starts it, with only message_id; the screen loads the rest.
		final Activity_Event_Remind_Detail detail = Robolectric.buildActivity(Activity_Event_Remind_Detail.class,
				new Intent().putExtra("message_id", String.valueOf(id))).setup().get();
		Area4Support.until(() -> ((TextView) detail.findViewById(R.id.auto_edit)).getText().length() > 0);
		assertEquals("称体重", ((TextView) detail.findViewById(R.id.auto_edit)).getText().toString());
		assertEquals(Area4Support.day(2), ((TextView) detail.findViewById(R.id.textView_date)).getText().toString());
		// The loaded reminder is kept in map with its id.
		assertEquals(String.valueOf(id), detail.map.get("id"));
		// On my own reminder the loaded advance time and recipients count as picked, so done saves at once.
		int mine = Area4Support.call("/entity/v1/event/add", "token", myToken(), "uid", f.uid, "entity_id", f.babyId,
				"date", Area4Support.day(3) + " 08:00", "title", "洗澡", "prompt_date", "2", "prompt_phones", f.phone).getInt("event_id");
		final Activity_Event_Remind_Detail own = Robolectric.buildActivity(Activity_Event_Remind_Detail.class,
				new Intent().putExtra("message_id", String.valueOf(mine))).setup().get();
		Area4Support.until(() -> ((TextView) own.findViewById(R.id.auto_edit)).getText().length() > 0);
		// The recipients row opens the picker over the family members.
		Area4Support.until(() -> {
			own.findViewById(R.id.btn_reminder).performClick();
			Intent picker = shadowOf(own).getNextStartedActivity();
			return picker != null && picker.getComponent().getClassName().equals(ReminderDialog.class.getName())
					&& !((ArrayList<?>) picker.getSerializableExtra("list")).isEmpty();
		});
		// Nothing was picked, yet done saves at once because the loaded values count as chosen.
		own.findViewById(R.id.done).performClick();
		Area4Support.until(own::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		HashMap<String, String> map = new HashMap<>();
		map.put("uid", String.valueOf(f.momUid));
		map.put("title", "称体重");
		map.put("date", "2027-01-05 09:30");
		map.put("prompt_date", "4");
		map.put("prompt_phones", f.momPhone);
		// Activity_Event_Remind_details receives the full map and loads nothing; prompt_date "4"
		// is shown as remind_time4.
		Activity_Event_Remind_details details = Robolectric.buildActivity(Activity_Event_Remind_details.class,
				new Intent().putExtra("map", map)).setup().get();
		assertEquals(details.getString(R.string.remind_time4), ((TextView) details.findViewById(R.id.textView_tiqian)).getText().toString());
		// The uid in the map is the mom's, so done stays hidden on this screen.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.done).getVisibility());
	}
}
