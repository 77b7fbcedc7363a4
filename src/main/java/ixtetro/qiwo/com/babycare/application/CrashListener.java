/*
 * Callback contract that BHALDApplication registers with CrashHandler for crash notification.
 */
package ixtetro.qiwo.com.babycare.application;

public interface CrashListener {
	public void onCrashReceiver();
}
