/*
 * Runs repeated Bluetooth LE scans through one shared manager. It uses the adapter's own scan
 * below API 21 and BluetoothLeScanner from API 21 on, chosen by the running SDK level. startScan
 * stores the settings and posts message 2 to the handler. Message 2 opens a scan window and
 * schedules message 3, which closes it and then either schedules the next window after the
 * interval or ends the run and reports OK. Found devices go back through the same handler to the
 * listener, and a receiver for adapter state changes stops or resumes the cycle when Bluetooth
 * turns off or on.
 */
package com.mt.sdk.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.mt.sdk.ble.model.ErrorCode;
import com.mt.sdk.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(18)
public class MTBLEManager {
	
	/**
	 * Scan power level, mapped to ScanSettings modes only on API 21 and up; the legacy path
	 * ignores it.
	 */
	public enum ScanMode {
		LOWPOWER, BLANCE, FAST
	}	
	
	/**
	 * Called for each found device, for platform scan failures on API 21 and later, and with an
	 * ErrorCode when a finite run ends or Bluetooth turns off.
	 */
	public interface BleScanListener {
		abstract void onDeviceFound(MTBLEDevice device);
		
		abstract void onError(int code, String message);
		
		abstract void onMessage(ErrorCode errorCode);
	}
	
	public BluetoothManager bluetoothManager;
	public BluetoothAdapter bluetoothAdapter;
	
	/* singleton */
	private static MTBLEManager instance = null;
	
	private Context context;
	
	private LegacyScanner legacyScanner;
	
	private LollipopScanner lollipopScanner;
	
	/* 扫描参数 */
	private ScanMode scanMode;
	/**
	 * Optional service filter; null or empty reports every advertising device.
	 */
	private UUID[] serviceUuids;
	/**
	 * Window length in seconds, multiplied by 1000 when message 3 is scheduled.
	 */
	private int scanDuration = 0;
	/**
	 * Pause in seconds between the end of one window and the start of the next.
	 */
	private int scanInterval = 0;
	/**
	 * Windows left to run, or -1 to repeat until stopScan; startScan turns a requested 0 into -1.
	 */
	private int scanRepeats = 0;
	private BleScanListener scanListener;
	
	/**
	 * Set by a successful startScan and cleared by stopScan, by the end of a finite run, or by
	 * Bluetooth turning off during a finite run; both handler messages check it.
	 */
	private boolean scanning = false;
	/**
	 * While set, windows still open and close on schedule, but no scanner is started.
	 */
	private boolean paused = false;
	
	/**
	 * Created with no Looper argument, so it binds to the thread that creates the manager; the
	 * scan cycle and device callbacks both run there.
	 */
	public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// Start of a window; skipped if the run was stopped or Bluetooth went off after this
			// message was queued.
			case 2:
				if (isScanning() && isBluetoothEnabled()) {
					doScan(scanMode, serviceUuids);
					handler.sendEmptyMessageDelayed(3, scanDuration * 1000);
				}
				break;
			// Example: duration 10, interval 5, repeats 3 gives windows at 0–10, 15–25 and 30–40
			// seconds; after the third stop repeats reaches 0 and OK is reported.
			case 3:
				if (isScanning() && isBluetoothEnabled()) {
					stopScanner();
					if(scanRepeats == -1) {
						handler.sendEmptyMessageDelayed(2, scanInterval * 1000);
					}else {
						scanRepeats--;
						if(scanRepeats==0) {
							scanning=false;
							scanListener.onMessage(ErrorCode.byName.get("OK"));
							break;
						}
						handler.sendEmptyMessageDelayed(2, scanInterval*1000);
					}
				}
				break;
			default:
				break;
			}	
		}
		
	};
	
	@SuppressLint("NewApi")
	private boolean doScan(ScanMode mode, UUID[] serviceUuids) {
		// Returns true in every case; the result of the underlying start call is not used.
		if (!paused) {
			if (Build.VERSION.SDK_INT < 21) {
				legacyScanner.startScan(serviceUuids, scanListener);
			} else {
				lollipopScanner.startScan(mode, serviceUuids, scanListener); 
			}
		}
		return true;
	}
	
	public boolean stopScan() {
		ByteUtils.print("");
		// With Bluetooth off, the run is only marked stopped, no scanner stop call is made and
		// false is returned.
		if (!instance.isBluetoothEnabled()) {
			scanning = false;
			return false;
		}else {
			if (scanning) {
				// Pending start and stop messages are removed first, so the cycle cannot restart
				// after this call.
				handler.removeMessages(2);
				handler.removeMessages(3);
				stopScanner();
			}
			scanning = false;
			return true;
		}
	}
	
	/**
	 * Pausing stops the current scanner at once; resuming does not restart it, the next message 2
	 * does.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (this.paused) {
			stopScanner();
			System.out.println("");
		} else {
			System.out.println("");
		}
	}
	
	private boolean stopScanner() {
		if (Build.VERSION.SDK_INT < 21) {
			System.out.println("mScan4_3.stopScan");
			legacyScanner.stopScan();
		} else {
			lollipopScanner.stopScan();
		}
		return true;
	}


	/**
	 * Returns false for a null listener or mode, for a run already active, or when Bluetooth is
	 * off; otherwise the first window starts on the handler's next message, not inside this call.
	 */
	public boolean startScan(ScanMode mode, UUID[] serviceUuids, BleScanListener listener, int scanDuration, int scanInterval, int scanRepeats) {
		boolean flag = true;		
		ByteUtils.print("");
		
		if (listener == null || mode == null) {
			return false;
		}else {
			if (!isScanning()) {
				if (instance.isBluetoothEnabled()) {
					this.scanMode = mode;
					this.serviceUuids = serviceUuids;
					this.scanDuration = scanDuration;
					this.scanInterval = scanInterval;
					// A repeat count of 0 means scanning without end, stored as -1.
					if(scanRepeats==0) {
						this.scanRepeats = -1; 
					}else {
						this.scanRepeats = scanRepeats;
					}
					this.scanning = true;
					this.scanListener = listener;
					handler.sendEmptyMessage(2);
				}else {
					flag = false;
				}			
			}else {
				flag = false;
			}
		}
		return flag;
	}
	
	private MTBLEManager() {
		
	}
	
	/**
	 * Returns null below API 18; the context from the first successful call is kept, and later
	 * contexts are ignored.
	 */
	public static MTBLEManager getInstance(Context context) {
		if (instance == null) {
			if (Build.VERSION.SDK_INT < 18) {
				return null;
			} else {
				instance = new MTBLEManager();
				instance.init(context);
			}
		}
		return instance;
	}
	
	private void init(Context context) {
		this.context = context.getApplicationContext();
		bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// Only one of the two scanners is created, by the same SDK test that doScan and
		// stopScanner use; the other field stays null.
		if (Build.VERSION.SDK_INT < 21) {
			this.legacyScanner = new LegacyScanner(bluetoothAdapter);
		} else {
			this.lollipopScanner = new LollipopScanner(bluetoothAdapter);
		}
		this.context.registerReceiver(this.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	public boolean isAvailable() {
		if (bluetoothManager != null && bluetoothAdapter != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true once the enable or disable request is issued, not once the adapter has changed
	 * state.
	 */
	public boolean setEnabled(boolean enable) {
		if (!isAvailable()) {
			return false;
		}
		if (enable) {
			bluetoothAdapter.enable();
		} else {
			bluetoothAdapter.disable();
		}
		return true;
	}

	public boolean isBluetoothEnabled() {
		if (!isAvailable()) {
			return false;
		}
		return bluetoothAdapter.isEnabled();
	}

	
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {	
			if (!intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				return;
			}
			// Only an active run reacts; state changes while idle are ignored.
			if (isScanning()) {
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					// After power-on, the next window is scheduled 10000 ms later.
					handler.sendEmptyMessageDelayed(2, 10000);
				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
					stopScanner();
					handler.removeMessages(2);
					handler.removeMessages(3);
					// An endless run (-1) stays marked as scanning so the STATE_ON branch can
					// resume it; a finite run ends and reports bleunable.
					if(scanRepeats!=-1) {
						scanning=false;
						scanListener.onMessage(ErrorCode.byName.get("bleunable"));
					}
				}
			}
		}
	};

	public boolean isScanning() {
		return scanning;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		context.unregisterReceiver(stateReceiver);
	}
	
	@TargetApi(21)
	private class LollipopScanner {

		private BluetoothAdapter adapter;
		private BleScanListener listener;
		
		public LollipopScanner(BluetoothAdapter adapter) {
			this.adapter = adapter;
		}

		public boolean startScan(ScanMode mode, UUID[] serviceUuids, BleScanListener listener) {
			System.out.println("5.0 scan");
			boolean success = false;
			BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
			if (scanner != null) {
				this.listener = listener;

				List<ScanFilter> filters = new ArrayList<ScanFilter>();
				ScanFilter filter = null;
				
				// Builds one filter per UUID, and the platform matches any of them; with no UUIDs
				// the empty list reports all devices.
				if (serviceUuids != null && serviceUuids.length > 0) {
					for (UUID serviceUuid : serviceUuids) {
						filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid)).build();
						filters.add(filter);
					}
				}
				
				// FAST and any other value fall through to low latency.
				int scanMode;
				if (mode == ScanMode.LOWPOWER) {
					scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
				} else if (mode == ScanMode.BLANCE) {
					scanMode = ScanSettings.SCAN_MODE_BALANCED;
				} else {
					scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
				}
				
				ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(scanMode).build();
				
				scanner.startScan(filters, scanSettings, this.scanCallback);
				
				success = true;
			}
			return success;
		}

		public boolean stopScan() {
			// With the adapter off, no stop call is made.
			if (isBluetoothEnabled()) {
				BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
				if (scanner != null) {
					scanner.stopScan(this.scanCallback);
				}
			}
			return true;
		}

		private ScanCallback scanCallback = new ScanCallback() {

			@Override
			public void onScanResult(int callbackType, final ScanResult result) {
				super.onScanResult(callbackType, result);
				// Each result is posted to the handler, so onDeviceFound runs on the handler's
				// thread rather than the scanner's callback thread.
				if (result != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener.onDeviceFound(new MTBLEDevice(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi()));
						}
					});
				}

			}

			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				super.onBatchScanResults(results);
			}

			@Override
			public void onScanFailed(int errorCode) {
				super.onScanFailed(errorCode);
				// Platform failure codes 1 to 4 are passed on with their own number; any other
				// code is reported as 0.
				switch (errorCode) {
				case 1:
					listener.onError(1, "已经开启了扫描");
					break;
				case 2:
					listener.onError(2, "应用程序没有注册");
					break;
				case 3:
					listener.onError(3, "");
					break;
				case 4:
					listener.onError(4, "此设备不支持BLE");
					break;
				default:
					listener.onError(0, "");
					break;
				}
			}
		};
	}
	
	/**
	 * Used below API 21 through the adapter's startLeScan, which has no scan mode setting.
	 */
	private class LegacyScanner {

		private BluetoothAdapter adapter;
		
		public LegacyScanner(BluetoothAdapter adapter) {
			this.adapter = adapter;
		}

		private BleScanListener listener;

		public boolean startScan(UUID[] serviceUuids, BleScanListener listener) {
			System.out.println("4.3 scan");
			this.listener = listener;
			// The UUID array is passed straight through as the service filter.
			adapter.startLeScan(serviceUuids, leScanCallback);
			return true;
		}

		public boolean stopScan() {
			adapter.stopLeScan(leScanCallback);
			return true;
		}

		private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				// Posted to the handler like the API 21 path, so both paths report on the same
				// thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.onDeviceFound(new MTBLEDevice(device, scanRecord, rssi));
					}
				});
			}
		};

	}
}
