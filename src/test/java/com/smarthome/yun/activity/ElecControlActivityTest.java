/*
 * Exercises ElecControlActivity against a GatewayDevice reached through DongPlatform, after a
 * sign-in through WisqLoginActivity. The AppTests server is started once for the class. Before
 * each test the Dong session is logged out, wx82_devid is reset to 0 and the login screen is
 * submitted, and the test waits until wx82_devid is set to 3001. Each button is pressed through
 * click, which expects exactly one new log message under that button's callback tag and returns
 * it. The second test checks that an incoming call still starts VideoViewActivity after the screen
 * has been paused.
 */
package com.smarthome.yun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.isq.view1.R;
import com.lorrazo.sq_account.WisqLoginActivity;
import com.melsatra.dongsdk.DongSDKProxy;
import com.smarthome.yun.GViewerXApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import cn.selritro.aisq.main.AppTests;
import stubs.dong.DongPlatform;
import stubs.gateway.GatewayDevice;

/** The appliance-control buttons, sent through the Dong tunnel to the gateway stand-in, and their replies. */
@RunWith(RobolectricTestRunner.class)
public class ElecControlActivityTest {
	private ElecControlActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	/** Signs in to the app with the login screen: WisqApp logs into Dong and sets wx82_devid from the device list. */
	@Before
	public void signIn() throws Exception {
		DongSDKProxy.loginOut();
		// Resetting to 0 lets the wait below detect this sign-in; a value left from an earlier
		// test would pass it at once.
		GViewerXApplication.wx82_devid = 0;
		WisqLoginActivity login = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ba_login_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.ba_login_password)).setText("123456");
		login.findViewById(R.id.ba_login_submit).performClick();
		AppTests.waitUntil(() -> GViewerXApplication.wx82_devid != 0);
		assertEquals(3001, GViewerXApplication.wx82_devid);
	}

	@After
	public void tearDown() {
		// Logging out after each test means the next sign-in does not find a session still open.
		DongSDKProxy.loginOut();
	}

	/** Clicks a button and returns what the callback logged under its tag. */
	private String click(int button, String callback) {
		String tag = "ElecControlActivity.class--->>>" + callback;
		// Counting first lets the helper work across repeated clicks of one button, such as the
		// two indoor-info reads that share a tag.
		int before = ShadowLog.getLogsForTag(tag).size();
		activity.findViewById(button).performClick();
		// Idling runs whatever the click posted to the main looper before the logs are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Exactly one new message is required. The callback name is the assertion message, so a
		// failure names the callback that misbehaved.
		assertEquals(callback, before + 1, logs.size());
		return logs.get(before).msg;
	}

	@Test
	public void eachButtonGetsTheGatewaysReplyInItsCallback() {
		GatewayDevice gateway = new GatewayDevice();
		// The gateway answers tunnel traffic for 3001, the device id signIn waited for.
		DongPlatform.get().setTunnelHandler(3001, gateway);
		activity = Robolectric.buildActivity(ElecControlActivity.class).setup().get();

		assertEquals("result=0  type=0", click(R.id.bt_elec_config_set, "OnEhomeConfigSet"));
		assertEquals("result=0  count=1", click(R.id.bt_elec_config_get, "OnEhomeConfigSync"));
		assertEquals("result=0", click(R.id.bt_elec_ehome_open, "OnEhomeOpen"));
		// isLightOn reads the gateway's own state, so open and close are checked both by their
		// replies and by their effect on the gateway.
		assertTrue(gateway.isLightOn(1));
		assertEquals("result=0    Type=2   eMode=1   count1", click(R.id.bt_elec_state_get, "OnEhomeState"));
		assertEquals("result=0", click(R.id.bt_elec_ehome_close, "OnEhomeClose"));
		assertFalse(gateway.isLightOn(1));
		assertEquals("result=0", click(R.id.bt_elec_scene_open, "OnEhomeScene"));
		assertEquals("result=1", click(R.id.bt_elec_state_mode, "OnEhomeMode"));
		assertEquals("result=0   count=1", click(R.id.bt_elec_envirdev_get, "OnEhomeEnvirDev"));
		assertEquals("result=0   count=1", click(R.id.bt_elec_envirstate_get, "OnEhomeEnvirState"));
		// The indoor info is read before and after the bind. It shows an empty ip and -1 values at
		// first, then filled values with bind 1.
		assertEquals("result=0   ip=   code=-1   bind=-1", click(R.id.bt_elec_indoor_info, "OnGatewayIndoorInfo"));
		assertEquals("result=0   bind=1", click(R.id.bt_elec_indoor_bind, "OnGatewayIndoorBind"));
		assertEquals("result=0   ip=192.168.0.98   code=595864   bind=1",
				click(R.id.bt_elec_indoor_info, "OnGatewayIndoorInfo"));
		// Reading the alarm, controlling it and reading again shows the state going from 1 to 0.
		assertEquals("result=0  state=1", click(R.id.bt_elec_alarm_state, "OnAlarmState"));
		assertEquals("result=0", click(R.id.bt_elec_alarm_ctrl, "OnAlarmCf"));
		assertEquals("result=0  state=0", click(R.id.bt_elec_alarm_state, "OnAlarmState"));
		assertEquals("result=0", click(R.id.bt_elec_elevator_active, "OnEhomeElevatorCall"));
		// Both elevator buttons log under the same tag. click counts from the size before each
		// press, so the second returns its own entry.
		assertEquals("result=0", click(R.id.bt_elec_elevator_passive, "OnEhomeElevatorCall"));
		assertEquals("result=0  count=2", click(R.id.bt_elec_intercom_list, "OnGatewayQueryDevNo"));
		assertEquals("result=0", click(R.id.bt_elec_intercom_monitor, "OnGatewayDevMonitor"));
		assertEquals("result=0  type=1  name=door 48", click(R.id.bt_elec_intercom_callin_info, "OnGatewayGetCallinInfo"));
		assertEquals("result=0", click(R.id.bt_elec_intercom_video_set, "OnGatewaySetVideoQuality"));
		assertEquals("result=0  mode=2", click(R.id.bt_elec_intercom_video_get, "OnGatewayGetVideoQuality"));
		assertEquals("result=0", click(R.id.bt_elec_intercom_enable_set, "OnGatewaySetDeviceIsUse"));
		assertEquals("result=0  count=1", click(R.id.bt_elec_intercom_enable_info, "OnGatewayGetDeviceIsUse"));

		activity.findViewById(R.id.bt_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/** The screen borrows the account events while shown; once it leaves, an incoming call reaches WisqApp again. */
	@Test
	public void afterTheScreenAnIncomingCallStillOpensTheVideoScreen() throws Exception {
		Robolectric.buildActivity(ElecControlActivity.class).setup().pause();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the started-activity queue, so the only entry left afterwards is the one the call
		// starts.
		while (app.getNextStartedActivity() != null) {
			// the screens the sign-in opened
		}
		// raiseCall on 3001 must return 1. The wait then polls until some activity has been
		// started.
		assertEquals(1, DongPlatform.get().raiseCall(3001));
		AppTests.waitUntil(() -> app.peekNextStartedActivity() != null);
		assertEquals(VideoViewActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}
}
