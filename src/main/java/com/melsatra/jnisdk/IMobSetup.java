/*
 * Holds a native setup handle bound to an IMobView's native handle and exposes channel, picture,
 * audio, playback, Wi-Fi, AP and registration commands on it. Each command passes the handle and
 * its arguments to one native method and returns that method's int code. Values such as quality,
 * BCHS, day, hour and minute lists, Wi-Fi lists and device info appear as arguments of the on*
 * methods, which relay them to the current sink and return -1 when it is null. The view must exist
 * first, since its handle is read in the constructor.
 */
package com.melsatra.jnisdk;

import com.gViewerX.util.LogUtils;

import java.util.ArrayList;

public class IMobSetup implements MobClientSink.IMobSetupSink {
	private MobClientSink.IMobSetupSink mNativeSink = null;

	/**
	 * Zero means not created or already destroyed; the command methods still pass it to native
	 * code in that state.
	 */
	private int mHandle = 0;

	public IMobSetup(IMobView view, MobClientSink.IMobSetupSink sink) {
		mNativeSink = sink;
		// Logs the view handle before it is used, so a zero view handle shows in the log.
		LogUtils.i("IMobSetup.clazz--->>>construct IMobView.mHandle "+view.mHandle);
		// Binds this setup to the view's native handle; a null view throws NullPointerException
		// before any native call.
		mHandle = nativeCreateSetup(view.mHandle);
	}

	/**
	 * Swaps the sink that later on* callbacks relay to; setting null makes them return -1.
	 */
	public void setSink(MobClientSink.IMobSetupSink sink) {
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
	 * The zero check makes repeat calls do nothing, so destroy followed by finalize releases the
	 * native setup once.
	 */
	public void destroy() {
		if (mHandle != 0) {
			nativeDestroySetup(mHandle);
			mHandle = 0;
		}
	}

	/*
	 * Channel API
	 */
	public int realtimePlayWithChannelId(int channleId, int streamType) {
		return nativeRealtimePlayWithChannelId(mHandle, channleId, streamType);
	}

	public int getQuality(int channelId) {
		return nativeGetQuality(mHandle, channelId);
	}

	public int setQuality(int channelId, int quality) {
		return nativeSetQuality(mHandle, channelId, quality);
	}

	public int getBCHS() {
		return nativeGetBCHS(mHandle);
	}

	/**
	 * All four picture values are sent in one call; onGetBCHS takes the same four values in the
	 * same order.
	 */
	public int setBCHS(int brightness, int contrast, int hue, int saturation) {
		return nativeSetBCHS(mHandle, brightness, contrast, hue, saturation);
	}
	
	public int getAudioQuality() {
		return nativeGetAudioQuality(mHandle);
	}
	
	/**
	 * Both volumes travel as shorts; onGetAudioQuality carries the same pair in the same order.
	 */
	public int setAudioQuality(short mouthInputVolwume, short headPhoneOutputVolume) {
		return nativeSetAudioQuality(mHandle, mouthInputVolwume, headPhoneOutputVolume);
	}

	public int systemCommand(short command, int number) {
		return nativeSystemCommand(mHandle, command, number);
	}

	public int setPassword(String userPassword, String adminPassword) {
		return nativeSetPassword(mHandle, userPassword, adminPassword);
	}

	public int setDeviceName(String deviceName) {
		return nativeSetDeviceName(mHandle, deviceName);
	}

	public int doControl(int type) {
		return nativeDOControl(mHandle, type);
	}

	/**
	 * The day, hour and minute queries narrow step by step: getHourInfo takes a day and
	 * getMinuteInfo a day and hour, mirroring the arguments of onGetHourInfo and onGetMinuteInfo.
	 */
	public int getDayInfo() {
		return nativeGetDayInfo(mHandle);
	}

	public int getHourInfo(int day) {
		return nativeGetHourInfo(mHandle, day);
	}

	public int getMinuteInfo(int day, int hour) {
		return nativeGetMinuteInfo(mHandle, day, hour);
	}

	public int playbackPlay(int minute) {
		return nativePlaybackPlay(mHandle, minute);
	}

	public int pause() {
		return nativePause(mHandle);
	}

	public int seek(int second) {
		return nativeSeek(mHandle, second);
	}

	public int resume() {
		return nativeResume(mHandle);
	}

	public int playMotion(int mode) {
		return nativePlayMotion(mHandle, mode);
	}

	public int playSpeed(byte speed) {
		return nativePlaySpeed(mHandle, speed);
	}

	public int stop(int type) {
		return nativeStop(mHandle, type);
	}

	public int getWifiList() {
		return nativeGetWifiList(mHandle);
	}

	/**
	 * Arguments go to native by position: ssid, name, password and key fill the native parameters
	 * declared as uuid, adminPassword, wifiSsid and wifiName.
	 */
	public int setPlatformWifi(String ssid, String name, String password,
			String key) {
		return nativeSetPlatformWifi(mHandle, ssid, name, password, key);
	}

	/**
	 * The same positional mapping applies: ssid, name and password fill uuid, adminPassword and
	 * wifiSsid.
	 */
	public int forgetPlatformWifi(String ssid, String name, String password) {
		return nativeForgetPlatformWifi(mHandle, ssid, name, password);
	}

	public int setDeviceAP(String name, String password) {
		return nativeSetDeviceAP(mHandle, name, password);
	}

	public int getDeviceInfo() {
		return nativeGetDeviceInfo(mHandle);
	}

	public int getRegisterInfo() {
		return nativeGetRegisterInfo(mHandle);
	}

	public int setRegisterInfo(String register) {
		return nativeSetRegisterInfo(mHandle, register);
	}

	// Sink
	@Override
	public int onGetQuality(IMobSetup obj, int channelId, int quality) {
		// Each on* method passes its arguments, including obj as received, straight to the sink
		// and returns the sink's result.
		return (mNativeSink == null) ? -1 : mNativeSink.onGetQuality(obj,
				channelId, quality);
	}

	@Override
	public int onGetBCHS(IMobSetup obj, int brightness, int contrast, int hue,
			int saturation) {
		return (mNativeSink == null) ? -1 : mNativeSink.onGetBCHS(obj,
				brightness, contrast, hue, saturation);
	}

	@Override
	public int onGetAudioQuality(IMobSetup obj, short mouthInputVolwume, short headPhoneOutputVolume) {
		return (mNativeSink == null) ? -1 : mNativeSink.onGetAudioQuality(obj,
				mouthInputVolwume, headPhoneOutputVolume);
	}
	
	@Override
	public int onGetDayInfo(IMobSetup obj, ArrayList<Integer> days) {
		// The list reference is handed on as is, without copying, so the sink sees the same list
		// the caller built.
		return (mNativeSink == null) ? -1 : mNativeSink.onGetDayInfo(obj, days);
	}

	@Override
	public int onGetHourInfo(IMobSetup obj, int day, ArrayList<Byte> hours) {
		return (mNativeSink == null) ? -1 : mNativeSink.onGetHourInfo(obj, day,
				hours);
	}

	@Override
	public int onGetMinuteInfo(IMobSetup obj, int day, int hour,
			ArrayList<Byte> minutes) {
		return (mNativeSink == null) ? -1 : mNativeSink.onGetMinuteInfo(obj,
				day, hour, minutes);
	}

	@Override
	public int onSetupError(IMobSetup obj, int errorCode) {
		return (mNativeSink == null) ? -1 : mNativeSink
				.onSetupError(obj, errorCode);
	}

	@Override
	public int onWifiList(IMobSetup obj, ArrayList<InfoWifi> wifis) {
		return (mNativeSink == null) ? -1 : mNativeSink.onWifiList(obj, wifis);
	}

	@Override
	public int onSetPlatformWifi(IMobSetup obj, int respCode) {
		return (mNativeSink == null) ? -1 : mNativeSink.onSetPlatformWifi(obj,
				respCode);
	}

	@Override
	public int onForgetPlatformWifi(IMobSetup obj, int respCode) {
		return (mNativeSink == null) ? -1 : mNativeSink.onForgetPlatformWifi(
				obj, respCode);
	}

	@Override
	public int onSetAP(IMobSetup obj, int respCode) {
		return (mNativeSink == null) ? -1 : mNativeSink.onSetAP(obj, respCode);
	}

	@Override
	public int onDeviceInfo(IMobSetup obj, InfoDevice device) {
		return (mNativeSink == null) ? -1 : mNativeSink
				.onDeviceInfo(obj, device);
	}

	@Override
	public int onGetRegisterInfo(IMobSetup obj, String register) {
		return (mNativeSink == null) ? -1 : mNativeSink.onGetRegisterInfo(obj,
				register);
	}

	@Override
	public int onSetRegisterInfo(IMobSetup obj, int respCode) {
		return (mNativeSink == null) ? -1 : mNativeSink.onSetRegisterInfo(obj,
				respCode);
	}

	@Override
	public int onOpenDo(IMobSetup obj, int respCode) {
		return (mNativeSink == null) ? -1 : mNativeSink.onOpenDo(obj, respCode);
	}

	// Native
	private native int nativeForgetPlatformWifi(int handle, String uuid,
			String adminPassword, String wifiSsid);

	private native int nativeStop(int handle, int type);

	private native int nativePlaySpeed(int handle, byte speed);

	private native int nativePlayMotion(int handle, int mode);

	private native int nativeResume(int handle);

	private native int nativeSeek(int handle, int second);

	private native int nativePause(int handle);

	private native int nativePlaybackPlay(int handle, int minute);

	private native int nativeGetMinuteInfo(int handle, int day, int hour);

	private native int nativeGetHourInfo(int handle, int day);

	private native int nativeGetDayInfo(int handle);

	private native int nativeDOControl(int handle, int type);

	private native int nativeSetDeviceName(int handle, String deviceName);

	private native int nativeSetPassword(int handle, String userPassword,
			String adminPassword);

	private native int nativeSystemCommand(int handle, short command, int value);
	
	private native int nativeGetAudioQuality(int handle);
	
	private native int nativeSetAudioQuality(int handle, short mouthInputVolwume, short headPhoneOutputVolume);

	private native int nativeSetBCHS(int handle, int brightness, int contrast,
			int hue, int saturation);

	private native int nativeGetBCHS(int handle);

	private native int nativeSetQuality(int handle, int channelId, int quality);

	private native int nativeGetQuality(int handle, int channelId);

	private native int nativeRealtimePlayWithChannelId(int handle,
			int channleId, int streamType);

	private native int nativeSetRegisterInfo(int handle, String register);

	private native int nativeGetRegisterInfo(int handle);

	private native int nativeGetDeviceInfo(int handle);

	private native int nativeSetDeviceAP(int handle, String name, String password);

	private native int nativeSetPlatformWifi(int handle, String uuid,
			String adminPassword, String wifiSsid, String wifiName);

	private native int nativeGetWifiList(int handle);

	private native int nativeDestroySetup(int handle);

	/**
	 * Takes the view's handle, not this object's; the returned value becomes mHandle.
	 */
	private native int nativeCreateSetup(int view);
}
