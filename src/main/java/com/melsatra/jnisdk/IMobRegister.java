/*
 * Holds a native register handle and forwards user query, SMS auth and secret setup to it, while
 * relaying the matching result callbacks to a replaceable sink.
 */
package com.melsatra.jnisdk;

public class IMobRegister implements MobClientSink.IMobRegisterSink {

	private MobClientSink.IMobRegisterSink mNativeSink = null;

	private int mHandle = 0;

	public IMobRegister(MobClientSink.IMobRegisterSink sink) {
		mNativeSink = sink;
		// The handle from native creation is passed to every native call, and after destroy it is
		// 0.
		mHandle = nativeCreateRegister();
	}

	public void setSink(MobClientSink.IMobRegisterSink sink) {
		mNativeSink = sink;
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		destroy();
	}

	/**
	 * Repeat calls do nothing because of the zero check, so an explicit destroy followed by
	 * finalize frees the handle only once.
	 */
	public void destroy() {
		if (mHandle != 0) {
			nativeDestroyRegister(mHandle);
			mHandle = 0;
		}
	}

	public int queryUser(String user) {
		return nativeQueryUser(mHandle, user);
	}

	public int smsAuth(String user, String msg) {
		return nativeSmsAuth(mHandle, user, msg);
	}

	public int setSecret(String user, String pass, String hint) {
		return nativeSetSecret(mHandle, user, pass, hint);
	}

	// Sink
	@Override
	public int onQueryUser(IMobRegister obj, int state) {
		// Each callback returns -1 when no sink is set, and otherwise the sink's own return value.
		return (mNativeSink == null) ? -1 : mNativeSink.onQueryUser(obj, state);
	}

	@Override
	public int onSmsAuth(IMobRegister obj, int respCode) {
		return (mNativeSink == null) ? -1 : mNativeSink.onSmsAuth(obj,
				respCode);
	}

	@Override
	public int onSetSecret(IMobRegister obj, int respCode) {
		return (mNativeSink == null) ? -1 : mNativeSink.onSetSecret(obj,
				respCode);
	}

	@Override
	public int onRegisterError(IMobRegister obj, int errorCode) {
		return (mNativeSink == null) ? -1 : mNativeSink.onRegisterError(obj,
				errorCode);
	}

	// Native
	private native int nativeCreateRegister();

	private native int nativeDestroyRegister(int handle);

	private native int nativeQueryUser(int handle, String user);

	private native int nativeSmsAuth(int handle, String user, String msg);

	private native int nativeSetSecret(int handle, String user, String pass,
			String hint);
}
