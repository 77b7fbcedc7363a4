package ixtetro.qiwo.com.babycare.listview;

/**
 * Told by LoadingHelper when the user taps the empty or error prompt to load again.
 */
public interface LoadingListener {
	void OnRetryClick();
}
