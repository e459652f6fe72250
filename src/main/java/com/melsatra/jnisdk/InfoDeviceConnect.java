package com.melsatra.jnisdk;

/**
 * One end of a view's connection to a device: its address and port.
 */
public class InfoDeviceConnect {
	public String address;
	public int port;
}
