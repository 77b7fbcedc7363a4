/*
 * Drives the guide screens through Robolectric against the backend that the Area4Support helpers
 * prepare. Each step waits on adapter or list counts because the loads finish after the triggering
 * call returns. One test checks that the week tips leave out an article that a catalog tab's
 * second page then delivers. Another follows an article's tag to that tag's article list. The last
 * covers a keyword search, its refusal when empty, and how a fresh search screen lists the word
 * under past and hot keywords.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.listview.PullDownRefreshView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The guide: week tips, a catalog tab page by page, an article, tag and keyword search. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void weekTipsFitTheBabysAgeAndACatalogTabLoadsPageByPage() throws Exception {
		Area4Support.family("13850000001", "13950000001", Area4Support.day(-100));
		final Activity_Guide a = Robolectric.buildActivity(Activity_Guide.class).setup().get();
		// The week tips arrive after setup, so the checks wait for at least one row.
		Area4Support.until(() -> a.adapter.getCount() > 0);
		for (HashMap<String, String> tip : a.adapter.getTestItems()) {
			// Passing the title as the message makes a failure name the tip that should not be
			// there; the same title is expected later on the catalog tab's second page.
			assertTrue(tip.get("title"), !tip.get("title").equals("一岁后怎么喝奶"));
		}
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.radioGroup1);
		((android.widget.RadioButton) tabs.getChildAt(2)).setChecked(true);
		Area4Support.until(() -> a.adapter.getCount() == 10);
		// The load-more listener is read from the pull-down view's private field and called
		// directly, in place of a scroll gesture.
		PullDownRefreshView.onLoadMoreListener more = ReflectionHelpers.getField(a.findViewById(R.id.pulldown_refreshview),
				"mLoadMoreListener");
		more.onLoadMore();
		// Page one held 10 rows and the second page adds 2, so the article at index 11 is the last
		// row.
		Area4Support.until(() -> a.adapter.getCount() == 12);
		assertEquals("一岁后怎么喝奶", a.adapter.getTestItems().get(11).get("title"));
	}

	@Test
	public void anArticleShowsItsTagsAndATagListsItsArticles() throws Exception {
		HashMap<String, String> map = new HashMap<>();
		map.put("id", "101");
		// Only an id goes in the map; the screen loads the title and tags itself, hence the wait
		// on the title text.
		final Activity_Guide_Content a = Robolectric.buildActivity(Activity_Guide_Content.class,
				new Intent().putExtra("map", map)).setup().get();
		Area4Support.until(() -> ((TextView) a.findViewById(R.id.textView_title)).getText().length() > 0);
		assertEquals("母乳喂养的正确姿势", ((TextView) a.findViewById(R.id.textView_title)).getText().toString());
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.linearLayout_tag);
		// The tag checked is the first button in the second child row of the tag container.
		Button tag = (Button) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
		assertEquals("母乳", tag.getText().toString());
		tag.performClick();
		// The intent that the tag click started is replayed into the tag result screen, which is
		// expected to list 4 articles.
		Activity_Guide_Search_Tag_End found = Robolectric.buildActivity(Activity_Guide_Search_Tag_End.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) found.findViewById(R.id.guide_tag_list);
		Area4Support.until(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void aKeywordSearchIsRememberedAsHotAndPastAndAnEmptyOneIsRefused() throws Exception {
		Area4Support.family("13850000002", "13950000002", Area4Support.day(-100));
		final Activity_Guide_Search a = Robolectric.buildActivity(Activity_Guide_Search.class).setup().get();
		// With the field empty, the search is refused with a toast and nothing is listed.
		a.findViewById(R.id.guide_search_btn).performClick();
		assertEquals(a.getString(R.string.search_body_null), ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.guide_search_edit)).setText("断奶");
		a.findViewById(R.id.guide_search_btn).performClick();
		final ListView list = (ListView) a.findViewById(R.id.guide_search_list);
		Area4Support.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals(Activity_Guide_Content.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A second search screen, built after the search above, shows it: one past keyword and six
		// hot ones, with the searched word first in each.
		final Activity_Guide_Search again = Robolectric.buildActivity(Activity_Guide_Search.class).setup().get();
		final LinearLayout past = (LinearLayout) again.findViewById(R.id.guide_search_history);
		final LinearLayout hot = (LinearLayout) again.findViewById(R.id.guide_search_hot);
		Area4Support.until(() -> past.getChildCount() == 1 && hot.getChildCount() == 6);
		assertEquals("断奶", ((TextView) past.getChildAt(0)).getText().toString());
		assertEquals("断奶", ((TextView) hot.getChildAt(0)).getText().toString());
		// Runs the tasks still posted to the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
