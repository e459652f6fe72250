package com.melsatra.jnisdk;

/**
 * The online state of one device of the list.
 */
public class InfoDeviceStatus {
	public int dwDeviceID;
	public boolean isOnline;

	@Override
	public String toString() {
		return "(dwDeviceID:" + dwDeviceID + ",isOnline:" + isOnline + ")";
	}
}
