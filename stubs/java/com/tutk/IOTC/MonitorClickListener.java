// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

/** A tap on a monitor view. */
public interface MonitorClickListener {

	void OnClick();
}
