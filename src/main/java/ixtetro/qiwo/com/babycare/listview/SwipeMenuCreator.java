package ixtetro.qiwo.com.babycare.listview;

/**
 * Fills the swipe menu of a SwipeMenuListView row; it is called once for each row view made.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
