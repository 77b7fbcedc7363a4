// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

/** Told when a snapshot asked for with {@link Camera#setSnapshot} has been written. */
public interface CameraListener {

	void OnSnapshotComplete();
}
