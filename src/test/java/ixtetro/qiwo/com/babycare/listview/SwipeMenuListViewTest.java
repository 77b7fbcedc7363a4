/*
 * Builds a three-row SwipeMenuListView in a bare activity and gives every row one 180-pixel delete
 * button. It swipes the middle row left with synthetic touch events, then clicks the button. The
 * menu's state is read from the left edge of the button's parent: equal to the row width while
 * closed, and the row width minus 180 while open. The listeners write into small arrays, so the
 * assertions can check four things: the swipe start and end positions, the clicked position and
 * index, and the adapter item.
 */
package ixtetro.qiwo.com.babycare.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Deleting a reminder rests on this: swiping a row left reveals the creator's button, and tapping
 * it hands that row's position (whose item getAdapter().getItem gives) and the button's index to
 * the listener; the row then closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SwipeMenuListViewTest {

	@Test
	public void swipedRowHandsItsItemToTheMenuListener() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SwipeMenuListView list = new SwipeMenuListView(activity);
		final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 3; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("title", "reminder " + i);
			items.add(item);
		}
		list.setAdapter(new SimpleAdapter(activity, items, android.R.layout.simple_list_item_1,
				new String[] { "title" }, new int[] { android.R.id.text1 }));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
				deleteItem.setColor(Color.RED);
				deleteItem.setWidth(180);
				deleteItem.setTitle("delete");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		});
		// The arrays let the anonymous listeners hand results back to the test method, and -1
		// marks a callback that never ran.
		final int[] swiped = { -1, -1 };
		list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				swiped[0] = position;
			}

			@Override
			public void onSwipeEnd(int position) {
				swiped[1] = position;
			}
		});
		final int[] clicked = { -1, -1 };
		final Object[] clickedItem = { null };
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
				// SimpleAdapter.getItem returns the backing map itself, so the assertSame below
				// compares identity with items.get(1).
				clickedItem[0] = list.getAdapter().getItem(position);
				return false;
			}
		});
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Idling the main looper runs the pending layout, so the rows exist and getChildAt and the
		// widths below hold real values.
		shadowOf(Looper.getMainLooper()).idle();

		// The list is not scrolled, so child 1 is the row at adapter position 1.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		TextView button = findText(row, "delete");
		assertNotNull(button);
		View menuView = (View) button.getParent();
		assertEquals("closed: the menu is beyond the right edge", row.getWidth(), menuView.getLeft());

		int width = list.getWidth();
		// Events aimed at the row's vertical middle map to position 1.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The swipe runs from 20 px inside the right edge to 250 px inside, in 10 ms steps. That
		// is 230 px of leftward travel, more than the 180 px menu, after which the whole menu must
		// show.
		touch(list, t, MotionEvent.ACTION_DOWN, width - 20, y);
		touch(list, t + 10, MotionEvent.ACTION_MOVE, width - 60, y);
		touch(list, t + 20, MotionEvent.ACTION_MOVE, width - 250, y);
		touch(list, t + 30, MotionEvent.ACTION_UP, width - 250, y);
		assertEquals(1, swiped[0]);
		assertEquals(1, swiped[1]);
		assertEquals("open: the whole menu shows", row.getWidth() - 180, menuView.getLeft());

		button.performClick();
		assertEquals(1, clicked[0]);
		assertEquals(0, clicked[1]);
		assertSame(items.get(1), clickedItem[0]);
		assertEquals("closed again after the click", row.getWidth(), menuView.getLeft());
	}

	/**
	 * The event gets the same value as down time and event time, with meta state 0, and is
	 * recycled back to the pool once dispatched.
	 */
	private static void touch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * A depth-first search that returns the first TextView whose text equals text, or null when
	 * there is none. contentEquals compares against the CharSequence that getText returns, which
	 * may be a Spanned rather than a String.
	 */
	private static TextView findText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
				return (TextView) child;
			}
			if (child instanceof ViewGroup) {
				TextView found = findText((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
