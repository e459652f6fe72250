/*
 * startRun must come before any frame: it makes the codec that updateImageVideo feeds and that
 * calls back onRGBColors or onRGBColorsH264 with each picture. stopRun detaches and frees that
 * codec, and frames are dropped after it. The last picture and its size change together under the
 * instance lock, so the getters see a matching set, while drawing happens outside the lock.
 */
package com.melsatra.viewsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.code.ffmpeglib.VideoCodec;
import com.gViewerX.util.AVIContainer;
import com.melsatra.jnisdk.InfoMediaData;

/**
 * Decodes a view's H.264 frames with libCodec, draws each picture scaled onto the SurfaceHolder
 * and keeps the last one (getPicture) and its size. Frames of the device being recorded also go to
 * the recording. Decoding runs on the thread that hands the frame in.
 */
public class H264Test implements VideoCodec.VideoCodecCallback {
	private final SurfaceHolder mHolder;
	private VideoCodec mCodec;
	private volatile boolean mRunning;
	private Bitmap mPicture;
	private int mWidth;
	private int mHeight;
	private int mViewWidth;
	private int mViewHeight;

	public H264Test(SurfaceHolder holder, boolean hardDeco) {
		mHolder = holder;
	}

	public synchronized void startRun() {
		mCodec = new VideoCodec();
		mCodec.setCallback(this);
		mRunning = true;
	}

	public synchronized void stopRun() {
		mRunning = false;
		if (mCodec != null) {
			mCodec.setCallback(null);
			mCodec.unintDecoderH264();
			mCodec = null;
		}
	}

	public synchronized void updateImageVideo(InfoMediaData data, String deviceName, int viewWidth, int viewHeight) {
		// Frames are dropped before startRun, after stopRun, and when there is no raw data.
		if (!mRunning || data == null || data.pRawData == null) {
			return;
		}
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		AVIContainer.writeVideo(deviceName, data.pRawData, data.pRawData.length);
		mCodec.decoderNalH264(data.pRawData, data.pRawData.length, null);
	}

	@Override
	public void onRGBColors(byte[] out, int width, int height) {
		int[] colors = new int[width * height];
		for (int i = 0; i < colors.length && i * 3 + 2 < out.length; i++) {
			// Three bytes per pixel become one opaque ARGB int: bytes 0x12, 0x34, 0x56 give
			// 0xFF123456. If out is short, the remaining pixels stay 0.
			colors[i] = 0xff000000 | ((out[i * 3] & 0xff) << 16) | ((out[i * 3 + 1] & 0xff) << 8) | (out[i * 3 + 2] & 0xff);
		}
		onRGBColorsH264(colors, width, height);
	}

	@Override
	public void onRGBColorsH264(int[] out, int width, int height) {
		Bitmap picture = Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
		synchronized (this) {
			mPicture = picture;
			mWidth = width;
			mHeight = height;
		}
		// lockCanvas gives null while the surface isn't ready. The frame is then not drawn, but it
		// is still kept as the last picture.
		Canvas canvas = mHolder.lockCanvas();
		if (canvas != null) {
			// A view size of 0 falls back to the picture size, so a 640×480 picture is drawn
			// unscaled. Otherwise the picture is stretched from 0,0 to viewWidth,viewHeight.
			int w = mViewWidth > 0 ? mViewWidth : width;
			int h = mViewHeight > 0 ? mViewHeight : height;
			canvas.drawBitmap(picture, null, new Rect(0, 0, w, h), null);
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	public synchronized Bitmap getPicture() {
		return mPicture;
	}

	public synchronized int getAVIWidth() {
		return mWidth;
	}

	public synchronized int getAVIHeight() {
		return mHeight;
	}
}
