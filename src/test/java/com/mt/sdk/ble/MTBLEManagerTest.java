/*
 * Scans with MTBLEManager for the StandInLock that setUp registers, and checks what the listener
 * receives. setUp clears the manager singleton and turns the sandbox adapter on before the lock is
 * made, so each test starts from a new manager. The scan is expected to report the lock through
 * onDeviceFound and to end with one onMessage.
 */
package com.mt.sdk.ble;

import com.mt.sdk.ble.model.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.lock.StandInLock;

import static com.mt.sdk.ble.LockTests.ADDRESS;
import static com.mt.sdk.ble.LockTests.PASSWORD;
import static com.mt.sdk.ble.LockTests.freshManager;
import static com.mt.sdk.ble.LockTests.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MTBLEManagerTest {

	@Before
	public void setUp() {
		freshManager();
		new StandInLock(ADDRESS, "BLE_OPEN_0101", PASSWORD);
	}

	@Test
	public void scanReportsDevicesThenEndsWithSuccess() throws Exception {
		final List<MTBLEDevice> found = new ArrayList<>();
		final List<Integer> messages = new ArrayList<>();
		MTBLEManager manager = MTBLEManager.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(manager.startScan(MTBLEManager.ScanMode.FAST, null, new MTBLEManager.BleScanListener() {
			public void onDeviceFound(MTBLEDevice device) {
				found.add(device);
			}

			public void onError(int code, String message) {
			}

			public void onMessage(ErrorCode errorCode) {
				messages.add(errorCode.getCode());
			}
		}, 1, 1, 1));
		// While the first scan is still running, a second start returns false.
		assertFalse(manager.startScan(MTBLEManager.ScanMode.FAST, null, null, 1, 1, 1));
		// The first onMessage marks the end of the scan. Its code 0 and the false isScanning are
		// checked only after it arrives.
		runUntil(() -> !messages.isEmpty(), 5000);
		assertEquals(0, (int) messages.get(0));
		assertFalse(manager.isScanning());
		assertEquals(ADDRESS, found.get(0).getDevice().getAddress());
		assertEquals("BLE_OPEN_0101", found.get(0).getDevice().getName());
		// A negative rssi shows the device came through a real scan result and not a default
		// value.
		assertTrue(found.get(0).getRssi() < 0);
	}
}
