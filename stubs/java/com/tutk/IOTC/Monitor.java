// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** A view that shows the latest frame of the attached camera channel, scaled to fit, on black. */
public class Monitor extends View implements IMonitor, IRegisterIOTCListener {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();
	private Camera mCamera;
	private int mAVChannel = -1;
	private float mMaxZoom = 1f;
	private volatile Bitmap mFrame;

	public Monitor(Context context) {
		super(context);
	}

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxZoom(float maxZoom) {
		// This stub only stores the zoom limit and never zooms the picture, unlike the SDK's
		// monitor, which lets the user pinch-zoom the video up to this limit.
		mMaxZoom = Math.max(1f, maxZoom);
	}

	@Override
	public void enableDither(boolean dither) {
		mPaint.setDither(dither);
	}

	@Override
	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		mCamera = camera;
		mAVChannel = avChannel;
		if (camera != null) {
			camera.registerIOTCListener(this);
		}
	}

	@Override
	public void deattachCamera() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera = null;
		}
		mAVChannel = -1;
	}

	protected Bitmap getFrame() {
		return mFrame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap frame = mFrame;
		if (frame == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
		int w = (int) (frame.getWidth() * scale);
		int h = (int) (frame.getHeight() * scale);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		mDst.set(left, top, left + w, top + h);
		canvas.drawBitmap(frame, null, mDst, mPaint);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mAVChannel) {
			mFrame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int size,
			byte[] infoData, boolean frameInfoLength, int frameNo) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
