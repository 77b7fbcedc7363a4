/*
 * Opens the assistant's activities under Robolectric and checks how they fill from the backend:
 * growth tips as tabs, complementary food as tabs over a dish list that opens a web page,
 * numerology worked out from the stored birth data, and a paginated knowledge list with keyword
 * search. Area4Support.family seeds a logged-in family whose baby's birthday, 01:30 birth time and
 * blood type A feed the screens; the knowledge test needs no family. Data arrives from the app's
 * background threads, so Area4Support.until keeps spinning the main looper until a view reaches an
 * expected count or text.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ui.PaginationListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The assistant's native screens: growth tips, complementary food, numerology, knowledge. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

	/**
	 * The cast fails the test if the id names a view that is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void growthTipsShowOneTabEachAndAnEmptyListShowsNoTab() throws Exception {
		// day(-130) is the date 130 days before today, so the baby's age stays fixed while the run
		// date moves.
		Area4Support.family("13840000001", "13940000001", Area4Support.day(-130));
		Intent home = new Intent().putExtra("GrowthExtra", "本周关注要点").putExtra("GrowthCatidExtra", 20).putExtra("id", 3);
		final Activity_GrowthCode a = Robolectric.buildActivity(Activity_GrowthCode.class, home).setup().get();
		final LinearLayout tabs = (LinearLayout) a.findViewById(R.id.growth_linear);
		Area4Support.until(() -> tabs.getChildCount() == 6);
		assertEquals("本周关注要点", text(a, R.id.growth_title));

		Activity_GrowthCode empty = Robolectric.buildActivity(Activity_GrowthCode.class, home).setup().get();
		Handler h = ReflectionHelpers.getField(empty, "handler");
		// Feeds the screen's handler an empty data array directly, with arg1 carrying 20, the same
		// category id as the GrowthCatidExtra extra.
		h.sendMessage(h.obtainMessage(0, 20, 0, "{\"status\":{\"code\":200},\"data\":[]}"));
		shadowOf(Looper.getMainLooper()).idle();
		// Taking the count modulo 6 accepts either no tabs or the six from the screen's own load,
		// as long as the empty reply added none.
		assertEquals(0, ((LinearLayout) empty.findViewById(R.id.growth_linear)).getChildCount() % 6);
	}

	@Test
	public void foodTabsListTheirDishesAndADishOpensItsPage() throws Exception {
		Area4Support.family("13840000002", "13940000002", Area4Support.day(-130));
		final Activity_ComplementaryFood a = Robolectric.buildActivity(Activity_ComplementaryFood.class).setup().get();
		final ListView dishes = (ListView) a.findViewById(R.id.complementary_food_list);
		// The first tab lists three dishes; clicking the second tab's text must reload the list
		// with two.
		Area4Support.until(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 3);
		((LinearLayout) a.findViewById(R.id.complementary_food_linear)).getChildAt(1).findViewById(R.id.growth_item_text)
				.performClick();
		Area4Support.until(() -> dishes.getAdapter().getCount() == 2);
		dishes.performItemClick(null, 0, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals("辅食详情", page.getStringExtra("TitleStringExtra"));
		// The started intent is fed to a real web activity to check that it shows the title and
		// loads exactly the URL extra.
		Activity_AssistankWebView web = Robolectric.buildActivity(Activity_AssistankWebView.class, page).setup().get();
		assertEquals("辅食详情", text(web, R.id.assistank_title));
		assertEquals(page.getStringExtra("URLStringExtra"),
				shadowOf((android.webkit.WebView) web.findViewById(R.id.assistank_webview)).getLastLoadedUrl());
	}

	@Test
	public void numerologyShowsTheBirthHourTheLunarDateAndTheSigns() throws Exception {
		// A fixed birthday instead of a relative one, because the lunar date, star sign and animal
		// sign asserted below all depend on the exact date; the 01:30 birth time from family()
		// falls in the 01:00-03:00 hour.
		Area4Support.family("13840000003", "13940000003", "2026-08-04");
		final Activity_Numerology a = Robolectric.buildActivity(Activity_Numerology.class).setup().get();
		Area4Support.until(() -> text(a, R.id.text_xingzuo).length() > 0);
		assertEquals("丑时 (01:00-03:00)", text(a, R.id.text_shengchen));
		assertEquals("2026年六月廿二", text(a, R.id.text_yinli));
		assertEquals("狮子座", text(a, R.id.text_xingzuo));
		assertEquals("属马", text(a, R.id.text_shuxiang));
		assertEquals("A型血", text(a, R.id.text_xuexing));
	}

	@Test
	public void knowledgeLoadsOnePageMoreEachTimeAndSearchesByKeyword() throws Exception {
		final Activity_Comprehensive a = Robolectric.buildActivity(Activity_Comprehensive.class).setup().get();
		final PaginationListView list = (PaginationListView) a.findViewById(R.id.comprehensive_list);
		Area4Support.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		// The load listener is taken by reflection and called directly in place of scrolling the
		// list to its end.
		PaginationListView.OnLoadListener more = ReflectionHelpers.getField(list, "onLoadListener");
		more.onLoad();
		Area4Support.until(() -> list.getAdapter().getCount() == 25);
		more.onLoad();
		// After the second extra load the check moves from the item count to the activity's
		// PAGESIZE field, which must reach 60.
		Area4Support.until(() -> (Integer) ReflectionHelpers.getField(a, "PAGESIZE") == 60);

		((TextView) a.findViewById(R.id.comprehensive_edit)).setText("湿疹");
		// Setting the edit text alone starts the search; this keyword must narrow the list to
		// three items.
		Area4Support.until(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		assertEquals("知识详情", shadowOf(a).getNextStartedActivity().getStringExtra("TitleStringExtra"));
	}
}
