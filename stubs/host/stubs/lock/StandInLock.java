package stubs.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth door lock (a device; not its firmware), played through Robolectric's Bluetooth shadows on
 * the main looper. It advertises its name to every active LE scan, accepts a GATT connection and offers a data
 * service and an ack service (each a write and a notify characteristic with the 0x2902 descriptor). Once the app has
 * switched both notifications on it sends its 0x13 challenge frame (4 random bytes) on the data channel; it checks the
 * AT+PWD[...] answer on the ack channel with its own password (OK+PWD:Y or OK+PWD:N), answers a 0xAA unlock frame
 * (command 0x01) after a good login with a 0x81 frame carrying its state byte, and drops the link on AT+DISC.
 * Frames: AA, length (payload + 3), indicator, command, payload, checksum (sum of the bytes from length on).
 */
public class StandInLock {

	public static final UUID DATA_SERVICE = UUID.fromString("0000ff10-0000-1000-8000-00805f9b34fb");
	public static final UUID DATA_WRITE = UUID.fromString("0000ff11-0000-1000-8000-00805f9b34fb");
	public static final UUID DATA_NOTIFY = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
	public static final UUID ACK_SERVICE = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
	public static final UUID ACK_WRITE = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
	public static final UUID ACK_NOTIFY = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int ADVERTISING_INTERVAL_MS = 100;
	private static final int RSSI = -60;
	private static final int BOLT_MS = 300;

	private final Handler air = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice device;
	private final String name;
	private final String password;
	private volatile int state = 0x00;
	private volatile boolean answersUnlock = true;
	private volatile byte[] lastUnlockFrame;
	private final List<String> received = new ArrayList<>();

	/** Powers the lock on: from now on it advertises and accepts connections. */
	public StandInLock(String address, String name, String password) {
		this.name = name;
		this.password = password;
		device = adapter.getRemoteDevice(address);
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setName(name);
		shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				accept(gatt);
			}
		});
		air.post(advertise);
	}

	/** The state byte of the next 0x81 reply: 0x00 opened; bit 7 set: not opened; bits 0-3: the reason. */
	public void setState(int state) {
		this.state = state;
	}

	/** false: the lock takes unlock frames but never answers them. */
	public void setAnswersUnlock(boolean answersUnlock) {
		this.answersUnlock = answersUnlock;
	}

	/** The last unlock frame taken after a good login, as received. */
	public byte[] getLastUnlockFrame() {
		return lastUnlockFrame;
	}

	/** The AT commands taken on the ack channel, in order. */
	public synchronized List<String> getReceivedCommands() {
		return new ArrayList<>(received);
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
			if (scanner != null) {
				ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
				ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), RSSI,
						SystemClock.elapsedRealtimeNanos());
				for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
					if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
						scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
					}
				}
			}
			air.postDelayed(this, ADVERTISING_INTERVAL_MS);
		}
	};

	private static boolean matches(List<ScanFilter> filters, ScanResult result) {
		if (filters == null || filters.isEmpty()) return true;
		for (ScanFilter filter : filters) {
			if (filter.matches(result)) return true;
		}
		return false;
	}

	/** Flags, then the complete local name. */
	private byte[] advertisement() {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		out.write(0x01);
		out.write(0x06);
		out.write(n.length + 1);
		out.write(0x09);
		out.write(n, 0, n.length);
		return out.toByteArray();
	}

	/** A new GATT client of the app: the lock's table is offered and the link comes up a moment later. */
	private void accept(BluetoothGatt gatt) {
		final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		final Link link = new Link(gatt, shadow);
		link.data = service(DATA_SERVICE, DATA_WRITE, DATA_NOTIFY, shadow);
		link.ack = service(ACK_SERVICE, ACK_WRITE, ACK_NOTIFY, shadow);
		shadow.setGattCallback(link);
		air.post(new Runnable() {
			@Override
			public void run() {
				if (!adapter.isEnabled() || shadow.isClosed()) return;
				ShadowBluetoothManager manager = Shadow.extract(
						RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class));
				manager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
				shadow.notifyConnection(device.getAddress());
			}
		});
	}

	private static BluetoothGattService service(UUID uuid, UUID write, UUID notify, ShadowBluetoothGatt shadow) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		n.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(n);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(n);
		return service;
	}

	/** Ends the link from the lock's side, and the manager no longer lists it as connected. */
	private void drop(ShadowBluetoothGatt shadow) {
		if (shadow.isConnected()) shadow.notifyDisconnection(device.getAddress());
	}

	private void forget() {
		// ShadowBluetoothManager keeps its connected devices in a list it only adds to
		List<?> devices = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (device.equals(ReflectionHelpers.callInstanceMethod(devices.get(i), "device"))) devices.remove(i);
		}
	}

	static byte[] frame(int command, byte[] payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = (byte) 0xAA;
		f[1] = (byte) (payload.length + 3);
		f[2] = 0x00;
		f[3] = (byte) command;
		System.arraycopy(payload, 0, f, 4, payload.length);
		f[f.length - 1] = checksum(f);
		return f;
	}

	static byte checksum(byte[] f) {
		int sum = 0;
		for (int i = 1; i < f.length - 1; i++) sum += f[i];
		return (byte) sum;
	}

	/** What the lock expects after AT+PWD[: its password, byte by byte XOR the challenge, in hex. */
	private String expected(byte[] challenge) {
		byte[] key = password.getBytes(StandardCharsets.US_ASCII);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < key.length; i++) s.append(String.format("%02X", (key[i] ^ challenge[i % challenge.length]) & 0xff));
		return s.toString();
	}

	/** One connection: sits between the GATT client and the app's callback, as the air does. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGatt gatt;
		private final ShadowBluetoothGatt shadow;
		private final BluetoothGattCallback app;
		private final Set<UUID> notifying = new HashSet<>();
		private final StringBuilder text = new StringBuilder();
		BluetoothGattService data;
		BluetoothGattService ack;
		private byte[] challenge;
		private boolean loggedIn;

		Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow) {
			this.gatt = gatt;
			this.shadow = shadow;
			this.app = shadow.getGattCallback();
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				air.post(new Runnable() {
					@Override
					public void run() {
						forget();
					}
				});
			}
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			final boolean on = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			final UUID characteristic = descriptor.getCharacteristic().getUuid();
			app.onDescriptorWrite(g, descriptor, status);
			air.post(new Runnable() {
				@Override
				public void run() {
					if (on) notifying.add(characteristic); else notifying.remove(characteristic);
					if (challenge == null && notifying.contains(DATA_NOTIFY) && notifying.contains(ACK_NOTIFY)) {
						challenge = new byte[4];
						new SecureRandom().nextBytes(challenge);
						send(DATA_NOTIFY, frame(0x13, challenge));
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			final byte[] value = characteristic.getValue().clone();
			final UUID uuid = characteristic.getUuid();
			// taken before the app hears of the write, so chunks written from other threads keep their order
			air.post(new Runnable() {
				@Override
				public void run() {
					if (uuid.equals(DATA_WRITE)) takeFrame(value);
					else if (uuid.equals(ACK_WRITE)) takeText(value);
				}
			});
			app.onCharacteristicWrite(g, characteristic, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicRead(g, characteristic, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorRead(g, descriptor, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			app.onReadRemoteRssi(g, rssi, status);
		}

		private void takeFrame(byte[] f) {
			if (f.length < 5 || f[0] != (byte) 0xAA || f[1] != f.length - 2 || checksum(f) != f[f.length - 1]) return;
			if (f[3] == 0x01 && loggedIn) {
				lastUnlockFrame = f;
				if (!answersUnlock) return;
				final byte[] reply = frame(0x81, new byte[] {(byte) state});
				// the bolt takes a moment to move
				air.postDelayed(new Runnable() {
					@Override
					public void run() {
						send(DATA_NOTIFY, reply);
					}
				}, BOLT_MS);
			}
		}

		private void takeText(byte[] chunk) {
			text.append(new String(chunk, StandardCharsets.US_ASCII));
			String command = text.toString();
			if (command.equals("AT+DISC")) {
				text.setLength(0);
				record(command);
				drop(shadow);
			} else if (command.startsWith("AT+PWD[") && command.endsWith("]")) {
				text.setLength(0);
				record(command);
				loggedIn = challenge != null && command.equals("AT+PWD[" + expected(challenge) + "]");
				send(ACK_NOTIFY, (loggedIn ? "OK+PWD:Y" : "OK+PWD:N").getBytes(StandardCharsets.US_ASCII));
			}
		}

		private void send(UUID uuid, byte[] value) {
			if (!shadow.isConnected() || !notifying.contains(uuid)) return;
			BluetoothGattService service = uuid.equals(DATA_NOTIFY) ? data : ack;
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
			characteristic.setValue(value);
			app.onCharacteristicChanged(gatt, characteristic);
		}
	}

	private synchronized void record(String command) {
		received.add(command);
	}
}
