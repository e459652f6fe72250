/*
 * Application subclass holding two static slots, both initially null, for a shared BLE manager and
 * a serial connection handler.
 */
package com.smarthome.bleself.sdk;

import android.app.Application;

import com.mt.sdk.ble.MTBLEManager;
import com.mt.sdk.ble.base.SerialBleHandler;

public class BluetoothXApplication extends Application {
	
	public static MTBLEManager manager = null;
	public static SerialBleHandler bleConnector = null;
}
