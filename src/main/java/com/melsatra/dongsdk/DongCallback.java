/*
 * Declares the listener contracts the app hands to the Dong SDK wrapper objects: DongDevice takes
 * a DongDeviceCallback, DongDeviceSetting a DongDeviceSettingCallback and DongRegister a
 * DongRegisterCallback, while DongAccountCallback carries account, device list and alarm events.
 * Their methods are thinner than the native MobClientSink ones: no reporting object is passed, and
 * several results shrink to an error code. Every method returns an int.
 */
package com.melsatra.dongsdk;

import com.melsatra.jnisdk.InfoDownloadUrl;
import com.melsatra.jnisdk.InfoUser;
import com.melsatra.jnisdk.InfoWifi;

import java.util.ArrayList;

/**
 * The app's callbacks of the Dong SDK, one interface per SDK object. Each is called on the main
 * thread.
 */
public class DongCallback {

	public interface DongAccountCallback {
		int onAuthenticate(InfoUser infoUser);

		int onUserError(int errorCode);

		int onConnect();

		int onNewListInfo();

		int onCall(ArrayList<DeviceInfo> arrayList);

		int onAddDevice(int dwDeviceID, String device);

		int onDelDevice(int dwDeviceID);

		int onSetDeviceName(int dwDeviceID);

		int onGetDeviceUserInfo(ArrayList<InfoUser> arrUserInfo);

		int onAddDeviceUser(int dwDeviceID, int errorCode);

		int onAddDeviceUser2(int errorCode);

		int onLoginOtherPlace(String message);

		int OnStopAlarm(ArrayList<DeviceInfo> infoDevices);

		int onSdkTunnel(int dwDevice, byte[] tunnelData);

		int onGetDownloadUrls(int errorCode, ArrayList<InfoDownloadUrl> arrayDownUrls);

		int onTunnelUnlock(int dwDeviceID);

		int onIndoorBindDevice(int errorCode);
	}

	public interface DongDeviceCallback {
		int onAuthenticate(int errorCode);

		int onConnect(int status);

		int onViewError(int errorCode);

		int onVideoSucc();

		int onTrafficStatistics(float upBytes, float downBytes);

		int onPlayError(int dwReason, String errorMsg);
	}

	public interface DongDeviceSettingCallback {
		int onSetupError(int errorCode);

		int onWifiList(ArrayList<InfoWifi> arrWifi);

		int onSetPlatformWifi(int errorCode);

		int onForgetPlatformWifi(int errorCode);

		int onOpenDoor(int errorCode);

		int onSetAP(int errorCode);

		int onGetQuality(int errorCode);

		/**
		 * Only an error code comes back here, though IMobSetupSink.onGetBCHS reports brightness,
		 * contrast, hue and saturation.
		 */
		int onGetBCHS(int errorCode);

		/**
		 * Takes one short, where IMobSetupSink.onGetAudioQuality gives both a microphone input
		 * volume and a headphone output volume.
		 */
		int onGetAudioQuality(short quality);

		int onGetRegisterInfo(String json);

		int onSetRegisterInfo(int errorCode);
	}

	public interface DongRegisterCallback {
		int onQueryUser(int errorCode);

		int onSmsAuth(int errorCode);

		int onSetSecret(int errorCode);

		int onRegisterError(int errorCode);
	}
}
