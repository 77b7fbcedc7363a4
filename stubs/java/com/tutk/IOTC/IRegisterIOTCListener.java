// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Receives what a {@link Camera} reports. Calls come on the camera's own thread. States: 1 connecting,
 * 2 connected, 3 disconnected, 4 unknown device, 5 wrong password, 6 timeout, 8 connect failed.
 */
public interface IRegisterIOTCListener {

	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int size,
			byte[] infoData, boolean frameInfoLength, int frameNo);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
