/*
 * Every callback gets the reporting IMobUser, IMobView, IMobSetup or IMobRegister as its first
 * argument, so one implementation can tell its objects apart, and every callback returns an int.
 * The data types handed over, such as InfoDevice, InfoGroup and InfoUser, are plain field holders.
 */
package com.melsatra.jnisdk;

import java.util.ArrayList;

/**
 * The sinks through which the platform client reports to the Java side: one interface for each of
 * IMobUser, IMobView, IMobSetup and IMobRegister.
 */
public class MobClientSink {

	public interface IMobUserSink {
		int onConnect(IMobUser iMobUser);

		int onAuthenticate(IMobUser iMobUser, InfoUser info);

		int onSetPushInfo(IMobUser iMobUser);

		int onNewListInfo(IMobUser iMobUser);

		int onAddDevice(IMobUser iMobUser, int nreulst, String serial);

		int onAddDeviceUser(IMobUser iMobUser, int unkownparam, int returnparam);

		int onDeviceList(IMobUser iMobUser, ArrayList<InfoDevice> infos);

		int onGroupList(IMobUser iMobUser, ArrayList<InfoGroup> info);

		int onDeviceStatusList(IMobUser iMobUser, ArrayList<InfoDeviceStatus> info);

		int onSdkTunnel(IMobUser iMobUser, int size, byte[] data);

		int onAlarm(IMobUser iMobUser, ArrayList<InfoDevice> info);

		int onStopAlarm(IMobUser iMobUser, ArrayList<InfoDevice> info);

		int onDelDevice(IMobUser iMobUser, int nReult);

		int onSetDeviceName(IMobUser iMobUser, int nReult);

		int onGetDeviceUserInfo(IMobUser iMobUser, ArrayList<InfoUser> info);

		int onAddDeviceUser2(IMobUser iMobUser, int id);

		/**
		 * Delivers an error code and an address string; DongAccountCallback.onLoginOtherPlace, by
		 * contrast, takes a single message string.
		 */
		int onLoginOtherPlace(IMobUser iMobUser, int iErrorCode, String szIpAddr);

		int onGetDownloadUrls(IMobUser iMobUser, int deviceId, ArrayList<InfoDownloadUrl> infos);

		int onUserError(IMobUser iMobUser, int iErrCode);

		int onTunnelUnlock(IMobUser iMobUser, int code);

		int onIndoorBindDevice(IMobUser iMobUser, int code);
	}

	public interface IMobViewSink {
		/**
		 * Gives two connection ends, s and c, each an InfoDeviceConnect with address and port;
		 * onConnect separately reports an error code and the connected device id.
		 */
		int onConnectInfo(IMobView iMobView, InfoDeviceConnect s, InfoDeviceConnect c);

		int onConnect(IMobView iMobView, int dwErrorCode, InfoDevConnectSucc succ);

		int onAuthenticate(IMobView iMobView, int dwErrorCode);

		/**
		 * Each frame arrives as an InfoMediaData whose only field, pRawData, holds the raw bytes;
		 * onAudioData uses the same holder.
		 */
		int onVideoData(IMobView iMobView, InfoMediaData data);

		int onAudioData(IMobView iMobView, InfoMediaData data);

		int onPlaybackFinished(IMobView iMobView);

		int onViewError(IMobView iMobView, int iErrCode);

		int onPlayError(IMobView iMobView, int errorCode, String errorInfo);

		int onTrafficStatistics(IMobView iMobView, float fHk, float fDown);
	}

	public interface IMobSetupSink {
		/**
		 * Quality is reported per channel id; the shortcuts in DongDeviceSetting query and set
		 * channel 0.
		 */
		int onGetQuality(IMobSetup obj, int channelId, int quality);

		int onGetBCHS(IMobSetup obj, int brightness, int contrast, int hue, int saturation);

		int onGetAudioQuality(IMobSetup obj, short mouthInputVolwume, short headPhoneOutputVolume);

		/**
		 * Time info comes in three levels: onGetDayInfo lists days, onGetHourInfo the hours of one
		 * given day as bytes, and onGetMinuteInfo the minutes of one given day and hour.
		 */
		int onGetDayInfo(IMobSetup obj, ArrayList<Integer> days);

		int onGetHourInfo(IMobSetup obj, int day, ArrayList<Byte> hours);

		int onGetMinuteInfo(IMobSetup obj, int day, int hour, ArrayList<Byte> minutes);

		int onSetupError(IMobSetup obj, int errorCode);

		int onWifiList(IMobSetup obj, ArrayList<InfoWifi> wifis);

		int onSetPlatformWifi(IMobSetup obj, int respCode);

		int onForgetPlatformWifi(IMobSetup obj, int respCode);

		int onSetAP(IMobSetup obj, int respCode);

		int onDeviceInfo(IMobSetup obj, InfoDevice device);

		int onGetRegisterInfo(IMobSetup obj, String register);

		int onSetRegisterInfo(IMobSetup obj, int respCode);

		int onOpenDo(IMobSetup obj, int respCode);
	}

	public interface IMobRegisterSink {
		int onQueryUser(IMobRegister obj, int state);

		int onSmsAuth(IMobRegister obj, int respCode);

		int onSetSecret(IMobRegister obj, int respCode);

		int onRegisterError(IMobRegister obj, int errorCode);
	}
}
