/*
 * Clicks each button of BluetoothActivity in turn, with a StandInLock registered, and checks the
 * resulting toast, log line or scanner state. The adapter starts disabled, so the enable button
 * has something to switch. Discovery and door results are read back from log lines under the tag
 * "=========" through logged.
 */
package com.smarthome.yun.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.isq.view1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.lock.StandInLock;

import static com.mt.sdk.ble.LockTests.ADDRESS;
import static com.mt.sdk.ble.LockTests.PASSWORD;
import static com.mt.sdk.ble.LockTests.freshManager;
import static com.mt.sdk.ble.LockTests.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

	@Before
	public void setUp() {
		freshManager();
		new StandInLock(ADDRESS, "BLE_OPEN_0101", PASSWORD);
	}

	/**
	 * Returns true when any message under that tag starts with text. Prefix matching lets the
	 * discovery check stop at "Rssi=-" and ignore the digits that follow.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("=========")) {
			if (item.msg.startsWith(text)) return true;
		}
		return false;
	}

	@Test
	public void eachButtonDoesItsJob() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		Activity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();

		activity.findViewById(R.id.btn_bleIsEnable).performClick();
		assertEquals("蓝牙功能已关闭", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_bleSetEnable).performClick();
		assertEquals("开启蓝牙成功", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_bleIsEnable).performClick();
		assertEquals("蓝牙功能已开启", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_bleStartDiscovery).performClick();
		// The line must carry the lock's name and address and a negative rssi, the "-" right after
		// Rssi=.
		runUntil(() -> logged("Name=BLE_OPEN_0101   Address=" + ADDRESS + "   Rssi=-"), 5000);
		activity.findViewById(R.id.btn_bleStopDiscovery).performClick();
		ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
		// The scan state is read from the Robolectric shadow of the adapter's LE scanner.
		assertTrue(scanner.getActiveScans().isEmpty());

		// the activity passes an empty address
		activity.findViewById(R.id.btn_openDoor).performClick();
		// Only the appearance of an onFailure line is checked, not its code.
		runUntil(() -> logged("onFailure"), 5000);

		activity.findViewById(R.id.btn_qrCodeCreate).performClick();
		// The pattern [0-9] matches exactly one digit, so the toast must be a single character.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("[0-9]"));
	}
}
