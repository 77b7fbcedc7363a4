// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

/** A view that shows the video of one channel of a {@link Camera}. */
public interface IMonitor {

	void setMaxZoom(float maxZoom);

	void enableDither(boolean dither);

	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();
}
