/*
 * Runs BleDoorManager's static API against a StandInLock. It covers the unlock result and the
 * frame the lock receives, failures caused by lock state, password, address and Bluetooth, the
 * Bluetooth switch, repeated scans, and window-bound passwords. setUp gives each test a fresh
 * manager and a new lock, kept in lock so tests can set its state and read what it received. Every
 * unlock goes through the unlock helper, which turns the callback into one signed int and checks
 * that it arrives exactly once.
 */
package com.smarthome.bleself.sdk;

import android.app.Application;

import com.mt.sdk.ble.MTBLEDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.lock.StandInLock;

import static com.mt.sdk.ble.LockTests.ADDRESS;
import static com.mt.sdk.ble.LockTests.PASSWORD;
import static com.mt.sdk.ble.LockTests.freshManager;
import static com.mt.sdk.ble.LockTests.runFor;
import static com.mt.sdk.ble.LockTests.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleDoorManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInLock lock;

	@Before
	public void setUp() {
		freshManager();
		lock = new StandInLock(ADDRESS, "BLE_OPEN_0101", PASSWORD);
	}

	/** Collects the one result of an unlock: onSuccess as +code, onFailure as -code. */
	private static class Result implements BleCallbacks.ResultCallback<Object> {
		/**
		 * code holds the signed result, and calls counts callbacks so that a second one can be
		 * detected.
		 */
		final AtomicInteger code = new AtomicInteger();
		final AtomicInteger calls = new AtomicInteger();

		public void onSuccess(Object result) {
			calls.incrementAndGet();
			// The success value is cast to Integer; a result of another type would throw
			// ClassCastException inside the callback.
			code.set((Integer) result);
		}

		public void onFailure(int code, String message) {
			calls.incrementAndGet();
			this.code.set(-code);
		}
	}

	private int unlock(String address, String password) throws Exception {
		final Result result = new Result();
		BleDoorManager.unlockDoor(address, password, app, result);
		// Waits up to 15 s of real time for the first callback, then runs the looper 600 ms more
		// so a late second callback is counted before the check.
		runUntil(() -> result.calls.get() > 0, 15000);
		runFor(600);
		assertEquals(1, result.calls.get());
		return result.code.get();
	}

	@Test
	public void unlockOpensTheLockWithAFrameOfTheCurrentTime() throws Exception {
		// The colons are stripped here, so unlockDoor must accept the twelve hex digits without
		// separators.
		assertEquals(1020, unlock(ADDRESS.replace(":", ""), PASSWORD));
		byte[] f = lock.getLastUnlockFrame();
		// AA, length 13, indicator 0, command 01; command 01, countdown 0001, mode 08 (BCD), then the time
		assertEquals(15, f.length);
		assertEquals("AA0D0001010001 08", String.format("%02X%02X%02X%02X%02X%02X%02X %02X",
				f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
		int sum = 0;
		// Checksum: bytes 1 to 13 are added as signed bytes, and the sum cut to one byte must
		// equal the last byte. For example, a total of 0x1A3 gives 0xA3.
		for (int i = 1; i < 14; i++) sum += f[i];
		assertEquals((byte) sum, f[14]);
		Calendar sent = Calendar.getInstance();
		sent.set(2000 + bcd(f[8]), bcd(f[9]) - 1, bcd(f[10]), bcd(f[11]), bcd(f[12]), bcd(f[13]));
		// The decoded time must lie within 30 s of now. The Calendar keeps the milliseconds from
		// getInstance, which is far inside that margin.
		assertTrue(Math.abs(sent.getTimeInMillis() - System.currentTimeMillis()) < 30000);
		// The lock's second received command must be AT+DISC, so the session ends after the
		// unlock.
		assertEquals("AT+DISC", lock.getReceivedCommands().get(1));
	}

	private static int bcd(byte b) {
		// Decodes one packed BCD byte, with the high nibble as tens and the low nibble as units.
		// For example, 0x25 gives 2*10+5 = 25. The mask keeps a negative byte from carrying sign
		// bits into the tens.
		return (b >> 4 & 0x0f) * 10 + (b & 0x0f);
	}

	@Test
	public void unlockFailsWithTheLocksReasonOrItsOwnCode() throws Exception {
		// The lock state is set before each unlock. 0x88 ends in onFailure (negative), and 0x04 in
		// onSuccess with its own code (positive).
		lock.setState(0x88);
		assertEquals(-1004, unlock(ADDRESS, PASSWORD));
		lock.setState(0x04);
		assertEquals(2023, unlock(ADDRESS, PASSWORD));
		assertEquals(-2010, unlock(ADDRESS, "24681357"));
		// After setAnswersUnlock(false), the unlock must still end in exactly one callback, a
		// failure. The helper's extra 600 ms would count a second one.
		lock.setAnswersUnlock(false);
		assertEquals(-2020, unlock(ADDRESS, PASSWORD));
	}

	@Test
	public void unlockFailsWithoutLockOrBluetoothOrAddress() throws Exception {
		// An address with no lock, an empty address and Bluetooth off each fail with their own
		// code. setBleEnabled comes last, so the first two run with Bluetooth on.
		assertEquals(-2001, unlock("00:11:22:33:44:55", PASSWORD));
		assertEquals(-2002, unlock("", PASSWORD));
		BleDoorManager.setBleEnabled(app, false);
		assertEquals(-2000, unlock(ADDRESS, PASSWORD));
	}

	@Test
	public void bluetoothSwitchAndScanWithRepeats() throws Exception {
		// setBleEnabled returns true for switching off, and isBleOpen then reflects it. Switching
		// back on keeps the scans below on an enabled adapter.
		assertTrue(BleDoorManager.setBleEnabled(app, false));
		assertFalse(BleDoorManager.isBleOpen(app));
		BleDoorManager.setBleEnabled(app, true);
		assertTrue(BleDoorManager.isBleOpen(app));
		// A second lock under another address and name. The assertion below expects only ADDRESS
		// in the results, so this device must not be reported.
		new StandInLock("00:11:22:33:44:56", "OTHER", PASSWORD);

		final List<String> found = new ArrayList<>();
		final AtomicInteger over = new AtomicInteger();
		BleCallbacks.ScanCallback2<Object> callback = new BleCallbacks.ScanCallback2<Object>() {
			public void onScan(MTBLEDevice device) {
				found.add(device.getDevice().getAddress());
			}

			public void onScanFail(int code, String message) {
			}

			public void onScanOver() {
				over.incrementAndGet();
			}
		};
		// two rounds of 1 s, 1 s apart
		BleDoorManager.startScan(app, 1, 1, 2, callback);
		runUntil(() -> over.get() > 0, 5000);
		assertFalse(found.isEmpty());
		assertTrue(found.stream().allMatch(ADDRESS::equals));

		// With a repeat count of 0, rounds are expected to go on until stopScan. More than 30
		// reports within 5 s shows they do.
		BleDoorManager.startScan(app, 1, 1, 0, callback);
		runUntil(() -> found.size() > 30, 5000);
		BleDoorManager.stopScan(app);
		// The looper is drained and the list cleared, then 5 s of looper time run. Any report
		// after that would mean a round was still scheduled. over staying at 1 shows stopScan adds
		// no onScanOver.
		shadowOf(getMainLooper()).idle();
		found.clear();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(found.isEmpty());
		assertEquals(1, over.get());
	}

	@Test
	public void passwordsHoldForTheirWindowOnly() {
		// The same seed and window must give the same eight digits. Moving the window by 300, or
		// changing the seed, must give another password.
		String p = BleDoorManager.generatePassword("seed", 1000, 1300, 8);
		assertEquals(8, p.length());
		assertTrue(p.matches("[0-9]{8}"));
		assertEquals(p, BleDoorManager.generatePassword("seed", 1000, 1300, 8));
		assertNotEquals(p, BleDoorManager.generatePassword("seed", 1300, 1600, 8));
		assertNotEquals(p, BleDoorManager.generatePassword("seed2", 1000, 1300, 8));
	}
}
