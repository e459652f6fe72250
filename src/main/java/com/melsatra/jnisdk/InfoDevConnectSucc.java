package com.melsatra.jnisdk;

/**
 * The device a view connected to.
 */
public class InfoDevConnectSucc {
	public int dwDeviceID;
}
