package com.melsatra.configuration;

import com.melsatra.dongsdk.DeviceInfo;
import com.melsatra.jnisdk.InfoUser;

/**
 * Shared state of the Dong SDK and the app: the signed-in Dong user, the device of the current
 * call, and whether the acoustic echo canceler is kept off.
 */
public class DongConfiguration {
	public static InfoUser mUserInfo;
	public static DeviceInfo mDeviceInfo;
	public static boolean mStopAcousticEchoCanceler = false;
}
