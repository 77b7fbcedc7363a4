package ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces;

/**
 * Click inside a feed row: type is the action code, position the row and itemPosition the item
 * inside the row (an image or a tag).
 */
public interface KkOnItemClickListener {
	/**
	 * Used for actions on the row as a whole, with no item inside it.
	 */
	void onViewItemClick(int type, int position);

	/**
	 * Uses the same type codes as the two-argument form, plus the index of the item within the
	 * row.
	 */
	void onViewItemClick(int type, int position, int itemPosition);
}
