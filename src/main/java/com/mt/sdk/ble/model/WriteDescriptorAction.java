/*
 * Queued action of type WRITEDESCRIPTOR that carries one descriptor; SerialBleHandler uses it to
 * write ENABLE_NOTIFICATION_VALUE to each notify characteristic.
 */
package com.mt.sdk.ble.model;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * 往描述符里面写数据
 */
public class WriteDescriptorAction extends BLEBaseAction{

	private BluetoothGattDescriptor descriptor;
	
	public WriteDescriptorAction(BluetoothGattDescriptor descriptor,ActionConfig options) {
		super(ActionType.WRITEDESCRIPTOR,options);
		this.descriptor = descriptor;
	}
	public BluetoothGattDescriptor getDescriptor() {
		return descriptor;
	}


}
