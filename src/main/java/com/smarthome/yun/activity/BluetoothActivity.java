/*
 * A test screen for a Bluetooth LE door SDK. On API 18 and above it wires six buttons to static
 * BleDoorManager calls: check or enable Bluetooth, start or stop a device scan, unlock a door, and
 * generate a password. The handlers share no state; each passes the activity as context. Yes/no
 * answers and the password appear as Toasts, while scan and unlock callbacks only write to Log.
 */
package com.smarthome.yun.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.isq.view1.R;
import com.mt.sdk.ble.MTBLEDevice;
import com.smarthome.bleself.sdk.BleCallbacks;
import com.smarthome.bleself.sdk.BleDoorManager;

public class BluetoothActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		
		// API 18 is Android 4.3, where the platform's Bluetooth LE APIs appeared. On older systems
		// only a Toast is shown and no listeners are attached, so every button stays inert.
		if (Build.VERSION.SDK_INT < 18) {
			Toast.makeText(BluetoothActivity.this, "你out了，系统居然还没有到android 4.3", Toast.LENGTH_SHORT).show();
		} else {
			
			Button btn_bleIsEnable = (Button) findViewById(R.id.btn_bleIsEnable);
			btn_bleIsEnable.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (BleDoorManager.isBleOpen(BluetoothActivity.this)) {
						Toast.makeText(BluetoothActivity.this, "蓝牙功能已开启", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BluetoothActivity.this, "蓝牙功能已关闭", Toast.LENGTH_SHORT).show();
					}
				}
			});

			Button btn_bleSetEnable = (Button) findViewById(R.id.btn_bleSetEnable);
			btn_bleSetEnable.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// setBleEnabled returns a boolean, and the Toast reports only that result.
					if (BleDoorManager.setBleEnabled(BluetoothActivity.this, true)) {
						Toast.makeText(BluetoothActivity.this, "开启蓝牙成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BluetoothActivity.this, "开启蓝牙失败", Toast.LENGTH_SHORT).show();
					}
				}
			});

			Button btn_bleStartDiscovery = (Button) findViewById(R.id.btn_bleStartDiscovery);
			btn_bleStartDiscovery.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Results come back through the callback rather than a return value. Each
					// found device is logged until onScanOver or onScanFail fires, or the stop
					// button calls stopScan.
					BleDoorManager.startScan(BluetoothActivity.this, 5,1,0,new BleCallbacks.ScanCallback2<Object>() {

						@Override
						public void onScan(MTBLEDevice device) {
							// If a device reports no name, Java string concatenation logs it as
							// "null".
							Log.d("=========", "Name="+device.getDevice().getName()+"   Address="+device.getDevice().getAddress()+"   Rssi="+device.getRssi());
						}

						@Override
						public void onScanFail(int code, String message) {
							Log.d("=========", "onScanFail:arg0="+code+"   arg1="+message);
						}

						@Override
						public void onScanOver() {
							Log.d("=========", "onScanOver");
						}
					});
				}
			});
			
			Button btn_bleStopDiscovery = (Button) findViewById(R.id.btn_bleStopDiscovery);
			btn_bleStopDiscovery.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					BleDoorManager.stopScan(BluetoothActivity.this);
				}
			});
			
			Button btn_openDoor = (Button) findViewById(R.id.btn_openDoor);
			btn_openDoor.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Log.d("=========", "start");
					// Both outcomes are only logged, and the failure code and message are dropped,
					// so the user sees no feedback on screen.
					BleDoorManager.unlockDoor("", "", BluetoothActivity.this, new BleCallbacks.ResultCallback<Object>() {

						public void onFailure(int code, String message) {
							Log.d("=========", "onFailure");
						}

						public void onSuccess(Object result) {
							Log.d("=========", "onSuccess");
						}
					});
				}
			});
			
			
			Button btn_qrCodeCreate = (Button) findViewById(R.id.btn_qrCodeCreate);
			btn_qrCodeCreate.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Both time arguments are in epoch seconds, and the second is 300 seconds
					// later. For example, at 1000 s it passes 1000 and 1300.
					String password = BleDoorManager.generatePassword("", System.currentTimeMillis()/1000, System.currentTimeMillis()/1000 + 60*5, 1);
					
					Toast.makeText(BluetoothActivity.this, password, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
