package com.mt.sdk.ble.model;

/**
 * Represents an action that can be enqueued within BLEBase
 */

public class RssiAction extends BLEBaseAction {

	protected RssiAction() {
		super(null,null);
	}

	public void onRssi(int rssi){
		
	}
}
