package ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces;

/**
 * Click inside a list row: type tells which part or action, position the row.
 */
public interface KkOnClicklistener {
	/**
	 * The listener gives each type value its meaning; the row only reports it.
	 */
	void onItemClick(int type, int position);
}
