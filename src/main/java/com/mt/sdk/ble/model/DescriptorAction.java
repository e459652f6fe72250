/*
 * Base action for descriptor operations, exposing its descriptor; the protected constructor leaves
 * the type and options null.
 */
package com.mt.sdk.ble.model;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * 描述符的操作
 */
public class DescriptorAction extends BLEBaseAction {

	public BluetoothGattDescriptor getDescriptor() {
		return descriptor;
	}

	@SuppressWarnings("unused")
	private BluetoothGattDescriptor descriptor;
	
	@SuppressWarnings("unused")
	protected DescriptorAction() {
		super(null,null);
	}
}
