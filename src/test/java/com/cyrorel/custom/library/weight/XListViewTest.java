package com.cyrorel.custom.library.weight;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The paged screens (KkBady, Fans, Referrer, Message_List ...) rest on this: row 0 is the
 * list's own header, and the load-more footer asks for one more page at a time, not again until
 * stopLoadMore, and not at all once setPullLoadEnable(false) marks the last page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XListViewTest {

	@Test
	public void footerLoadsOnePageAtATimeUntilTheLastPage() {
		Context context = RuntimeEnvironment.getApplication();
		XListView list = new XListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		final int[] loads = { 0 };
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads[0]++;
			}
		});

		ListAdapter adapter = list.getAdapter();
		// 4 rows = the header, the two items and the footer.
		assertEquals(4, adapter.getCount());
		// Row 0 is the header, so the first item is at 1.
		assertEquals("a", adapter.getItem(1));
		// The footer is always the last row.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);

		footer.performClick();
		assertEquals(1, loads[0]);
		footer.performClick();
		assertEquals("no second request while a page is loading", 1, loads[0]);

		// stopLoadMore re-arms the footer for the next page.
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads[0]);

		list.stopLoadMore();
		// Disabling the footer after a finished load marks the last page.
		list.setPullLoadEnable(false);
		footer.performClick();
		assertEquals("nothing more after the last page", 2, loads[0]);

		// Re-enabling makes the footer ask for pages again.
		list.setPullLoadEnable(true);
		footer.performClick();
		assertEquals(3, loads[0]);
	}
}
