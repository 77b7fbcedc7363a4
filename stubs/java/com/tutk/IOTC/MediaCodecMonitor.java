// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/** The hardware-decoding monitor: here the same frame view, telling the size of the video it shows. */
public class MediaCodecMonitor extends Monitor {

	public MediaCodecMonitor(Context context) {
		super(context);
	}

	public MediaCodecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getVideoWidth() {
		Bitmap frame = getFrame();
		return frame == null ? 0 : frame.getWidth();
	}

	public int getVideoHeight() {
		Bitmap frame = getFrame();
		return frame == null ? 0 : frame.getHeight();
	}
}
