/*
 * Drives DongSDKProxy through the intercom's jobs under Robolectric against DongPlatform, checking
 * both the platform's resulting state and the callbacks the proxy hands back. Four anonymous
 * callback objects each append one short tagged string per callback to the shared events list, or
 * the register JSON to results. Each asynchronous step is then checked with awaitEvent, which
 * idles the main looper until the tag appears or five seconds pass. Most tests begin with signIn,
 * which goes through the real login screen so the app itself logs into Dong and loads the device
 * list; some then call play to start a device view before sending setting requests. The platform
 * and the Dong session are reset before the class and after every test, and setUp clears static
 * app fields and seeds a stored GeTui client id.
 */
package com.melsatra.dongsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.sq_account.WisqLoginActivity;
import com.melsatra.jnisdk.InfoDownloadUrl;
import com.melsatra.jnisdk.InfoGroup;
import com.melsatra.jnisdk.InfoUser;
import com.melsatra.jnisdk.InfoWifi;
import com.melsatra.push.DongPushMsgManager;
import com.smarthome.yun.GViewerXApplication;
import com.smarthome.yun.activity.VideoViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.selritro.aisq.main.AppTests;
import cn.selritro.wygl.R;
import stubs.dong.DongPlatform;

/** The intercom's jobs through DongSDKProxy, as WisqApp uses it, against the Dong platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DongSDKProxyTest {
	/**
	 * Account name typed into the login screen by signIn, and the name the platform's session,
	 * device users and indoor binding are checked against.
	 */
	private static final String ME = "zhangsan";
	/**
	 * Dong password used only to log straight back into Dong after the sign-out test has ended the
	 * app's session; the test expects the platform to accept it for ME.
	 */
	private static final String PASSWORD = "DONG_ACCOUNT_PASSWORD";

	/**
	 * Taken fresh from Robolectric in setUp for every test.
	 */
	private Application app;
	/**
	 * Tags written by the callbacks; a copy-on-write list can be appended to while another thread
	 * iterates it in contains or in the failure message.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * Holds whole values, such as the register info JSON, that are matched exactly rather than as
	 * an event tag.
	 */
	private final List<Object> results = new CopyOnWriteArrayList<>();

	/** Records the account events (registered after the app's sign-in, as a screen registers its own). */
	private final AbstractDongCallbackProxy.DongAccountCallbackImp account = new AbstractDongCallbackProxy.DongAccountCallbackImp() {
		@Override
		public int onAuthenticate(InfoUser infoUser) {
			events.add("auth:" + infoUser.userName);
			return 0;
		}

		@Override
		public int onUserError(int errorCode) {
			events.add("userError:" + errorCode);
			return 0;
		}

		@Override
		public int onNewListInfo() {
			events.add("list");
			return 0;
		}

		@Override
		public int onAddDevice(int result, String serial) {
			events.add("add:" + result + ":" + serial);
			return 0;
		}

		@Override
		public int onDelDevice(int result) {
			events.add("del:" + result);
			return 0;
		}

		@Override
		public int onSetDeviceName(int result) {
			events.add("name:" + result);
			return 0;
		}

		@Override
		public int onGetDeviceUserInfo(ArrayList<InfoUser> users) {
			// Collects the user names so List.toString gives a tag such as users:[zhangsan,
			// 13900139000], the exact form deviceListGroupsAndDeviceManagement awaits.
			List<String> names = new ArrayList<>();
			for (InfoUser u : users) {
				names.add(u.userName);
			}
			events.add("users:" + names);
			return 0;
		}

		@Override
		public int onAddDeviceUser(int result, int deviceId) {
			events.add("authorize:" + result + ":" + deviceId);
			return 0;
		}

		@Override
		public int onAddDeviceUser2(int result) {
			events.add("authorizeMyself:" + result);
			return 0;
		}

		@Override
		public int onSdkTunnel(int deviceId, byte[] data) {
			// The reply bytes are decoded as UTF-8, so the handler's reply to "ping" becomes the
			// tag tunnel:3001:re:ping.
			events.add("tunnel:" + deviceId + ":" + new String(data, StandardCharsets.UTF_8));
			return 0;
		}

		@Override
		public int onGetDownloadUrls(int result, ArrayList<InfoDownloadUrl> urls) {
			// Only the number of URLs is recorded; the device-management test expects 2.
			events.add("urls:" + result + ":" + urls.size());
			return 0;
		}

		@Override
		public int onIndoorBindDevice(int result) {
			events.add("bind:" + result);
			return 0;
		}
	};

	/**
	 * View callbacks, registered by initDongDevice before a device starts so the authentication,
	 * error, first-frame and playback-error answers are caught.
	 */
	private final AbstractDongCallbackProxy.DongDeviceCallbackImp device = new AbstractDongCallbackProxy.DongDeviceCallbackImp() {
		@Override
		public int onAuthenticate(int errorCode) {
			events.add("viewAuth:" + errorCode);
			return 0;
		}

		@Override
		public int onViewError(int errorCode) {
			events.add("viewError:" + errorCode);
			return 0;
		}

		@Override
		public int onVideoSucc() {
			events.add("video");
			return 0;
		}

		@Override
		public int onPlayError(int reason, String message) {
			events.add("playError:" + reason);
			return 0;
		}
	};

	/**
	 * Setting callbacks, registered by initDongDeviceSetting only after the device has started, as
	 * in play.
	 */
	private final AbstractDongCallbackProxy.DongDeviceSettingCallbackImp setting = new AbstractDongCallbackProxy.DongDeviceSettingCallbackImp() {
		@Override
		public int onOpenDoor(int errorCode) {
			events.add("door:" + errorCode);
			return 0;
		}

		@Override
		public int onSetupError(int errorCode) {
			events.add("setupError:" + errorCode);
			return 0;
		}

		@Override
		public int onWifiList(ArrayList<InfoWifi> list) {
			// The tag carries the list size and the first network's SSID, for example
			// wifi:2:home-5g for the platform's two networks.
			events.add("wifi:" + list.size() + ":" + list.get(0).ssid);
			return 0;
		}

		@Override
		public int onSetPlatformWifi(int errorCode) {
			events.add("setWifi:" + errorCode);
			return 0;
		}

		@Override
		public int onForgetPlatformWifi(int errorCode) {
			events.add("forgetWifi:" + errorCode);
			return 0;
		}

		@Override
		public int onSetAP(int errorCode) {
			events.add("ap:" + errorCode);
			return 0;
		}

		@Override
		public int onGetQuality(int quality) {
			events.add("quality:" + quality);
			return 0;
		}

		@Override
		public int onGetBCHS(int brightness) {
			events.add("bchs:" + brightness);
			return 0;
		}

		@Override
		public int onGetAudioQuality(short quality) {
			events.add("audio:" + quality);
			return 0;
		}

		@Override
		public int onGetRegisterInfo(String json) {
			// Goes to results, not events, so the JSON can be compared whole.
			results.add(json);
			return 0;
		}

		@Override
		public int onSetRegisterInfo(int errorCode) {
			events.add("setRegister:" + errorCode);
			return 0;
		}
	};

	/**
	 * Registration callbacks, installed with intDongRegister without any sign-in.
	 */
	private final AbstractDongCallbackProxy.DongRegisterCallbackImp register = new AbstractDongCallbackProxy.DongRegisterCallbackImp() {
		@Override
		public int onQueryUser(int state) {
			events.add("query:" + state);
			return 0;
		}

		@Override
		public int onSmsAuth(int errorCode) {
			events.add("sms:" + errorCode);
			return 0;
		}

		@Override
		public int onSetSecret(int errorCode) {
			events.add("secret:" + errorCode);
			return 0;
		}

		@Override
		public int onRegisterError(int errorCode) {
			events.add("registerError:" + errorCode);
			return 0;
		}
	};

	/**
	 * A fresh platform and no Dong session for the first test's app; @After does the same for the next. The app
	 * is made before @Before, and WisqApp.onCreate starts the Dong SDK on the platform there.
	 */
	@BeforeClass
	public static void freshPlatform() throws Exception {
		AppTests.server();
		DongSDKProxy.loginOut();
		DongPlatform.reset();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Zeroed so signIn's wait only ends once this test's own device list has set it to 3001;
		// the push info is cleared so one left by an earlier test does not carry over.
		GViewerXApplication.wx82_devid = 0;
		DongPushMsgManager.mGeTuiInfoPush = null;
		// the GeTui client id kept from an earlier start
		app.getSharedPreferences("dong_push", Context.MODE_PRIVATE).edit().putString("getui_cid", "gt-cid-1").commit();
	}

	@After
	public void tearDown() {
		// The device is stopped before the sign-out and the platform reset, so no view outlives
		// the session into the next test.
		DongSDKProxy.requestStopDeice();
		DongSDKProxy.loginOut();
		DongPlatform.reset();
	}

	/**
	 * Polls every 20 ms until done holds; on timeout it fails with the events seen so far, which
	 * shows which step never arrived.
	 */
	private void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Idled on every pass so that work posted to the main looper, such as callback
			// delivery, runs before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("no " + what + " in " + events);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	private void awaitEvent(String event) {
		await(event, () -> events.contains(event));
	}

	/** Signs in to the app with the login screen: WisqApp logs into Dong and its callback fetches the list. */
	private void signIn() {
		// setup() takes the screen through create, start and resume so its views exist before they
		// are filled in.
		WisqLoginActivity login = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ba_login_account)).setText(ME);
		((EditText) login.findViewById(R.id.ba_login_password)).setText("123456");
		login.findViewById(R.id.ba_login_submit).performClick();
		// The click only starts the app's sign-in; the list arrives later through WisqApp's
		// callback, and device 3001 in wx82_devid is the sign that it has.
		await("the device list after the app's sign-in", () -> GViewerXApplication.wx82_devid == 3001);
	}

	private DongPlatform platform() {
		return DongPlatform.get();
	}

	/** Plays device 3001 on a SurfaceView, as VideoViewActivity does, with the setting object ready. */
	private void play() {
		DeviceInfo info = DongSDKProxy.requestGetDeviceListFromCache().get(0);
		// Registered before the start so the view events go to device; requestStartPlayDevice must
		// return 0 before the setting callback is added and channel 0 is played.
		DongSDKProxy.initDongDevice(device);
		assertEquals(0, DongSDKProxy.requestStartPlayDevice(app, new SurfaceView(app), info));
		DongSDKProxy.initDongDeviceSetting(setting);
		DongSDKProxy.requestRealtimePlayWithChannelId(info.dwDeviceID, 0);
		awaitEvent("video");
	}

	@Test
	public void signInLogsIntoDongSetsPushAndFetchesTheList() {
		// Checked before signIn: WisqApp.onCreate has already started the SDK on the platform with
		// the app's id.
		assertEquals("dong-app-0001", platform().appId());
		signIn();

		assertTrue(platform().isSignedIn(ME));
		// The client id seeded in setUp reaches the platform under push type 4, the type the push
		// manager lists GeTui under.
		assertEquals("gt-cid-1", platform().account(ME).pushTokens.get(4));
		assertEquals(2, DongSDKProxy.requestGetDeviceListFromCache().size());
	}

	@Test
	public void wrongDongPasswordGivesUserError() {
		// No app sign-in here: the account callback is installed directly and login is called with
		// a bad password.
		DongSDKProxy.initDongAccount(account);
		DongSDKProxy.login(ME, "wrong");
		awaitEvent("userError:" + DongPlatform.ERR_PASSWORD);
		assertFalse(platform().isSignedIn(ME));
	}

	@Test
	public void incomingCallOpensTheVideoScreenWhichShowsVideoAndOpensTheDoor() {
		signIn();
		// One for the signed-in session; the same call returns 0 after sign-out in the XML test.
		assertEquals(1, platform().raiseCall(3001));
		await("screen started by the call", () -> shadowOf(app).peekNextStartedActivity() != null);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
		// The call starts the screen outside any activity, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Built with the started intent so the screen reads the call's extras and starts playing
		// on its own.
		ActivityController<VideoViewActivity> screen = Robolectric.buildActivity(VideoViewActivity.class, started).setup();
		TextView state = screen.get().findViewById(R.id.dong_video_state);
		await("video", () -> app.getString(R.string.dong_video_playing).equals(state.getText().toString()));
		// The view reports the width of the device's frames, 64, once playing.
		assertEquals(64, DongSDKProxy.requestGetVideoWidth());

		screen.get().findViewById(R.id.dong_video_unlock).performClick();
		await("the door open", () -> platform().device(3001).doorOpens == 1);

		screen.pause().stop().destroy();
		// Destroying the screen releases the device object, so initCompleteDongDevice then reports
		// false.
		assertFalse(DongSDKProxy.initCompleteDongDevice());
	}

	@Test
	public void deviceListGroupsAndDeviceManagement() {
		signIn();
		DongSDKProxy.registerAccountCallback(account);
		ArrayList<InfoGroup> groups = DongSDKProxy.requestGetInfoGroupFromCache();
		// The two cached group names in the order the cache gives them.
		assertEquals("[1号楼, 小区]", "[" + groups.get(0).groupName + ", " + groups.get(1).groupName + "]");
		assertEquals(1, DongSDKProxy.requestGetInfoGroupFromCache(1, 1, false).size());

		// Each request returns at once and is answered through the account callbacks, so every
		// step waits for its tag; later steps rely on device 3003 added here.
		DongSDKProxy.requestAddDevice("SN30030003", "新门口机");
		awaitEvent("add:0:SN30030003");
		DongSDKProxy.requestSetDeviceName(3003, "后门");
		awaitEvent("name:0");
		DongSDKProxy.requestGetDeviceAuthorizeAccounts(3002);
		awaitEvent("users:[zhangsan, 13900139000]");
		DongSDKProxy.requestAuthorize("13900139000", 3001);
		awaitEvent("authorize:0:3001");
		DongSDKProxy.requestAuthorizeMyself(ME, 3003, "000000");
		awaitEvent("authorizeMyself:0");
		DongSDKProxy.requestIndoorBindDevice(3001, "123456");
		awaitEvent("bind:0");
		assertEquals(ME, platform().device(3001).indoorBound);
		DongSDKProxy.requestGetDownloadUrls(1);
		awaitEvent("urls:0:2");

		// Cleared so the list tag awaited next can only come from this refresh, not from the
		// sign-in.
		events.clear();
		DongSDKProxy.requestGetDeviceListFromPlatform();
		awaitEvent("list");
		// Index 2 is the device added above, now carrying the name set through
		// requestSetDeviceName.
		assertEquals("后门", DongSDKProxy.requestGetDeviceListFromCache().get(2).deviceName);
		DongSDKProxy.requestDeleteDevice(3003, 0);
		awaitEvent("del:0");
		// Deleting removes ME from the device's users on the platform.
		assertFalse(platform().device(3003).users.contains(ME));
	}

	@Test
	public void tunnelPacketsReachTheDeviceHandlerAndItsReplyComesBack() {
		signIn();
		DongSDKProxy.registerAccountCallback(account);
		// The handler echoes each packet with a "re:" prefix, so "ping" comes back as "re:ping".
		platform().setTunnelHandler(3001, (dev, packet) -> ("re:" + new String(packet, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		// The call itself returns 0; the reply only arrives later through onSdkTunnel.
		assertEquals(0, DongSDKProxy.requestSdkTunnel(3001, "ping".getBytes(StandardCharsets.UTF_8)));
		awaitEvent("tunnel:3001:re:ping");
	}

	@Test
	public void liveViewSoundMicSnapshotRecordAndStop() throws Exception {
		signIn();
		play();
		assertEquals(64, DongSDKProxy.requestGetVideoWidth());
		assertEquals(48, DongSDKProxy.requestGetVideoHight());
		// Sound is opened and closed once before the listener exists, then reopened, so the wait
		// shows that a reopened sound still plays the device's audio.
		assertEquals(0, DongSDKProxy.requestOpenPhoneSound());
		assertEquals(0, DongSDKProxy.requestClosePhoneSound());
		final int[] played = {0};
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		assertEquals(0, DongSDKProxy.requestOpenPhoneSound()); // opened again: the device's sound plays
		await("the device's sound played", () -> played[0] > 0);
		assertEquals(0, DongSDKProxy.requestClosePhoneSound());

		// The mic sends sound to the device, counted in micBytes on the platform.
		DongSDKProxy.requestOpenPhoneMic();
		await("mic sound at the device", () -> platform().device(3001).micBytes > 0);
		DongSDKProxy.requestClosePhoneMic();

		File dir = new File(app.getFilesDir(), "shots");
		String shot = DongSDKProxy.requestTakePicture(dir.getPath(), DongSDKProxy.requestGetDeviceListFromCache().get(0));
		// The snapshot is written into the given directory under a name starting with the device's
		// serial and an underscore, and must not be empty.
		assertTrue(shot.startsWith(new File(dir, "SN30010001_").getPath()) && new File(shot).length() > 0);

		assertEquals(0, DongSDKProxy.requestOpenRecord());
		File records = new File(Environment.getExternalStorageDirectory(), "DongRecord");
		// Taken right after the record starts: the file exists in external storage's DongRecord
		// directory while recording.
		File record = records.listFiles()[0];
		// Gives the record time to take frames before it is closed.
		Thread.sleep(400);
		assertEquals(0, DongSDKProxy.requestCloseRecord());
		byte[] avi = Files.readAllBytes(record.toPath());
		// The file must start with a RIFF header and hold an AVI video-frame chunk id; ISO-8859-1
		// maps each byte to one char so contains sees the raw bytes.
		assertEquals("RIFF", new String(avi, 0, 4, StandardCharsets.US_ASCII));
		assertTrue(new String(avi, StandardCharsets.ISO_8859_1).contains("00dc"));

		DongSDKProxy.requestStopDeice();
		assertFalse(DongSDKProxy.initCompleteDongDeviceSetting());
		// After the stop the setting object is gone and the width gives -1000, the same code calls
		// get before any init.
		assertEquals(-1000, DongSDKProxy.requestGetVideoWidth());
	}

	@Test
	public void deviceSettingsAnswerWithTheDevicesValues() {
		signIn();
		play();
		DongPlatform.Device d = platform().device(3001);
		DongSDKProxy.requestSystemCommand((short) 2, 7);
		// The command number is stored on the device as lastCommand; the second argument is not
		// checked.
		assertEquals(2, d.lastCommand);
		DongSDKProxy.requestSetPassword("123456", "246810");
		assertEquals("246810", d.password);
		DongSDKProxy.requestSetDeviceName("东门");
		assertEquals("东门", d.name);
		DongSDKProxy.requestDOControl();
		awaitEvent("door:0");
		// Each value is set and then read back, and the get's callback must report exactly the
		// value just set.
		DongSDKProxy.requestSetBCHS(70);
		DongSDKProxy.requestGetBCHS();
		awaitEvent("bchs:70");
		DongSDKProxy.requestSetQuality(3);
		DongSDKProxy.requestGetQuality();
		awaitEvent("quality:3");
		DongSDKProxy.requestSetAudioQuality((short) 9);
		DongSDKProxy.requestGetAudioQuality();
		awaitEvent("audio:9");
		DongSDKProxy.requestGetWifiList();
		awaitEvent("wifi:2:home-5g");
		DongSDKProxy.requestSetPlatformWifi("home-2g", "pw", "WPA2", "AES");
		awaitEvent("setWifi:0");
		DongSDKProxy.requestForgetPlatformWifi("home-2g", "", "");
		awaitEvent("forgetWifi:0");
		DongSDKProxy.requestSetDeviceAP("door-ap", "ap-pass");
		awaitEvent("ap:0");
		DongSDKProxy.requestSetRegisterInfo("{\"room\":\"102\"}");
		awaitEvent("setRegister:0");
		DongSDKProxy.requestGetRegisterInfo();
		await("register info", () -> results.contains("{\"room\":\"102\"}"));

		assertEquals(0, DongSDKProxy.requestGetDayInfo());
		// The day, hour and minute chosen by these calls and the playback minute join into the
		// device's playing value, the hour and minute as two digits each.
		assertEquals(0, DongSDKProxy.requestGetHourInfo(20161216));
		assertEquals(0, DongSDKProxy.requestGetMinuteInfo(20161216, 8));
		DongSDKProxy.requestPlaybackPlay(16);
		assertEquals(201612160816L, d.playing);
		// Minute 59 is refused, and the refusal arrives through onPlayError as ERR_PARAM.
		DongSDKProxy.requestPlaybackPlay(59);
		awaitEvent("playError:" + DongPlatform.ERR_PARAM);
	}

	@Test
	public void eachDeviceAndSettingObjectKeepsItsOwnCallbackUntilDestroyed() {
		signIn();
		play();
		// The answers below must still reach the callbacks of the playing object, not the newly
		// made one.
		new DongdongAccount(account); // another device and setting object, with no callbacks yet
		DongSDKProxy.requestPlaybackPlay(59);
		awaitEvent("playError:" + DongPlatform.ERR_PARAM);
		DongSDKProxy.requestGetBCHS();
		// No BCHS value was set in this test, so the tag must carry the device's own first BCHS
		// value.
		awaitEvent("bchs:" + platform().device(3001).bchs[0]);

		DongSDKProxy.requestGetQuality(); // answered, then the screen stops the device before the answer is handed on
		DongSDKProxy.requestStopDeice();
		// Runs whatever was already posted; the check proves that stopping detaches the setting
		// callback even from an answer already produced.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("quality:")));
	}

	@Test
	public void lanScanLoginListAndAdd() {
		// LAN use needs no sign-in: scanning alone yields the list callback and two cached
		// devices.
		DongSDKProxy.initDongAccountLan(account);
		DongSDKProxy.requestLanStartScan();
		awaitEvent("list");
		assertEquals(2, DongSDKProxy.requestLanGetDeviceListFromCache().size());
		DongSDKProxy.requestLanExploreLogin(3003, "admin", "000000");
		// Exploring device 3003 as admin authenticates with the name given, hence auth:admin.
		awaitEvent("auth:admin");
		DongSDKProxy.requestLanAddDevice("SN30030003", "楼道门");
		awaitEvent("add:0:SN30030003");
		events.clear();
		DongSDKProxy.requestLanDeviceListFromPlatform();
		awaitEvent("list");
		// Index 1 of the LAN list is the device just added, carrying its new name after the
		// refresh.
		assertEquals("楼道门", DongSDKProxy.requestLanGetDeviceListFromCache().get(1).deviceName);
		DongSDKProxy.requestLanAddDevice("SN30010001", "未登录");
		// Device 3001 was never logged into over the LAN, so adding it is refused with ERR_DENIED.
		awaitEvent("add:" + DongPlatform.ERR_DENIED + ":SN30010001");
	}

	@Test
	public void registrationChecksTheSmsCodeAndSetsThePassword() {
		String user = "13700137000";
		DongSDKProxy.intDongRegister(register);
		DongSDKProxy.requestQueryUser(user);
		awaitEvent("query:0");
		DongSDKProxy.requestSmsAuth(user, "wrong");
		// A wrong SMS code is reported through onRegisterError, not onSmsAuth.
		awaitEvent("registerError:" + DongPlatform.ERR_SMS_CODE);
		// The platform tells the code it sent to this number, so the second attempt succeeds.
		DongSDKProxy.requestSmsAuth(user, platform().smsCodeSentTo(user));
		awaitEvent("sms:0");
		DongSDKProxy.requestSetSecret(user, "new-pass");
		awaitEvent("secret:0");

		DongSDKProxy.initDongAccount(account);
		// The password set by requestSetSecret is then accepted by a normal login.
		DongSDKProxy.login(user, "new-pass");
		awaitEvent("auth:" + user);
	}

	@Test
	public void deviceListXmlIsStoredAndReadBackAndSignOutEndsTheSession() throws Exception {
		signIn();
		// Signing in stores the device list as XML in external storage, carrying the user
		// attribute and the device names.
		String xml = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DeviceList/list.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("user=\"" + ME + "\"") && xml.contains("小区大门"));

		DongSDKProxy.loginOut();
		assertFalse(platform().isSignedIn(ME));
		// With the session ended, a call at the door reaches nobody.
		assertEquals(0, platform().raiseCall(3001));

		events.clear();
		// A fresh callback with only authentication and user errors is enough to log in again.
		DongSDKProxy.initDongAccount(new AbstractDongCallbackProxy.DongAccountCallbackImp() {
			@Override
			public int onAuthenticate(InfoUser infoUser) {
				events.add("auth");
				return 0;
			}

			@Override
			public int onUserError(int errorCode) {
				return 0;
			}
		});
		DongSDKProxy.login(ME, PASSWORD);
		awaitEvent("auth");
		// The cache holds the two devices again once the new login is authenticated.
		assertEquals(2, DongSDKProxy.requestGetDeviceListFromCache().size());
	}

	@Test
	public void unknownDevicesAreRefused() {
		signIn();
		DongSDKProxy.registerAccountCallback(account);
		DongSDKProxy.requestSetDeviceName(9999, "x");
		awaitEvent("name:" + DongPlatform.ERR_NO_DEVICE);
		// Unlike the asynchronous requests, a tunnel to an unknown device is refused at once with
		// the negated error code.
		assertEquals(-DongPlatform.ERR_NO_DEVICE, DongSDKProxy.requestSdkTunnel(9999, new byte[] {1}));
		DongSDKProxy.requestAddDevice("SN-NONE", "x");
		awaitEvent("add:" + DongPlatform.ERR_NO_DEVICE + ":SN-NONE");

		// The first cached device is played; errors for setting requests come back through
		// onSetupError and for view requests through onViewError.
		DongSDKProxy.initDongDevice(device);
		DongSDKProxy.requestStartPlayDevice(app, new SurfaceView(app), DongSDKProxy.requestGetDeviceListFromCache().get(0));
		DongSDKProxy.initDongDeviceSetting(setting);
		DongSDKProxy.requestGetWifiList();
		awaitEvent("setupError:" + DongPlatform.ERR_NO_DEVICE);
		// Device 3003 is not among this account's devices in this test.
		DongSDKProxy.requestRealtimePlayWithChannelId(3003, 0);
		awaitEvent("viewError:" + DongPlatform.ERR_NO_DEVICE);
	}

	@Test
	public void callsBeforeInitAreRefused() {
		// With no session, each request family returns -1000 at once rather than calling back.
		assertEquals(-1000, DongSDKProxy.requestGetDeviceListFromPlatform());
		assertEquals(-1000, DongSDKProxy.requestUnlock(3001));
		assertEquals(-1000, DongSDKProxy.requestSdkTunnel(3001, new byte[] {1}));
		assertEquals(-1000, DongSDKProxy.requestGetWifiList());
		assertEquals(-1000, DongSDKProxy.requestQueryUser("x"));
		assertTrue(DongSDKProxy.requestGetDeviceListFromCache().isEmpty());
		assertNull(DongSDKProxy.requestTakePicture("/tmp", null));
		// A device object needs an account first: initDongDevice throws a RuntimeException with a
		// message.
		try {
			DongSDKProxy.initDongDevice(device);
			fail("a device before any account");
		} catch (RuntimeException expected) {
			assertNotNull(expected.getMessage());
		}
	}
}
