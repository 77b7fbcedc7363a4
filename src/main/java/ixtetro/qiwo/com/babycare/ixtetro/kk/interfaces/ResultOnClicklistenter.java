package ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces;

import android.view.View;

/**
 * Click that also hands over the view that was clicked.
 */
public interface ResultOnClicklistenter {
	/**
	 * The clicked view is passed so the listener need not look it up by position.
	 */
	void onItemClick(int type, int position, View view);
}
