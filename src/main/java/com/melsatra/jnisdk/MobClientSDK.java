package com.melsatra.jnisdk;

/**
 * Global calls of the platform client library: loading it, starting and ending it, and looking
 * up a device by its serial number.
 */
public class MobClientSDK {

	protected MobClientSDK() {
	}

	public static void initSO() {
		System.loadLibrary("MobClientSDK");
	}

	public static native boolean mobClientSDKInit(String address, int version);

	public static native int mobClientSDKInitV2(String appId, String packageName);

	public static native void mobClientSDKSetPlatform(int platform);

	public static native boolean mobClientSDKReInit();

	public static native void mobClientSDKFinish();

	public static native void mobClientSDKSetAuxiliaryParam(String param);

	public static native int mobGetDeviceIDBySN(String deviceSN);

	public static native int mobGetDeviceTypeBySN(String deviceSN);
}
