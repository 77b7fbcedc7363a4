/*
 * Checks the family-points screen Activity_Family_Circle_Integration for the baby whose id is
 * stored in DeviceMessage. The first test seeds two members' online seconds in State.onlineSeconds
 * and waits for both member rows. It then checks the total points, each member's share and winner
 * mark, the rule page intent, and the points detail dialog. The second test stores a baby id
 * outside the user's circles and expects the failure toast.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.AppTestSupport.Condition;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.State;

/** J6: the family points of the current baby, each member's share, the rule page and the details. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Family_Circle_IntegrationTest {

	/**
	 * Takes a View rather than an Activity, so it also reads list rows and dialog windows.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePointsWithEachMembersShareTheRuleAndTheDetails() throws Exception {
		// Logging dad in first creates his user. mom logs in last, so she is the current user who
		// adds the baby.
		int dad = AppTestSupport.login("13900000052", "secret2");
		int mom = AppTestSupport.login("13900000051", "secret1");
		int id = AppTestSupport.addBaby("小米", "妈妈");
		AppTestSupport.invite("13900000053", id);
		// dad gets his relation directly in the backend, which makes him the second member.
		State.get().babies.get(id).relations.put(dad, "爸爸");
		// LinkedHashMap keeps mom before dad, with 120 and 600 online seconds respectively.
		Map<Integer, Long> online = new LinkedHashMap<Integer, Long>();
		online.put(mom, 120L);
		online.put(dad, 600L);
		State.get().onlineSeconds.put(id, online);
		DeviceMessage.getInstance().setEntity_Id(RuntimeEnvironment.getApplication(), String.valueOf(id));
		final Activity_Family_Circle_Integration a = Robolectric.buildActivity(Activity_Family_Circle_Integration.class).setup().get();
		final ListView members = (ListView) a.findViewById(R.id.list_family_members);
		waitFor("the members", new Condition() {
			public boolean holds() {
				return members.getAdapter() != null && members.getAdapter().getCount() == 2;
			}
		});
		assertEquals("37", text(a.getWindow().getDecorView(), R.id.text_family_points));
		// With a null convertView each getView call builds a fresh row. Row 0 carries the winner
		// mark and row 1 has it hidden.
		View first = members.getAdapter().getView(0, null, members);
		View second = members.getAdapter().getView(1, null, members);
		assertEquals("妈妈贡献 73%", text(first, R.id.text_familypoint_name) + " " + text(first, R.id.text_familypoint_percent));
		assertEquals("爸爸贡献 27%", text(second, R.id.text_familypoint_name) + " " + text(second, R.id.text_familypoint_percent));
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_familypoint_winer).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.image_familypoint_winer).getVisibility());

		a.findViewById(R.id.text_rule).performClick();
		// The rule link starts WebViewAdd with a send_data map whose url is the score rules page.
		HashMap<?, ?> rule = (HashMap<?, ?>) AppTestSupport.started(a, ixtetro.qiwo.com.babycare.ixtetro.kk.activity.WebViewAdd.class)
				.getSerializableExtra("send_data");
		assertEquals("http://help.example/v1/helper/scorerules/scoreRules.html", rule.get("url"));
		a.findViewById(R.id.button_family_pointdetail).performClick();
		// The detail dialog is the latest one shown; its total and its remainder both show the 37
		// points.
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("+37积分", text(details.getWindow().getDecorView(), R.id.text_dialog_totalpoint));
		assertEquals("剩余37积分", text(details.getWindow().getDecorView(), R.id.text_dialog_remindtotal));
	}

	@Test
	public void reportsABabyThatIsNotInTheUsersCircles() throws Exception {
		AppTestSupport.login("13900000054", "secret1");
		// The stored entity id names no baby of this user's circles, so loading fails with the
		// 获取数据失败! toast.
		DeviceMessage.getInstance().setEntity_Id(RuntimeEnvironment.getApplication(), "123509");
		Robolectric.buildActivity(Activity_Family_Circle_Integration.class).setup();
		AppTestSupport.toast("获取数据失败!");
	}
}
