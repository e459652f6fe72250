/*
 * Bridges Java to the native Codec library for video through two separate paths. The handle path
 * (init, decodeStream, release) passes mDecoderHandle and the Surface from the constructor to
 * native code. The handle-free path (initDecoder, decoderNal, uninitDecoder) keeps no Java state.
 * The public onRGBColors and onRGBColorsH264 methods forward pixel data to the registered
 * callback, if there is one.
 */
package com.code.ffmpeglib;

import android.view.Surface;

public class VideoCodec {

	private long mDecoderHandle;
	private Surface mSurface;
	static {
		System.loadLibrary("Codec");
	}

	/**
	 * Runs only initDecoder, so mDecoderHandle stays 0 and mSurface stays null.
	 */
	public VideoCodec() {
		initDecoder();
	}

	public interface VideoCodecCallback {
		public void onRGBColors(byte[] out, int width, int height);
		public void onRGBColorsH264(int[] out, int width, int height);
	}

	/**
	 * While this is null, both forwarding methods drop the data they receive.
	 */
	private VideoCodecCallback mCallback = null;

	public VideoCodec(Surface surface) {
		mSurface = surface;
		init();
	}

	@Override 
	protected void finalize() throws Throwable { 
		try { 
			super.finalize(); 
		}catch (Throwable e) { 
			e.printStackTrace(); 
		} 
	}

	public void setCallback(VideoCodecCallback callback) {
		mCallback = callback;
	}

	public void onRGBColors(byte[] out, int width, int height) {
		if (mCallback != null)
			mCallback.onRGBColors(out, width, height);
	}

	public void onRGBColorsH264(int[] out, int width, int height) {
		if (mCallback != null)
			mCallback.onRGBColorsH264(out, width, height);
	}

	public int unintDecoderH264() {
		return uninitDecoder();
	}

	/**
	 * The out array is not passed on: native decoderNal gets only in and insize, and its int
	 * result is returned as is.
	 */
	public int decoderNalH264(byte[] in, int insize, byte[] out) {
		return decoderNal(in, insize);
	}
	
	public void init(){
		mDecoderHandle=nativeInitVideoCodec();
	}
	
	public void decodeStream(byte[] in, int insize){
		nativeDecodeStream(in,insize,mDecoderHandle,mSurface);
	}
	
	/**
	 * mDecoderHandle keeps its old value after this call.
	 */
	public void release(){
		nativeReleaseVideoCodec(mDecoderHandle);
	}
	
	//JNI
	public native int decoderNal(byte[] in, int insize);
	public native int initDecoder();
	public native int uninitDecoder();
	
	public native long nativeInitVideoCodec();
	public native void nativeDecodeStream(byte[] in, int insize,long handle,Surface sf);
	public native void nativeReleaseVideoCodec(long handle);
}
