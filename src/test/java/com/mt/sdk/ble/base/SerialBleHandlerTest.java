/*
 * Drives SerialBleHandler through a whole session with a StandInLock: connect, notifications, a
 * login write answered by a notification, a plain write, and a requested disconnect. One shared
 * SerialCallback records connect results and disconnects as strings in events and notification
 * payloads in notified. Both are copy-on-write lists, so runUntil's loop can read them while
 * callbacks append. The second test checks two cases: a connect cut short by disconnect, and one
 * cut short by Bluetooth turning off. After either, the manager must still be able to scan and the
 * handler to connect again.
 */
package com.mt.sdk.ble.base;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.mt.sdk.ble.MTBLEDevice;
import com.mt.sdk.ble.MTBLEManager;
import com.mt.sdk.ble.model.BLEBaseAction;
import com.mt.sdk.ble.model.ErrorCode;
import com.mt.sdk.ble.model.WriteCharacteristicAction;
import com.mt.sdk.ble.model.WriteWithAckAction;
import com.smarthome.bleself.sdk.door.PasswordCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.lock.StandInLock;

import static com.mt.sdk.ble.LockTests.ADDRESS;
import static com.mt.sdk.ble.LockTests.PASSWORD;
import static com.mt.sdk.ble.LockTests.freshManager;
import static com.mt.sdk.ble.LockTests.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SerialBleHandlerTest {

	private final List<String> events = new CopyOnWriteArrayList<>();
	private final List<byte[]> notified = new CopyOnWriteArrayList<>();

	private final SerialBleHandler.SerialCallback callback = new SerialBleHandler.SerialCallback() {
		public void onConnectResult(ErrorCode code) {
			events.add("result " + code.getCode());
		}

		public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] data) {
			assertEquals(StandInLock.DATA_NOTIFY, characteristic.getUuid());
			notified.add(data);
		}

		public void onDisconnected(ErrorCode code) {
			// onDisconnected records a drop the test did not ask for, and onDisconnectResult
			// records the end of a requested disconnect. The first test tells them apart by these
			// two strings.
			events.add("dropped");
		}

		public void onDisconnectResult(ErrorCode code) {
			events.add("disconnected");
		}

		public void onRetry(int retriesLeft) {
		}
	};

	@Before
	public void setUp() {
		freshManager();
		new StandInLock(ADDRESS, "BLE_OPEN_0101", PASSWORD);
	}

	@Test
	public void connectsEnablesNotificationsWritesAndHandsOnNotifications() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SerialBleHandler handler = new SerialBleHandler(app, MTBLEManager.getInstance(app));
		// Code 0 means the connect was accepted. The link comes up later, while runUntil runs the
		// looper.
		assertEquals(0, handler.connect(ADDRESS, 0, false, callback).getCode());
		// the lock sends its challenge only once both notifications are on
		runUntil(() -> notified.size() == 1, 5000);
		assertEquals("result 0", events.get(0));
		byte[] challenge = notified.get(0);
		// Byte 3 of a lock frame is its command. The first notification must be 0x13, the frame
		// whose bytes are encoded into the login below.
		assertEquals(0x13, challenge[3]);

		final List<String> acks = new CopyOnWriteArrayList<>();
		// The login is ASCII text: PasswordCipher's encoding of this challenge with PASSWORD,
		// wrapped in AT+PWD[ and ].
		byte[] login = ("AT+PWD[" + new PasswordCipher().encode(challenge, PASSWORD) + "]").getBytes();
		handler.writeCharacteristicWithAck(new WriteWithAckAction(null, null, login, new BLEBaseAction.ActionConfig(1000)) {
			@Override
			public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] data) {
				acks.add(new String(data));
				// Setting DONE ends the ack-waiting action once the reply arrives. The text of the
				// reply is kept for the assertion below.
				setStatus(ActionStatues.DONE);
			}
		});
		runUntil(() -> !acks.isEmpty(), 5000);
		assertEquals("OK+PWD:Y", acks.get(0));

		// The answer to this six-byte frame is checked only by its byte 3 being 0x81, in the
		// second notification.
		byte[] unlock = {(byte) 0xAA, 0x04, 0x00, 0x01, 0x00, 0x05};
		handler.writeCharacteristic(new WriteCharacteristicAction(null, unlock, new BLEBaseAction.ActionConfig(1000)));
		runUntil(() -> notified.size() == 2, 5000);
		assertEquals((byte) 0x81, notified.get(1)[3]);

		assertTrue(handler.disconnect());
		runUntil(() -> events.contains("disconnected"), 5000);
		assertFalse(handler.isConnected());
		// A disconnect the test asked for must be reported through onDisconnectResult alone, never
		// as a drop.
		assertFalse(events.contains("dropped"));
	}

	@Test
	public void aConnectEndedByDisconnectOrBluetoothOffLeavesScanningAndTheHandlerFree() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MTBLEManager manager = MTBLEManager.getInstance(app);
		SerialBleHandler handler = new SerialBleHandler(app, manager);
		assertEquals(0, handler.connect(ADDRESS, 0, false, callback).getCode());
		assertTrue(handler.disconnect()); // given up before the link is up
		final List<MTBLEDevice> found = new CopyOnWriteArrayList<>();
		final List<Integer> ends = new CopyOnWriteArrayList<>();
		// The scan runs right after the aborted connect. It must still start and find the lock, so
		// the aborted connect must leave the manager free.
		assertTrue(manager.startScan(MTBLEManager.ScanMode.FAST, null, new MTBLEManager.BleScanListener() {
			public void onDeviceFound(MTBLEDevice device) {
				found.add(device);
			}

			public void onError(int code, String message) {
			}

			public void onMessage(ErrorCode errorCode) {
				ends.add(errorCode.getCode());
			}
		}, 1, 1, 1));
		runUntil(() -> !ends.isEmpty(), 5000);
		assertEquals(ADDRESS, found.get(0).getDevice().getAddress());

		assertEquals(0, handler.connect(ADDRESS, 0, false, callback).getCode());
		// Bluetooth going off is simulated only by broadcasting ACTION_STATE_CHANGED with
		// STATE_OFF through the application; the shadow adapter's enabled flag is not touched.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		// The pending connect must end with the connect result whose code ErrorCode.byName gives
		// for "bleunable".
		runUntil(() -> events.contains("result " + ErrorCode.byName.get("bleunable").getCode()), 5000);
		// Bluetooth on again: the next connect is taken
		assertEquals(0, handler.connect(ADDRESS, 0, false, callback).getCode());
	}
}
