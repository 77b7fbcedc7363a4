package ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces;

/**
 * Click on an item inside a grouped list row.
 */
public interface ListItemOnClick {
	/**
	 * position picks the row, and itemPosition picks the item within that row's group.
	 */
	void onViewItemClick(int type, int position, int itemPosition);
}
