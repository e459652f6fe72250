/*
 * Callback contracts the door SDK uses to report operation results with numeric codes, and to
 * report scan events, back to the caller.
 */
package com.smarthome.bleself.sdk;

import com.mt.sdk.ble.MTBLEDevice;

/**
 * 回调函数接口
 */
public interface BleCallbacks {

	interface ResultCallback<T> {
		void onSuccess(T result);
		void onFailure(int code, String message);
	}

	interface ScanCallback2<T> {
		void onScan(MTBLEDevice device);
		void onScanFail(int code, String message);
		void onScanOver();
	}
}
