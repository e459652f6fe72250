package com.melsatra.dongsdk;

/**
 * Registration of a platform user: a DongRegisterBase; setSecret sends the password as its own
 * repeat.
 */
class DongRegister extends DongRegisterBase {

	DongRegister(DongCallback.DongRegisterCallback sink) {
		super(sink);
	}

	int setSecret(String key, String password) {
		return setSecret(key, password, password);
	}
}
