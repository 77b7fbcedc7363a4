/*
 * Exercises the message list's reminder tab: paging, pull-to-refresh, opening a row, deleting one
 * row and clearing the tab through the top-bar menu. A family from Area4Support is given reminders
 * first, and the list screen is switched to the reminder tab. Each step then waits on listData,
 * since the loads finish after the triggering call. The last test also queries the backend
 * directly to confirm the tab is empty on the server.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrorel.custom.library.weight.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Messages: a type's list by pages, refresh, opening one, deleting one, clearing a tab. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** The message list on the reminder tab, with its first page loaded. */
	private static Activity_Message_List reminderTab(int rows) throws Exception {
		// Clicking the second tab button must give isDataType 4, the same type that the server
		// query in the delete test asks for; rows is the expected size of the first page.
		final Activity_Message_List a = Robolectric.buildActivity(Activity_Message_List.class).setup().get();
		a.findViewById(R.id.rb_message_2).performClick();
		Area4Support.until(() -> a.isDataType == 4 && a.listData.size() == rows);
		return a;
	}

	private static XListView.IXListViewListener lists(Activity_Message_List a) {
		// The XListView keeps its refresh and load-more callbacks in a private field; calling them
		// stands in for pulling the list.
		return ReflectionHelpers.getField(a.findViewById(R.id.mListView), "mListViewListener");
	}

	@Test
	public void aTypeIsListedByPagesARefreshBringsBackPageOneAndARowOpens() throws Exception {
		Area4Support f = Area4Support.family("13830000001", "13930000001", Area4Support.day(-130));
		// Twelve reminders: the first page shows 10 with the newest (k = 12) first, and load-more
		// brings the last 2, ending with k = 1.
		for (int k = 1; k <= 12; k++) {
			f.momAdds("提醒" + k, k);
		}
		final Activity_Message_List a = reminderTab(10);
		assertEquals("提醒：提醒12", a.listData.get(0).get("title"));
		lists(a).onLoadMore();
		Area4Support.until(() -> a.listData.size() == 12);
		assertEquals("提醒：提醒1", a.listData.get(11).get("title"));

		// After one more reminder, refresh puts it on top, giving 13 rows.
		f.momAdds("新提醒", 20);
		lists(a).onRefresh();
		Area4Support.until(() -> a.listData.size() == 13);
		assertEquals("提醒：新提醒", a.listData.get(0).get("title"));

		ListView list = (ListView) a.findViewById(R.id.mListView);
		// Position 1 opens listData's first entry, as the checks on the content screen show.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		Activity_Message_Content content = Robolectric.buildActivity(Activity_Message_Content.class, open).setup().get();
		assertEquals("提醒：新提醒", ((TextView) content.findViewById(R.id.message_content_title)).getText().toString());
		assertEquals(a.listData.get(0).get("content"),
				((TextView) content.findViewById(R.id.message_content_text)).getText().toString());
	}

	@Test
	public void oneIsDeletedATabIsClearedAndAnEmptyTabHasNothingToClear() throws Exception {
		Area4Support f = Area4Support.family("13830000002", "13930000002", Area4Support.day(-130));
		f.momAdds("买奶粉", 1);
		f.momAdds("打疫苗", 2);
		final Activity_Message_List a = reminderTab(2);
		ListView list = (ListView) a.findViewById(R.id.mListView);
		// Builds the row at adapter position 1 and taps its content area, which deletes that
		// message; the reminder added first is the one left.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.layout_content).performClick();
		Area4Support.until(() -> a.listData.size() == 1);
		assertEquals("提醒：买奶粉", a.listData.get(0).get("title"));

		clearTab(a);
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.but_ok).performClick();
		Area4Support.until(() -> a.listData.isEmpty() && a.findViewById(R.id.tv_null_message).getVisibility() == View.VISIBLE);
		// On an empty tab the same menu item shows a toast instead of a dialog.
		clearTab(a);
		assertEquals(a.getString(R.string.no_message_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Area4Support.call("/message/v1/get_account_message_list", "token",
				ixtetro.qiwo.com.babycare.common.DeviceMessage.getInstance().getToken(RuntimeEnvironment.getApplication()),
				"uid", f.uid, "type", 4, "page_now", 1, "page_size", 10).getJSONArray("messages").length());
	}

	/** The top bar's menu, first item ("清空消息"). */
	private static void clearTab(Activity_Message_List a) {
		// The menu is the latest popup window and its first item clears the tab; idling the main
		// looper runs what the click posted.
		a.findViewById(R.id.btn_message).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView()).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
