/*
 * Base action for characteristic operations: it exposes its characteristic through
 * getCharacteristic and has an empty onCharacteristicChanged hook for subclasses to override.
 */
package com.mt.sdk.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 特性操作的动作
 */
public class CharacteristicAction extends BLEBaseAction {
	@SuppressWarnings("unused")
	private BluetoothGattCharacteristic characteristic;
	
	/**
	 * @return 操作的特性
	 */
	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic,byte[] data) {
		
	}
	
	@SuppressWarnings("unused")
	protected CharacteristicAction() {
		super(null,null);
	}
}
