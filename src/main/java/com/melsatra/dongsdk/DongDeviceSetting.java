package com.melsatra.dongsdk;

/**
 * The settings of a device: a DongDeviceSettingBase on the device's IMobView. Where the callers'
 * names or arities differ from the base, the calls below bridge them: channel 0, and the values
 * not given are sent as 0.
 */
class DongDeviceSetting extends DongDeviceSettingBase {

	DongDeviceSetting(DongDevice device, DongCallback.DongDeviceSettingCallback sink) {
		super(device.mIMobView, sink);
	}

	int setBCHS(int brightness) {
		return setBCHS(brightness, 0, 0, 0);
	}

	int setQuality(int quality) {
		return setQuality(0, quality);
	}

	int getQuality() {
		return getQuality(0);
	}

	int setAudioQuality(short quality) {
		return setAudioQuality((short) 0, quality);
	}

	int getWifiList() {
		return GetWifiList();
	}

	int setPlatformWifi(String ssid, String passwd, String wifiType, String category) {
		return SetPlatformWifi(ssid, passwd, wifiType, category);
	}

	int forgetPlatformWifi(String ssid, String bssid, String category) {
		return ForgetPlatformWifi(ssid, bssid, category);
	}

	int setDeviceAP(String wifiName, String wifiPwd) {
		return SetDeviceAP(wifiName, wifiPwd);
	}
}
