// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

/** Events of a hardware-decoding monitor. */
public interface MediaCodecListener {

	void Unavailable();

	void zoomSurface(float scale);
}
