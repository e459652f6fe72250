/*
 * Wraps one native view created against an IMobUser's native session and relays view callbacks to
 * a replaceable sink. The constructor passes iMobUser.mHandle to nativeCreateView, so the user
 * must be live; a destroyed user contributes 0. viewCamera and sendAudioData forward to native
 * calls with this view's handle. Each callback override returns the sink's result, or -1 when the
 * sink is null, and destroy and finalize release the handle once, as in IMobUser.
 */
package com.melsatra.jnisdk;

import com.gViewerX.util.LogUtils;

public class IMobView implements MobClientSink.IMobViewSink {
	int mHandle = 0;
	private MobClientSink.IMobViewSink mNativeSink;

	/**
	 * Logs the user handle before creating the view, which makes a 0 handle from a destroyed user
	 * visible in the log.
	 */
	public IMobView(IMobUser iMobUser, MobClientSink.IMobViewSink sink) {
		mNativeSink = sink;
		LogUtils.i("IMobView.clazz--->>>construct iMobUser.mHandle:"+iMobUser.mHandle);
		mHandle = nativeCreateView(iMobUser.mHandle);
	}

	public void setSink(MobClientSink.IMobViewSink sink) {
		mNativeSink = sink;
	}

	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		destroy();
	}

	/**
	 * The zero check and reset make repeated calls harmless, including the one from finalize after
	 * an explicit destroy.
	 */
	public void destroy() {
		if (mHandle != 0) {
			nativeDestroyView(mHandle);
			mHandle = 0;
		}
	}

	public int viewCamera(int nDeviceID, int nChannel) {
		return nativeViewCamera(mHandle, nDeviceID, nChannel);
	}
	
	/**
	 * datalen is passed separately from data, and nothing here checks that it fits within
	 * data.length.
	 */
	public int sendAudioData(byte[] data, int datalen) {
		return nativeSendAudioData(mHandle, data, datalen);
	}

	@Override
	public int onConnectInfo(IMobView iMobView, InfoDeviceConnect s,
			InfoDeviceConnect c) {
		return mNativeSink == null ? -1 : mNativeSink.onConnectInfo(iMobView, s, c);
	}

	@Override
	public int onConnect(IMobView iMobView, int dwErrorCode,
			InfoDevConnectSucc succ) {
		return mNativeSink == null ? -1 : mNativeSink.onConnect(iMobView,
				dwErrorCode, succ);
	}

	@Override
	public int onAuthenticate(IMobView iMobView, int dwErrorCode) {
		return mNativeSink == null ? -1 : mNativeSink.onAuthenticate(iMobView,
				dwErrorCode);
	}

	@Override
	public int onVideoData(IMobView iMobView, InfoMediaData data) {
		return mNativeSink == null ? -1 : mNativeSink.onVideoData(iMobView, data);
	}

	@Override
	public int onAudioData(IMobView iMobView, InfoMediaData data) {
		return mNativeSink == null ? -1 : mNativeSink.onAudioData(iMobView, data);
	}

	@Override
	public int onPlaybackFinished(IMobView iMobView) {
		return mNativeSink == null ? -1 : mNativeSink.onPlaybackFinished(iMobView);
	}

	private native int nativeCreateView(int iMobUserHandle);

	private native int nativeDestroyView(int iMobViewHandle);

	private native int nativeViewCamera(int iMobViewHandle, int nDeviceID,
			int nChannel);
	private native int nativeSendAudioData(int iMobViewHandle, byte[] data, int dataLen);

	@Override
	public int onViewError(IMobView iMobView, int iErrCode) {
		return mNativeSink == null ? -1 : mNativeSink.onViewError(iMobView, iErrCode);
	}
	
	@Override
	public int onPlayError(IMobView iMobView, int errorCode, String errorInfo) {
	    return mNativeSink == null? -1: mNativeSink.onPlayError(iMobView, errorCode, errorInfo);
	}

	@Override
	public int onTrafficStatistics(IMobView iMobView, float fHk, float fDown) {
	    return mNativeSink == null? -1: mNativeSink.onTrafficStatistics(iMobView, fHk, fDown);
	}
}
