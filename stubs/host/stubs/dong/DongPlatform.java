package stubs.dong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melsatra.jnisdk.IMobRegister;
import com.melsatra.jnisdk.IMobSetup;
import com.melsatra.jnisdk.IMobUser;
import com.melsatra.jnisdk.IMobView;
import com.melsatra.jnisdk.InfoDevConnectSucc;
import com.melsatra.jnisdk.InfoDevice;
import com.melsatra.jnisdk.InfoDeviceStatus;
import com.melsatra.jnisdk.InfoDownloadUrl;
import com.melsatra.jnisdk.InfoGroup;
import com.melsatra.jnisdk.InfoMediaData;
import com.melsatra.jnisdk.InfoUser;
import com.melsatra.jnisdk.InfoWifi;
import com.melsatra.jnisdk.LibUIInterface;
import com.melsatra.jnisdk.Packet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.gateway.GatewayDevice;
import stubs.server.StandInServer;

/**
 * Stand-in for the Dong intercom platform and its devices (the cloud behind the native client
 * library of com.melsatra.jnisdk): not the real platform. The Robolectric shadows in this package
 * hand every native call of IMobUser, IMobView, IMobSetup, IMobRegister, IMobListCache,
 * MobClientSDK and LibUIInterface to it, and it answers through the Java objects' sink methods as
 * the platform would. It keeps accounts with passwords, each device with its users and settings,
 * hands out handles, and is seeded from stubs/data/dong.json.
 *
 * Tunnel packets for what sits behind a device (e.g. the home gateway of the appliance control):
 * give the device stand-in a handler,
 *   DongPlatform.get().setTunnelHandler(deviceId, (device, packet) -> reply);
 * every packet that DongSDKProxy.requestSdkTunnel sends to that device and that is not an intercom
 * Packet (unlock, notify status) goes to the handler; a non-null reply comes back to the app through
 * onSdkTunnel(deviceId, reply). Without a handler the device answers nothing. A device seeded
 * with "gateway": true starts with the home gateway stand-in (stubs.gateway.GatewayDevice).
 *
 * Incoming call: raiseCall(deviceId) gives onAlarm to every signed-in user of the device. The SMS
 * code the registration "sends" is read with smsCodeSentTo(user).
 */
public class DongPlatform {

	/** Answers of the platform (results in the sinks, negative ones returned by the calls). */
	public static final int OK = 0;
	public static final int ERR_UNKNOWN_USER = 1;
	public static final int ERR_PASSWORD = 2;
	public static final int ERR_NO_DEVICE = 3;
	public static final int ERR_SMS_CODE = 4;
	public static final int ERR_DENIED = 5;
	public static final int ERR_PARAM = 6;
	public static final int ERR_NOT_INIT = -1;
	public static final int ERR_HANDLE = -2;

	/** Answers one tunnel packet for a device; null means no reply. */
	public interface TunnelHandler {
		byte[] onTunnel(Device device, byte[] packet);
	}

	public static class Account {
		public final String name;
		public String password;
		public final int userId;
		/** the push tokens the app set (pushOS -> token) */
		public final Map<Integer, String> pushTokens = new LinkedHashMap<>();

		Account(String name, String password, int userId) {
			this.name = name;
			this.password = password;
			this.userId = userId;
		}
	}

	public static class Device {
		public final int id;
		public final String serial;
		public String name;
		public String password;
		public short mainType;
		public short subType;
		public int capacity;
		public boolean online = true;
		public boolean lan;
		public final List<String> users = new ArrayList<>();
		public final List<String> rooms = new ArrayList<>();
		public final List<String> wifiSeen = new ArrayList<>();
		public String wifi;
		public String apSSID = "";
		public String registerInfo = "{}";
		public String indoorBound;
		public int doorOpens;
		public short lastCommand;
		public int quality = 1;
		public int[] bchs = {50, 50, 50, 50};
		public short[] audioQuality = {5, 5};
		public long micBytes;
		/** the recording being played back, as yyyyMMddHHmm */
		public long playing;
		/** recordings, as yyyyMMddHHmm */
		public final List<Long> records = new ArrayList<>();
		TunnelHandler tunnelHandler;

		Device(int id, String serial) {
			this.id = id;
			this.serial = serial;
		}

		InfoDevice toInfo() {
			InfoDevice info = new InfoDevice();
			info.dwDeviceID = id;
			info.deviceSerialNO = serial;
			info.deviceName = name;
			info.isOnline = online;
			info.dwCapacity = capacity;
			info.wDeviceMainType = mainType;
			info.wDeviceSubType = subType;
			info.devicePwd = password.getBytes(StandardCharsets.UTF_8);
			info.apSSID = apSSID;
			info.mRoomList = new ArrayList<>(rooms);
			info.dwStatus = online ? 1 : 0;
			info.statusMsg = online ? "online" : "offline";
			return info;
		}
	}

	/** A client's user object (IMobUser): a platform account session, or a LAN session. */
	static class Session {
		final IMobUser user;
		Account account;
		boolean lan;
		boolean scanning;
		final List<Integer> lanFound = new ArrayList<>();
		final List<Integer> lanLoggedIn = new ArrayList<>();
		List<InfoDevice> cache = new ArrayList<>();
		List<InfoGroup> groups = new ArrayList<>();

		Session(IMobUser user) {
			this.user = user;
		}
	}

	static class View {
		final IMobView view;
		final Session session;
		volatile Device device;
		volatile Thread stream;
		volatile boolean paused;
		volatile int speed = 1;

		View(IMobView view, Session session) {
			this.view = view;
			this.session = session;
		}
	}

	static class Setup {
		final IMobSetup setup;
		final View view;
		long day;
		int hour;

		Setup(IMobSetup setup, View view) {
			this.setup = setup;
			this.view = view;
		}
	}

	private static DongPlatform sInstance;

	public static synchronized DongPlatform get() {
		if (sInstance == null) {
			sInstance = new DongPlatform();
		}
		return sInstance;
	}

	/** Ends every session and stream and forgets all data; the next get() seeds afresh. */
	public static synchronized void reset() {
		if (sInstance != null) {
			for (View v : sInstance.views.values()) {
				v.stream = null;
			}
		}
		sInstance = null;
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<Integer, Device> devices = new LinkedHashMap<>();
	private final List<JsonObject> groupSeed = new ArrayList<>();
	private final List<JsonObject> downloadSeed = new ArrayList<>();
	private final List<String> appIds = new ArrayList<>();
	private final Map<Integer, Session> sessions = new HashMap<>();
	private final Map<Integer, View> views = new HashMap<>();
	private final Map<Integer, Setup> setups = new HashMap<>();
	private final Map<Integer, IMobRegister> registers = new HashMap<>();
	private final Map<String, String> smsSent = new HashMap<>();
	private final Map<String, Boolean> smsChecked = new HashMap<>();
	private final Random random = new Random();
	private LibUIInterface uiInterface;
	private String appId;
	private int nextHandle = 1;
	private int nextUserId = 5000;

	private DongPlatform() {
		JsonObject seed = StandInServer.loadData("dong.json");
		for (JsonElement e : seed.getAsJsonArray("appIds")) {
			appIds.add(e.getAsString());
		}
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			accounts.put(a.get("name").getAsString(), new Account(a.get("name").getAsString(),
					a.get("password").getAsString(), a.get("userId").getAsInt()));
		}
		for (JsonElement e : seed.getAsJsonArray("devices")) {
			JsonObject o = e.getAsJsonObject();
			Device d = new Device(o.get("id").getAsInt(), o.get("serial").getAsString());
			d.name = o.get("name").getAsString();
			d.password = o.get("password").getAsString();
			d.mainType = o.get("mainType").getAsShort();
			d.subType = o.get("subType").getAsShort();
			d.capacity = o.get("capacity").getAsInt();
			d.lan = o.has("lan") && o.get("lan").getAsBoolean();
			strings(o, "users", d.users);
			strings(o, "rooms", d.rooms);
			strings(o, "wifiSeen", d.wifiSeen);
			if (o.has("registerInfo")) {
				d.registerInfo = o.get("registerInfo").toString();
			}
			if (o.has("records")) {
				for (JsonElement r : o.getAsJsonArray("records")) {
					d.records.add(r.getAsLong());
				}
			}
			if (o.has("gateway") && o.get("gateway").getAsBoolean()) {
				d.tunnelHandler = new GatewayDevice();
			}
			devices.put(d.id, d);
		}
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			groupSeed.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("downloadUrls")) {
			downloadSeed.add(e.getAsJsonObject());
		}
	}

	private static void strings(JsonObject o, String key, List<String> into) {
		if (o.has(key)) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				into.add(e.getAsString());
			}
		}
	}

	// ------------------------------------------------------------------ for tests and other parts

	public synchronized Account account(String name) {
		return accounts.get(name);
	}

	public synchronized Device device(int id) {
		return devices.get(id);
	}

	public synchronized void setTunnelHandler(int deviceId, TunnelHandler handler) {
		devices.get(deviceId).tunnelHandler = handler;
	}

	public synchronized boolean isSignedIn(String accountName) {
		for (Session s : sessions.values()) {
			if (s.account != null && !s.lan && s.account.name.equals(accountName)) {
				return true;
			}
		}
		return false;
	}

	public synchronized String smsCodeSentTo(String user) {
		return smsSent.get(user);
	}

	public synchronized String appId() {
		return appId;
	}

	/** Rings the device's call: every signed-in user of the device gets onAlarm. Returns how many. */
	public int raiseCall(int deviceId) {
		List<Session> to = new ArrayList<>();
		Device d;
		synchronized (this) {
			d = devices.get(deviceId);
			if (d == null) {
				return 0;
			}
			for (Session s : sessions.values()) {
				if (s.account != null && !s.lan && d.users.contains(s.account.name)) {
					to.add(s);
				}
			}
		}
		for (Session s : to) {
			InfoDevice info = d.toInfo();
			info.dwAlarmType = 1;
			s.user.onAlarm(s.user, new ArrayList<>(Arrays.asList(info)));
		}
		return to.size();
	}

	// ------------------------------------------------------------------ MobClientSDK

	synchronized int init(String appId) {
		if (appId == null || !appIds.contains(appId)) {
			this.appId = null;
			return ERR_DENIED;
		}
		this.appId = appId;
		return OK;
	}

	synchronized boolean reInit() {
		return appId != null;
	}

	synchronized void finish() {
		appId = null;
	}

	synchronized int deviceIdBySerial(String serial) {
		Device d = bySerial(serial);
		return d == null ? -1 : d.id;
	}

	synchronized int deviceTypeBySerial(String serial) {
		Device d = bySerial(serial);
		return d == null ? -1 : d.mainType;
	}

	private Device bySerial(String serial) {
		for (Device d : devices.values()) {
			if (d.serial.equals(serial)) {
				return d;
			}
		}
		return null;
	}

	synchronized void setUIInterface(LibUIInterface ui) {
		uiInterface = ui;
	}

	// ------------------------------------------------------------------ IMobUser

	/** Hands out a new handle for the client's object; 0 means none. */
	private <T> int handle(Map<Integer, T> into, T object) {
		int h = nextHandle++;
		into.put(h, object);
		return h;
	}

	synchronized int createUser(IMobUser user) {
		return appId == null ? 0 : handle(sessions, new Session(user));
	}

	synchronized int destroyUser(int handle) {
		Session s = sessions.remove(handle);
		if (s == null) {
			return ERR_HANDLE;
		}
		for (Map.Entry<Integer, View> e : new ArrayList<>(views.entrySet())) {
			if (e.getValue().session == s) {
				destroyView(e.getKey());
			}
		}
		return OK;
	}

	private Session session(int handle) {
		return sessions.get(handle);
	}

	/**
	 * The client passes, in order: "", 0, the user name, the password, 2, and its push info. A null
	 * password is the direct login (directLogin).
	 */
	int login(int handle, String userName, String password, int pushOS, String pushToken) {
		Session s;
		Account a;
		synchronized (this) {
			s = session(handle);
			if (s == null) {
				return ERR_HANDLE;
			}
			a = accounts.get(userName);
		}
		s.user.onConnect(s.user);
		if (a == null) {
			s.user.onUserError(s.user, ERR_UNKNOWN_USER);
			return OK;
		}
		if (password != null && !a.password.equals(password)) {
			s.user.onUserError(s.user, ERR_PASSWORD);
			return OK;
		}
		synchronized (this) {
			s.account = a;
			s.lan = false;
			if (pushToken != null && !pushToken.isEmpty()) {
				a.pushTokens.put(pushOS, pushToken);
			}
			s.cache = readStoredList(a);
		}
		InfoUser info = new InfoUser();
		info.dwUserID = a.userId;
		info.userName = a.name;
		s.user.onAuthenticate(s.user, info);
		return OK;
	}

	/** Direct login: an account already known to this client, by name. */
	int directLogin(int handle, String userName) {
		return login(handle, userName, null, 0, null);
	}

	/** Works on the platform's data, under its lock, for a session; returns the result for the client. */
	private interface Work {
		int apply(Session s);
	}

	/** Works on one of the session account's devices, under the platform's lock. */
	private interface DeviceWork {
		int apply(Session s, Device d);
	}

	/** Tells the client the result of its request, outside the platform's lock. */
	private interface Answer {
		void tell(IMobUser user, int result);
	}

	/**
	 * One request of a session signed in to an account (or, with lanToo, a LAN session): ERR_HANDLE
	 * without one, else the work's result reaches the client through the answer.
	 */
	private int request(int handle, boolean lanToo, Work work, Answer answer) {
		Session s;
		int result;
		synchronized (this) {
			s = session(handle);
			if (s == null || (s.account == null && !(lanToo && s.lan))) {
				return ERR_HANDLE;
			}
			result = work.apply(s);
		}
		answer.tell(s.user, result);
		return OK;
	}

	/** A request on one of the account's own devices: ERR_NO_DEVICE for another or an unknown one. */
	private int onOwnDevice(int handle, int deviceId, DeviceWork work, Answer answer) {
		return request(handle, false, s -> {
			Device d = devices.get(deviceId);
			return d == null || !d.users.contains(s.account.name) ? ERR_NO_DEVICE : work.apply(s, d);
		}, answer);
	}

	/** Makes a known account a user of the device. */
	private int authorize(Device d, String userName) {
		if (!accounts.containsKey(userName)) {
			return ERR_UNKNOWN_USER;
		}
		if (!d.users.contains(userName)) {
			d.users.add(userName);
		}
		return OK;
	}

	int setPushInfo(int handle, int type, int pushOS, String token) {
		return request(handle, false, s -> {
			if (type == 0) {
				s.account.pushTokens.remove(pushOS);
			} else {
				s.account.pushTokens.put(pushOS, token);
			}
			return OK;
		}, (u, r) -> u.onSetPushInfo(u));
	}

	/** Fills the client's list cache, stores the list as XML through LibUIInterface, then tells it. */
	int getList(int handle) {
		Session s;
		ArrayList<InfoDevice> list;
		ArrayList<InfoGroup> groups;
		ArrayList<InfoDeviceStatus> status = new ArrayList<>();
		synchronized (this) {
			s = session(handle);
			if (s == null || (s.account == null && !s.lan)) {
				return ERR_HANDLE;
			}
			list = new ArrayList<>();
			for (Device d : visible(s)) {
				list.add(d.toInfo());
				InfoDeviceStatus st = new InfoDeviceStatus();
				st.dwDeviceID = d.id;
				st.isOnline = d.online;
				status.add(st);
			}
			groups = new ArrayList<>();
			if (!s.lan) {
				for (JsonObject g : groupSeed) {
					if (g.get("account").getAsString().equals(s.account.name)) {
						InfoGroup group = new InfoGroup();
						group.dwGroupID = g.get("id").getAsInt();
						group.groupName = g.get("name").getAsString();
						for (JsonElement id : g.getAsJsonArray("devices")) {
							if (list.stream().anyMatch(i -> i.dwDeviceID == id.getAsInt())) {
								group.deviceIDs.add(id.getAsInt());
							}
						}
						groups.add(group);
					}
				}
			}
			s.cache = list;
			s.groups = groups;
		}
		if (!s.lan) {
			storeList(s.account, list);
		}
		s.user.onDeviceList(s.user, list);
		s.user.onGroupList(s.user, groups);
		s.user.onDeviceStatusList(s.user, status);
		s.user.onNewListInfo(s.user);
		return OK;
	}

	private List<Device> visible(Session s) {
		List<Device> out = new ArrayList<>();
		if (s.lan) {
			for (int id : s.lanFound) {
				out.add(devices.get(id));
			}
		} else {
			for (Device d : devices.values()) {
				if (d.users.contains(s.account.name)) {
					out.add(d);
				}
			}
		}
		return out;
	}

	synchronized ArrayList<InfoDevice> cachedDevices(int handle, int first, int size) {
		Session s = session(handle);
		return s == null ? new ArrayList<InfoDevice>() : page(s.cache, first, size);
	}

	synchronized ArrayList<InfoGroup> cachedGroups(int handle, int first, int size) {
		Session s = session(handle);
		return s == null ? new ArrayList<InfoGroup>() : page(s.groups, first, size);
	}

	private static <T> ArrayList<T> page(List<T> all, int first, int size) {
		if (size <= 0) {
			return new ArrayList<>(all);
		}
		int from = Math.min(first * size, all.size());
		return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
	}

	int addDevice(int handle, String serial, String name) {
		return request(handle, true, s -> {
			Device d = bySerial(serial);
			int result;
			if (d == null) {
				result = ERR_NO_DEVICE;
			} else if (s.lan) {
				result = s.lanFound.contains(d.id) && s.lanLoggedIn.contains(d.id) ? OK : ERR_DENIED;
			} else {
				result = OK;
				if (!d.users.contains(s.account.name)) {
					d.users.add(s.account.name);
				}
			}
			if (result == OK && name != null && !name.isEmpty()) {
				d.name = name;
			}
			return result;
		}, (u, r) -> u.onAddDevice(u, r, serial));
	}

	int setDeviceName(int handle, int deviceId, String name) {
		return onOwnDevice(handle, deviceId, (s, d) -> {
			d.name = name;
			return OK;
		}, (u, r) -> u.onSetDeviceName(u, r));
	}

	int getDeviceUsers(int handle, int deviceId) {
		ArrayList<InfoUser> users = new ArrayList<>();
		return onOwnDevice(handle, deviceId, (s, d) -> {
			for (String name : d.users) {
				InfoUser u = new InfoUser();
				u.userName = name;
				u.dwUserID = accounts.containsKey(name) ? accounts.get(name).userId : 0;
				users.add(u);
			}
			return OK;
		}, (u, r) -> u.onGetDeviceUserInfo(u, users));
	}

	/** Authorizes another account on one of this account's devices. */
	int addDeviceUser(int handle, String userName, int deviceId) {
		return onOwnDevice(handle, deviceId, (s, d) -> authorize(d, userName),
				(u, r) -> u.onAddDeviceUser(u, r, deviceId));
	}

	/** Authorizes an account on a device by the device's password (the key). */
	int addDeviceUser2(int handle, String userName, int deviceId, String key) {
		return request(handle, false, s -> {
			Device d = devices.get(deviceId);
			return d == null ? ERR_NO_DEVICE : !d.password.equals(key) ? ERR_PASSWORD : authorize(d, userName);
		}, (u, r) -> u.onAddDeviceUser2(u, r));
	}

	int delDevice(int handle, int deviceId) {
		return onOwnDevice(handle, deviceId, (s, d) -> {
			d.users.remove(s.account.name);
			return OK;
		}, (u, r) -> u.onDelDevice(u, r));
	}

	int indoorBind(int handle, int deviceId, String code) {
		return onOwnDevice(handle, deviceId, (s, d) -> {
			if (!d.password.equals(code)) {
				return ERR_PASSWORD;
			}
			d.indoorBound = s.account.name;
			return OK;
		}, (u, r) -> u.onIndoorBindDevice(u, r));
	}

	int getDownloadUrls(int handle, int kind) {
		ArrayList<InfoDownloadUrl> urls = new ArrayList<>();
		return request(handle, false, s -> {
			for (JsonObject o : downloadSeed) {
				if (o.get("kind").getAsInt() == kind) {
					InfoDownloadUrl u = new InfoDownloadUrl();
					u.fileName = o.get("fileName").getAsString();
					u.url = o.get("url").getAsString();
					urls.add(u);
				}
			}
			return urls.isEmpty() ? ERR_PARAM : OK;
		}, (u, r) -> u.onGetDownloadUrls(u, r, urls));
	}

	/** Intercom packets are the device's own; any other packet goes to the device's handler. */
	int tunnel(int handle, int deviceId, byte[] data) {
		Session s;
		Device d;
		synchronized (this) {
			s = session(handle);
			if (s == null || (s.account == null && !s.lan)) {
				return ERR_HANDLE;
			}
			d = devices.get(deviceId);
			if (d == null || (!s.lan && !d.users.contains(s.account.name))) {
				return -ERR_NO_DEVICE;
			}
		}
		ByteBuffer in = ByteBuffer.wrap(data);
		if (data.length >= 8 && in.getInt(0) == Packet.MAGIC) {
			in.order(ByteOrder.LITTLE_ENDIAN);
			short cmd = in.getShort(4);
			synchronized (this) {
				switch (cmd) {
				case Packet.CMD_UNLOCK:
				case Packet.CMD_UNLOCK_RANDOM:
					d.doorOpens++;
					break;
				case Packet.CMD_REPORT_NOTIFY_STATUS:
					return OK;
				default:
					return -ERR_PARAM;
				}
			}
			s.user.onTunnelUnlock(s.user, deviceId);
			return OK;
		}
		TunnelHandler h = d.tunnelHandler;
		byte[] reply = h == null ? null : h.onTunnel(d, data);
		if (reply != null) {
			s.user.onSdkTunnel(s.user, deviceId, reply);
		}
		return OK;
	}

	// LAN: the devices marked "lan" in the seed are the ones on the phone's network.

	int lanStart(int handle) {
		Session s;
		synchronized (this) {
			s = session(handle);
			if (s == null) {
				return ERR_HANDLE;
			}
			s.lan = s.account == null;
			s.scanning = true;
			s.lanFound.clear();
			for (Device d : devices.values()) {
				if (d.lan) {
					s.lanFound.add(d.id);
				}
			}
		}
		return getList(handle);
	}

	synchronized int lanStop(int handle) {
		Session s = session(handle);
		if (s == null) {
			return ERR_HANDLE;
		}
		s.scanning = false;
		return OK;
	}

	int lanFlush(int handle) {
		Session s;
		synchronized (this) {
			s = session(handle);
			if (s == null || !s.scanning) {
				return ERR_HANDLE;
			}
		}
		return lanStart(handle);
	}

	/** Signs in to one LAN device with its own user "admin" and its password. */
	int lanLogin(int handle, int deviceId, String user, String password) {
		Session s;
		Device d;
		synchronized (this) {
			s = session(handle);
			if (s == null) {
				return ERR_HANDLE;
			}
			d = devices.get(deviceId);
			if (d == null || !s.lanFound.contains(deviceId)) {
				s.user.onUserError(s.user, ERR_NO_DEVICE);
				return OK;
			}
		}
		if (!"admin".equals(user) || !d.password.equals(password)) {
			s.user.onUserError(s.user, ERR_PASSWORD);
			return OK;
		}
		synchronized (this) {
			if (!s.lanLoggedIn.contains(deviceId)) {
				s.lanLoggedIn.add(deviceId);
			}
		}
		s.user.onConnect(s.user);
		InfoUser info = new InfoUser();
		info.userName = user;
		s.user.onAuthenticate(s.user, info);
		return OK;
	}

	// The device-list XML: the native side stores the list through LibUIInterface and reads it back
	// at the next sign-in, before the list is fetched again.

	private void storeList(Account a, List<InfoDevice> list) {
		LibUIInterface ui = uiInterface;
		if (ui == null) {
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeviceList user=\"")
				.append(esc(a.name)).append("\">\n");
		for (InfoDevice d : list) {
			xml.append("<Device id=\"").append(d.dwDeviceID).append("\" serial=\"").append(esc(d.deviceSerialNO))
					.append("\" name=\"").append(esc(d.deviceName)).append("\"/>\n");
		}
		xml.append("</DeviceList>\n");
		byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
		ui.javaUISetConfigureXml(bytes, bytes.length);
	}

	private List<InfoDevice> readStoredList(Account a) {
		List<InfoDevice> out = new ArrayList<>();
		LibUIInterface ui = uiInterface;
		String xml = ui == null ? "" : ui.javaUIGetConfigureXml();
		if (xml == null || xml.isEmpty()) {
			return out;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			if (!a.name.equals(doc.getDocumentElement().getAttribute("user"))) {
				return out;
			}
			NodeList nodes = doc.getElementsByTagName("Device");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				InfoDevice d = new InfoDevice();
				d.dwDeviceID = Integer.parseInt(e.getAttribute("id"));
				d.deviceSerialNO = e.getAttribute("serial");
				d.deviceName = e.getAttribute("name");
				d.mRoomList = new ArrayList<>();
				out.add(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ IMobView

	synchronized int createView(IMobView view, int userHandle) {
		Session s = session(userHandle);
		return s == null ? 0 : handle(views, new View(view, s));
	}

	synchronized int destroyView(int handle) {
		View v = views.remove(handle);
		if (v == null) {
			return ERR_HANDLE;
		}
		v.stream = null;
		setups.values().removeIf(st -> st.view == v);
		return OK;
	}

	synchronized View viewOf(int handle) {
		return views.get(handle);
	}

	synchronized int sendAudio(int viewHandle, int length) {
		View v = views.get(viewHandle);
		if (v == null || v.device == null) {
			return ERR_HANDLE;
		}
		v.device.micBytes += length;
		return OK;
	}

	/** Connects the view to a device the session may see, and streams its live video and sound. */
	int play(View v, int deviceId) {
		Device d;
		synchronized (this) {
			d = devices.get(deviceId);
			boolean allowed = d != null && (v.session.lan ? v.session.lanLoggedIn.contains(deviceId)
					: v.session.account != null && d.users.contains(v.session.account.name));
			if (!allowed) {
				d = null;
			}
		}
		if (d == null) {
			v.view.onViewError(v.view, ERR_NO_DEVICE);
			return OK;
		}
		v.device = d;
		InfoDevConnectSucc succ = new InfoDevConnectSucc();
		succ.dwDeviceID = deviceId;
		v.view.onConnect(v.view, OK, succ);
		v.view.onAuthenticate(v.view, OK);
		startStream(v, -1);
		return OK;
	}

	private void startStream(final View v, final long recordMinute) {
		final Device d = v.device;
		v.paused = false;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int frame = 0;
				int playbackFrames = 10;
				while (v.stream == Thread.currentThread()) {
					if (!v.paused) {
						InfoMediaData video = new InfoMediaData();
						video.pRawData = DongMedia.videoFrame(d.id, frame++);
						v.view.onVideoData(v.view, video);
						if (recordMinute < 0) {
							InfoMediaData audio = new InfoMediaData();
							audio.pRawData = DongMedia.audioFrame(frame);
							v.view.onAudioData(v.view, audio);
						} else if (--playbackFrames == 0) {
							v.stream = null;
							v.view.onPlaybackFinished(v.view);
							break;
						}
					}
					try {
						Thread.sleep(100 / Math.max(1, v.speed));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "DongPlatform-view-" + d.id);
		v.stream = t;
		t.setDaemon(true);
		t.start();
	}

	// ------------------------------------------------------------------ IMobSetup

	synchronized int createSetup(IMobSetup setup, int viewHandle) {
		View v = views.get(viewHandle);
		return v == null ? 0 : handle(setups, new Setup(setup, v));
	}

	synchronized int destroySetup(int handle) {
		return setups.remove(handle) == null ? ERR_HANDLE : OK;
	}

	synchronized Setup setup(int handle) {
		return setups.get(handle);
	}

	/** The device the setup's view plays, or null after onSetupError(ERR_NO_DEVICE). */
	Device deviceOf(Setup st) {
		Device d = st.view.device;
		if (d == null) {
			st.setup.onSetupError(st.setup, ERR_NO_DEVICE);
		}
		return d;
	}

	int stop(Setup st) {
		st.view.stream = null;
		return OK;
	}

	ArrayList<Integer> days(Device d) {
		ArrayList<Integer> out = new ArrayList<>();
		synchronized (this) {
			for (long r : d.records) {
				int day = (int) (r / 10000);
				if (!out.contains(day)) {
					out.add(day);
				}
			}
		}
		return out;
	}

	ArrayList<Byte> hours(Device d, int day) {
		ArrayList<Byte> out = new ArrayList<>();
		synchronized (this) {
			for (long r : d.records) {
				byte hour = (byte) (r / 100 % 100);
				if (r / 10000 == day && !out.contains(hour)) {
					out.add(hour);
				}
			}
		}
		return out;
	}

	ArrayList<Byte> minutes(Device d, int day, int hour) {
		ArrayList<Byte> out = new ArrayList<>();
		synchronized (this) {
			for (long r : d.records) {
				if (r / 10000 == day && r / 100 % 100 == hour) {
					out.add((byte) (r % 100));
				}
			}
		}
		return out;
	}

	/** Plays the recording of the minute of the day and hour asked last. */
	int playback(Setup st, int minute) {
		Device d = deviceOf(st);
		if (d == null) {
			return OK;
		}
		long record = (st.day * 100 + st.hour) * 100 + minute;
		if (!d.records.contains(record)) {
			st.view.view.onPlayError(st.view.view, ERR_PARAM, "no recording at " + record);
			return OK;
		}
		d.playing = record;
		startStream(st.view, record);
		return OK;
	}

	ArrayList<InfoWifi> wifiList(Device d) {
		ArrayList<InfoWifi> out = new ArrayList<>();
		int signal = 90;
		for (String ssid : d.wifiSeen) {
			InfoWifi w = new InfoWifi();
			w.ssid = ssid;
			w.signal = signal;
			signal -= 15;
			out.add(w);
		}
		return out;
	}

	// ------------------------------------------------------------------ IMobRegister

	synchronized int createRegister(IMobRegister register) {
		return appId == null ? 0 : handle(registers, register);
	}

	synchronized int destroyRegister(int handle) {
		return registers.remove(handle) == null ? ERR_HANDLE : OK;
	}

	/** state 0: no such user yet, an SMS code is sent; 1: the user exists. */
	int queryUser(int handle, String user) {
		IMobRegister r;
		int state;
		synchronized (this) {
			r = registers.get(handle);
			if (r == null) {
				return ERR_HANDLE;
			}
			state = accounts.containsKey(user) ? 1 : 0;
			if (state == 0) {
				smsSent.put(user, String.format("%06d", random.nextInt(1000000)));
				smsChecked.remove(user);
			}
		}
		r.onQueryUser(r, state);
		return OK;
	}

	int smsAuth(int handle, String user, String code) {
		IMobRegister r;
		boolean ok;
		synchronized (this) {
			r = registers.get(handle);
			if (r == null) {
				return ERR_HANDLE;
			}
			ok = code != null && code.equals(smsSent.get(user));
			if (ok) {
				smsChecked.put(user, true);
			}
		}
		if (ok) {
			r.onSmsAuth(r, OK);
		} else {
			r.onRegisterError(r, ERR_SMS_CODE);
		}
		return OK;
	}

	/** Creates the account whose SMS code was checked, with the password given twice. */
	int setSecret(int handle, String user, String password, String repeat) {
		IMobRegister r;
		int result;
		synchronized (this) {
			r = registers.get(handle);
			if (r == null) {
				return ERR_HANDLE;
			}
			if (!Boolean.TRUE.equals(smsChecked.get(user))) {
				result = ERR_SMS_CODE;
			} else if (password == null || password.isEmpty() || !password.equals(repeat)) {
				result = ERR_PARAM;
			} else {
				accounts.put(user, new Account(user, password, nextUserId++));
				smsChecked.remove(user);
				smsSent.remove(user);
				result = OK;
			}
		}
		if (result == OK) {
			r.onSetSecret(r, OK);
		} else {
			r.onRegisterError(r, result);
		}
		return OK;
	}
}
