package com.melsatra.jnisdk;

import java.io.Serializable;

/**
 * A platform user: the signed-in account after onAuthenticate, or one user of a device.
 */
public class InfoUser implements Serializable {
	public int dwUserID;
	public String userName;

	@Override
	public String toString() {
		return "(dwUserID:" + dwUserID + ",userName:" + userName + ")";
	}
}
