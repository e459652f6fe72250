/*
 * Queued write to a characteristic that splits data into chunks of the options' packet size, 20 by
 * default. nextChunk returns each chunk in turn and advances offset by its length, so 45 bytes
 * give chunks of 20, 20 and 5, and then null. Null or empty data gives null on the first call.
 * SerialBleHandler uses setCharacteristic to aim the write at its data write characteristic, and
 * onResponse is an empty hook.
 */
package com.mt.sdk.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.mt.sdk.util.ByteUtils;

public class WriteCharacteristicAction extends BLEBaseAction{
	private int offset = 0;
	private BluetoothGattCharacteristic characteristic;
    private byte[] data;

	public WriteCharacteristicAction(BluetoothGattCharacteristic characteristic,byte[] data,
			ActionConfig options) {
		super(ActionType.WRITECHACT,options);
        this.characteristic = characteristic;
        this.data = data;
	}

	public byte[] nextChunk() {
        byte[] chunk;
        if (data != null && offset < data.length) {
            // When exactly one packet remains, for example offset 20 of 40, the else branch sends
            // a full 20 bytes and the next call returns null.
            if (options.getPacketSize() + offset > data.length) {
                // Send the last few datas
                chunk = new byte[data.length - offset];
                ByteUtils.copyArray(data, offset, chunk, 0, chunk.length);
            } else {
                // Send the next packet length
                chunk = new byte[options.getPacketSize()];
                ByteUtils.copyArray(data, offset, chunk, 0, chunk.length);
            }
            //Update the iterator
            offset += chunk.length;
            
        } else {
            // No more packets to send
            chunk = null;
        }
        return chunk;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}
	
	public void onResponse(byte[] data){
		
	}
}
