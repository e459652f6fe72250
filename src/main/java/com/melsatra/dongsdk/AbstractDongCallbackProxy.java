/*
 * Holds four abstract adapter classes, one for each DongCallback listener interface, whose
 * non-abstract methods return 0. A subclass therefore overrides only the events it needs. Each
 * adapter keeps a few methods abstract, so a subclass must always implement them: registration
 * errors; opening the door; authentication and view errors for a device; and authentication and
 * user errors for an account.
 */
package com.melsatra.dongsdk;

import com.melsatra.jnisdk.InfoDownloadUrl;
import com.melsatra.jnisdk.InfoUser;
import com.melsatra.jnisdk.InfoWifi;

import java.util.ArrayList;

public class AbstractDongCallbackProxy {

	/**
	 * Query-user, SMS-auth and set-secret results are ignored by default, so a subclass that must
	 * react to a step has to override that step as well as onRegisterError.
	 */
	public static abstract class DongRegisterCallbackImp implements DongCallback.DongRegisterCallback {

		@Override
		public int onQueryUser(int errorCode) {
			return 0;
		}

		@Override
		public int onSmsAuth(int errorCode) {
			return 0;
		}

		@Override
		public int onSetSecret(int errorCode) {
			return 0;
		}

		@Override
		public abstract int onRegisterError(int errorCode);

	}

	/**
	 * Only onOpenDoor is mandatory. Wi-Fi list, platform Wi-Fi, AP, quality, BCHS, audio quality
	 * and register-info events all fall through to 0, so a subclass that needs the scanned
	 * networks, for example, must override onWifiList explicitly.
	 */
	public static abstract class DongDeviceSettingCallbackImp implements DongCallback.DongDeviceSettingCallback {

		@Override
		public int onSetupError(int errorCode) {
			return 0;
		}

		@Override
		public int onWifiList(ArrayList<InfoWifi> arrWifi) {
			return 0;
		}

		@Override
		public int onSetPlatformWifi(int errorCode) {
			return 0;
		}

		@Override
		public int onForgetPlatformWifi(int errorCode) {
			return 0;
		}

		@Override
		public abstract int onOpenDoor(int errorCode);

		@Override
		public int onSetAP(int errorCode) {
			return 0;
		}

		@Override
		public int onGetQuality(int errorCode) {
			return 0;
		}

		@Override
		public int onGetBCHS(int errorCode) {
			return 0;
		}

		@Override
		public int onGetAudioQuality(short quality) {
			return 0;
		}

		@Override
		public int onGetRegisterInfo(String json) {
			return 0;
		}

		@Override
		public int onSetRegisterInfo(int errorCode) {
			return 0;
		}

	}

	/**
	 * Here onConnect takes a status value instead of an error code, and like the video-success,
	 * traffic and play-error events it is ignored unless overridden.
	 */
	public static abstract class DongDeviceCallbackImp implements DongCallback.DongDeviceCallback {

		@Override
		public abstract int onAuthenticate(int errorCode);

		@Override
		public int onConnect(int status) {
			return 0;
		}

		@Override
		public abstract int onViewError(int errorCode);

		@Override
		public int onVideoSucc() {
			return 0;
		}

		@Override
		public int onTrafficStatistics(float upBytes, float downBytes) {
			return 0;
		}

		@Override
		public int onPlayError(int dwReason, String errorMsg) {
			return 0;
		}
	}

	/**
	 * This onAuthenticate receives an InfoUser record instead of the int error code that the
	 * device adapter's version gets. The device-list, alarm, tunnel, download-URL and binding
	 * events all return 0 without reading their arguments.
	 */
	public static abstract class DongAccountCallbackImp implements DongCallback.DongAccountCallback {

		@Override
		public abstract int onAuthenticate(InfoUser infoUser);

		@Override
		public abstract int onUserError(int errorCode);

		@Override
		public int onConnect() {
			return 0;
		}

		@Override
		public int onNewListInfo() {
			return 0;
		}

		@Override
		public int onCall(ArrayList<DeviceInfo> arrayList) {
			return 0;
		}

		@Override
		public int onAddDevice(int dwDeviceID, String device) {
			return 0;
		}

		@Override
		public int onDelDevice(int dwDeviceID) {
			return 0;
		}

		@Override
		public int onSetDeviceName(int dwDeviceID) {
			return 0;
		}

		@Override
		public int onGetDeviceUserInfo(ArrayList<InfoUser> arrUserInfo) {
			return 0;
		}

		@Override
		public int onAddDeviceUser(int dwDeviceID, int errorCode) {
			return 0;
		}

		@Override
		public int onAddDeviceUser2(int errorCode) {
			return 0;
		}

		@Override
		public int onLoginOtherPlace(String message) {
			return 0;
		}

		@Override
		public int OnStopAlarm(ArrayList<DeviceInfo> infoDevices) {
			return 0;
		}

		@Override
		public int onSdkTunnel(int dwDevice, byte[] tunnelData) {
			return 0;
		}

		@Override
		public int onGetDownloadUrls(int errorCode, ArrayList<InfoDownloadUrl> arrayDownUrls) {
			return 0;
		}

		@Override
		public int onTunnelUnlock(int dwDeviceID) {
			return 0;
		}

		@Override
		public int onIndoorBindDevice(int errorCode) {
			return 0;
		}
	}
}
