/*
 * Drives the knowledge screens against the local backend stub. Each test starts the stub (a second
 * start call returns at once), builds an activity with Robolectric, and uses until to wait for the
 * activity's listData to reach an expected size. The tests cover three things: paging through the
 * latest articles, switching to categories and opening one tag's articles, and keyword search with
 * its history and the empty-keyword toast.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import static ixtetro.qiwo.com.babycare.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.cyrorel.custom.library.weight.XListView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.R;

/** The knowledge feed: latest articles page by page, categories and their tags, keyword search. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	/**
	 * Builds a condition for until that holds once the list has exactly n entries. Because it
	 * tests equality, a list that overshoots (for example 13 after paging) never satisfies it.
	 */
	private static Callable<Boolean> size(final java.util.List<?> list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.size() == n;
			}
		};
	}

	@Test
	public void latestArticlesComePageByPageWithoutRepeats() throws Exception {
		stub.backend.Backend.start();
		Comprehensive c = Robolectric.buildActivity(Comprehensive.class).setup().get();
		until(size(c.listData, 10));
		// The load-more listener is read by reflection from the mListViewListener field, and its
		// onLoadMore is called directly, as a pull-up would call it. The second page takes the
		// list from 10 to 12 entries.
		ReflectionHelpers.<XListView.IXListViewListener>getField(c.listView, "mListViewListener").onLoadMore();
		until(size(c.listData, 12));
		// Twelve distinct ids mean the second page appended two new articles and repeated none
		// from the first page.
		HashSet<Object> ids = new HashSet<>();
		for (HashMap<String, Object> a : c.listData) {
			ids.add(a.get("id"));
		}
		assertEquals(12, ids.size());
	}

	@Test
	public void aCategorysTagListsItsArticles() throws Exception {
		stub.backend.Backend.start();
		Comprehensive c = Robolectric.buildActivity(Comprehensive.class).setup().get();
		until(size(c.listData, 10));
		((RadioButton) c.findViewById(R.id.rb_fenlei)).setChecked(true);
		// Checking the category button replaces the 10 latest articles with 2 categories.
		until(size(c.listData, 2));
		// The tag screen is opened directly with the send_data map it reads: title, type_id and
		// item_id.
		Intent tag = new Intent().putExtra("send_data", new HashMap<>(java.util.Map.of("title", "疾病", "type_id", "2", "item_id", "203")));
		ComprehensiveNewsDetail d = Robolectric.buildActivity(ComprehensiveNewsDetail.class, tag).setup().get();
		until(size(d.listData, 4));
		assertEquals("新生儿黄疸怎么办", d.listData.get(0).get("title"));
	}

	@Test
	public void keywordSearchIsRememberedAndAnEmptyOneIsRefused() throws Exception {
		stub.backend.Backend.start();
		ComprehensiveSearch s = Robolectric.buildActivity(ComprehensiveSearch.class).setup().get();
		until(size(s.listData, 5));
		// With the field still empty, the click must only raise the search_body_null toast.
		s.tv_search.performClick();
		assertEquals(s.getString(R.string.search_body_null), ShadowToast.getTextOfLatestToast());
		s.et_content.setText("辅食");
		s.tv_search.performClick();
		assertTrue(DeviceMessage.getInstance().getHistoryData(s).contains("辅食"));
		// The search with a keyword started the result screen. Its intent is replayed to build
		// ComprehensiveSearchDetail, which must list 3 articles.
		Intent next = shadowOf(s).getNextStartedActivity();
		ComprehensiveSearchDetail d = Robolectric.buildActivity(ComprehensiveSearchDetail.class, next).setup().get();
		until(size(d.listData, 3));
	}
}
