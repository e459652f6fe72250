package com.melsatra.jnisdk;

/**
 * One Wi-Fi network a device sees.
 */
public class InfoWifi {
	public String ssid;
	public int signal;

	@Override
	public String toString() {
		return "(ssid:" + ssid + ",signal:" + signal + ")";
	}
}
