/*
 * Hands out a large payload one packet at a time. Each nextChunk call returns the bytes at
 * packetSize × index and then advances index, so successive calls walk the array front to back
 * until null marks the end. getIndex gives the number of chunks handed out so far, and onProgress
 * is an empty hook for subclasses.
 */
package com.mt.sdk.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.mt.sdk.util.ByteUtils;

/**
 * 往特性里面写大数据，超出单次传输最大值
 */
public class SendBigDataAction extends BLEBaseAction {

	private byte[] datas = null;
	private int index = 0;
	
	/**
	 * With packet size 20 and 45 bytes: calls return bytes 0–19, then 20–39, then point 40 plus 20
	 * exceeds 45 so 5 bytes, then point 60 is at least 45 so null.
	 */
	public byte[] nextChunk() {
		int point = options.getPacketSize()*(index);
        byte[] chunk;
        if (datas != null && point < datas.length) {
            if (point + options.getPacketSize() > datas.length) {
                // Send the last few datas
                chunk = new byte[datas.length - point];
                ByteUtils.copyArray(datas, point, chunk, 0, chunk.length);
            } else {
                // Send the next packet length
                chunk = new byte[options.getPacketSize()];
                ByteUtils.copyArray(datas, point, chunk, 0, chunk.length);
            }
            //Update the iterator
            index++;
            
            
        } else {
            // No more packets to send
            System.out.println("point->"+point+"    datas.length->"+(datas != null ? datas.length : 0));
            chunk = null;
        }
        return chunk;
		
	}

	public int getIndex() {
		return index;
	}

	public void onProgress(int progress) {
		
	}
	
	
	@SuppressWarnings("unused")
	private BluetoothGattCharacteristic writeCharacteristic;
	@SuppressWarnings("unused")
	private BluetoothGattCharacteristic notifyCharacteristic;

	public BluetoothGattCharacteristic getWriteCharacteristic() {
		return writeCharacteristic;
	}
	public BluetoothGattCharacteristic getNotifyCharacteristic() {
		return notifyCharacteristic;
	}
	
	@SuppressWarnings("unused")
	protected SendBigDataAction() {
		super(null,null);
	}
}
