/*
 * Holds one scan result as given to the constructor; the raw advertising bytes are stored, but
 * only the device and RSSI have getters.
 */
package com.mt.sdk.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的设备：蓝牙设备、广播数据和信号强度
 */
public class MTBLEDevice {

	private BluetoothDevice device;
	private byte[] scanRecord;
	private int rssi;

	public MTBLEDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {
		this.device = device;
		this.scanRecord = scanRecord;
		this.rssi = rssi;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public int getRssi() {
		return rssi;
	}
}
