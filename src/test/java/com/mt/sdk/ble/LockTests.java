package com.mt.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the Bluetooth tests: a fresh MTBLEManager with Bluetooth on, and a main looper that runs while waiting. */
public class LockTests {

	public static final String ADDRESS = "A4:C1:38:0D:21:7F";
	public static final String PASSWORD = "13572468";

	/** MTBLEManager is a process singleton; each test gets the adapter of its own sandbox. */
	public static void freshManager() {
		ReflectionHelpers.setStaticField(MTBLEManager.class, "instance", null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private static final Callable<Boolean> FOREVER = () -> false;

	/** Runs the main looper for realMs, as the threads of the door service run on. */
	public static void runFor(long realMs) throws Exception {
		runUntil(FOREVER, realMs);
	}

	/** Runs the main looper (50 ms of its clock a step) until done, or fails after realMs. */
	public static void runUntil(Callable<Boolean> done, long realMs) throws Exception {
		long until = System.currentTimeMillis() + realMs;
		while (!done.call()) {
			if (System.currentTimeMillis() > until) {
				if (done == FOREVER) return;
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}
}
