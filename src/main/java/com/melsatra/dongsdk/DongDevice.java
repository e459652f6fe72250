package com.melsatra.dongsdk;

/**
 * The device (view) of an account: a DongDeviceBase on the account's IMobUser.
 */
class DongDevice extends DongDeviceBase {

	DongDevice(DongAccount account, DongCallback.DongDeviceCallback sink) {
		super(account.mUser.mIMobUser, sink);
	}
}
