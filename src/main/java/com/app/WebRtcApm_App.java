package com.app;

/**
 * The WebRTC audio processing module (echo cancellation) of the intercom's audio: the far-end
 * stream (what the phone plays) is given before it is played, the near-end stream (what the mic
 * records) is cleaned against it.
 */
public class WebRtcApm_App {

	static {
		System.loadLibrary("WebRtcApm");
	}

	public native int Init(int farSampleRate, int farChannels, int farBits, int nearSampleRate, int nearChannels,
			int nearBits);

	public native void SetAdaptiveCtrlEnable(boolean enable);

	public native void SetModuleConfig(int config);

	public native void SetStreamDelayOffset(int offset);

	public native int GetStreamDelayOffset();

	public native void SetDataDumpPath(String path);

	public native int ProcessFarStream(byte[] data, int offset);

	public native int ProcessCaptureStream(byte[] data, int offset);

	public native void UpdateRenderedTick();

	public native void release();
}
