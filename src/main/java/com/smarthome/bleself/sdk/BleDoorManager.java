/*
 * Static entry points for the door SDK. The Bluetooth calls each fetch the MTBLEManager instance
 * for the given context and skip their work when it is null. startScan stores the caller's
 * callback in a shared static field, and scanListener forwards events to it, so only the most
 * recent scanner receives them. unlockDoor builds a new UnlockCommand for each call.
 * generatePassword passes its arguments straight to TokenGenerator.
 */
package com.smarthome.bleself.sdk;

import android.content.Context;

import com.mt.sdk.ble.MTBLEDevice;
import com.mt.sdk.ble.MTBLEManager;
import com.mt.sdk.ble.model.ErrorCode;
import com.smarthome.bleself.sdk.BleCallbacks.ResultCallback;
import com.smarthome.bleself.sdk.BleCallbacks.ScanCallback2;
import com.smarthome.bleself.sdk.door.UnlockCommand;
import com.smarthome.bleself.sdk.token.TokenGenerator;

public class BleDoorManager {

	/**
	 * 使用周边扫描回调,方便外部处理
	 */
	private static ScanCallback2<Object> scanCallback;
	public static MTBLEManager.BleScanListener scanListener = new MTBLEManager.BleScanListener() {
		@Override
		public void onError(int errorCode, String errorMessage)
		{
			scanCallback.onScanFail(errorCode, errorMessage);
		}

		@Override
		public void onDeviceFound(MTBLEDevice device) {
			String name = device.getDevice().getName();
			String key = "BLE_OPEN";
			// String.valueOf turns a null device name into the text "null", so unnamed devices are
			// filtered out instead of throwing; only names containing BLE_OPEN reach the callback.
			if (String.valueOf(name).indexOf(key) != -1) {
				scanCallback.onScan(device);
			}
		}

		@Override
		public void onMessage(ErrorCode errorCode) {
			// Any manager message is reported as the end of the scan; the error code it carries is
			// not inspected.
			scanCallback.onScanOver();
		}
	};
	
	
	/**
	 * 判断蓝牙是否打开
	 * @param context 应用上下文
	 * @return 蓝牙打开返回true，否则返回false
	 */
	public static boolean isBleOpen(Context context)
	{
		boolean ble_open = false;

		MTBLEManager manager = MTBLEManager.getInstance(context);
		if (manager != null)
			ble_open = manager.isBluetoothEnabled();
		
		return ble_open;
	}

	/**
	 * 设置蓝牙开关
	 * @param context 应用上下文
	 * @param state 蓝牙打开请输入true，否则输入false
	 * @return 调用成功返回true，否则返回false
	 */
	public static boolean setBleEnabled(Context context, boolean state)
	{
		boolean status = false;
		
		MTBLEManager manager = MTBLEManager.getInstance(context);
		if (manager != null)
		{
			manager.setEnabled(state);
			// True only means the manager existed and the request was issued; it does not report
			// whether the adapter actually changed state.
			status = true;
		}
		
		return status;
	}
		
	
	/**
	 * 开始搜索周边门锁设备
	 * @param context		应用上下文
	 * @param callback		周边扫描回调监听接口
	 */
	public static void startScan(Context context, int scanDuration, int scanInterval, int scanRepeats, ScanCallback2<Object> callback)
	{
		MTBLEManager manager = MTBLEManager.getInstance(context);
		if (manager != null)
		{
			// Stored before the scan starts so the listener already has a target when the first
			// device is found.
			scanCallback = callback;
			// Scans in FAST mode with a null filter argument; duration, interval and repeat count
			// pass through unchanged.
			manager.startScan(MTBLEManager.ScanMode.FAST, null, scanListener, scanDuration, scanInterval, scanRepeats);
		}
	}
	
	
	/**
	 * 停止蓝牙周边设备扫描
	 * @param context 应用上下文
	 */
	public static void stopScan(Context context)
	{
		MTBLEManager manager = MTBLEManager.getInstance(context);
		if (manager != null)
		{
			manager.stopScan();
		}
	}

	
	/**
	 * 开门
	 * @param address		门锁的蓝牙地址
	 * @param password		开锁密码
	 * @param context		应用上下文
	 * @param callback		开锁回调接口
	 */
	public static void unlockDoor(String address, String password, Context context, ResultCallback<Object> callback)
	{
		UnlockCommand unlock_cmd = new UnlockCommand(context);
		// Fixed arguments: command 0x01, countdown 1, mode byte 0x08, a reply is expected, and the
		// connection is dropped once the request finishes.
		unlock_cmd.unlock(address, password, (byte)0x01, (short)1, (byte)0x08, true, true, callback);
	}


	/**
	 * 生成开门密码
	 */
	public static String generatePassword(String seed, long startTime, long endTime, int len)
	{
		return TokenGenerator.generate(seed, startTime ,endTime, len);
	}
}
