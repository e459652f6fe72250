/*
 * Exercises DongPushMsgManager with the GeTui, Baidu and Huawei push clients under Robolectric:
 * how each token is stored and listed, how pass-through messages and vendor notifications become
 * system notifications, and how repeated messages are dropped. setUp clears the manager's static
 * per-vendor push info and calls init before each test. Each test calls ComponentPump's pump()
 * after its vendor calls and before reading any result. Results are read back from the dong_push
 * shared preferences, the manager's push info list and Robolectric's shadow NotificationManager.
 */
package com.melsatra.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.support.api.push.a_2;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.melsatra.dongsdk.DongSDK;
import com.melsatra.jnisdk.InfoPush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.selritro.wygl.R;
import stubs.push.ComponentPump;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Application app;
    private ComponentPump pump;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pump = new ComponentPump(app);
        // The static per-vendor info is cleared so a token from an earlier test does not stay
        // listed, and init then runs on the fresh state.
        DongPushMsgManager.mGeTuiInfoPush = null;
        DongPushMsgManager.mBaiDuInfoPush = null;
        DongPushMsgManager.mHuaWeiInfoPush = null;
        DongPushMsgManager.getInstance().init(app);
    }

    private void startVendors() {
        DongPushMsgManager.getInstance().initializeGTPush(app);
        DongPushMsgManager.getInstance().initializeBDPush(app, "baidu-key");
        DongPushMsgManager.getInstance().initializeHWPush(app);
        pump.pump();
    }

    private List<String> listed() {
        List<String> listed = new ArrayList<>();
        for (InfoPush p : DongPushMsgManager.getInstance().getPushInfoList()) {
            // Each entry reads pushOS:token, for example 4:<cid> for GeTui.
            listed.add(p.pushOS + ":" + p.token);
        }
        return listed;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** "title / text" of each notification shown, sorted. */
    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Sorted so the comparison does not depend on the order the notifications were posted in.
        Collections.sort(shown);
        return shown;
    }

    private String intercom(String deviceId, String op, int state) {
        // Expected text for a parsed intercom message, built from the same resources with its
        // device, operation and state.
        return app.getString(R.string.push_intercom_title) + " / " + app.getString(R.string.push_intercom_text, deviceId, op, state);
    }

    @Test
    public void vendorTokensAreKeptAndListed() {
        // Takes the place of initializeGTPush: the GeTui client id is still expected in the
        // preferences.
        DongSDK.initializePush(app, 1);
        DongPushMsgManager.getInstance().initializeBDPush(app, "baidu-key");
        DongPushMsgManager.getInstance().initializeHWPush(app);
        pump.pump();

        SharedPreferences sp = app.getSharedPreferences("dong_push", Context.MODE_PRIVATE);
        String cid = sp.getString("getui_cid", "");
        String channelId = sp.getString("baidu_channelid", "");
        String hwToken = sp.getString("huawei_token", "");
        assertFalse(cid.isEmpty() || channelId.isEmpty() || hwToken.isEmpty());
        // Listed in the order GeTui 4, Baidu 2, Huawei 9.
        assertEquals("[4:" + cid + ", 2:" + channelId + ", 9:" + hwToken + "]", listed().toString());
    }

    @Test
    public void passThroughMessagesShowAsNotificationsAndGeTuiGetsItsReceipt() {
        startVendors();

        // A message of the form op|state|device|... becomes an intercom notification, so this one
        // is expected as intercom("GT01", "call", 1).
        String taskId = PushService.sendTransmission(app, "call|1|GT01|<a><b><0900>".getBytes(StandardCharsets.UTF_8));
        assertTrue(com.baidu.android.pushservice.PushManager.sendMessage(app, "call|2|BD01", null));
        assertTrue(a_2.sendPassThrough(app, "open|3|HW01".getBytes(StandardCharsets.UTF_8)));
        pump.pump();

        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, intercom("GT01", "call", 1), intercom("BD01", "call", 2), intercom("HW01", "open", 3));
        Collections.sort(expected);
        assertEquals(expected, shown());
        String receipt = PushManager.getInstance().getReceivedFeedback().get(0);
        // GeTui's receipt starts with the task id the send returned and ends with |90001.
        assertTrue(receipt, receipt.startsWith(taskId + "|") && receipt.endsWith("|90001"));
    }

    @Test
    public void vendorNotificationsReachTheAppAndHuaweisOpenedOneIsCancelled() {
        startVendors();
        int hwId = a_2.showNotification(app, "HW title", "HW text");
        pump.pump();
        assertNotNull(shadowOf(notifications()).getNotification(hwId));

        assertTrue(PushService.sendNotification(app, "GT title", "GT text", false));
        assertTrue(com.baidu.android.pushservice.PushManager.sendNotification(app, "BD title", "BD text", "BD custom", false));
        // Opening this notification cancels it, so its id is gone from the manager afterwards.
        assertTrue(a_2.openNotification(app, hwId));
        pump.pump();

        assertNull(shadowOf(notifications()).getNotification(hwId));
        List<String> expected = new ArrayList<>();
        // Baidu's shows its custom content as text, while the notification opened by a_2 shows the
        // app name as its title.
        Collections.addAll(expected, "BD title / BD custom", "GT title / GT text", app.getString(R.string.app_name) + " / HW text");
        Collections.sort(expected);
        assertEquals(expected, shown());
    }

    @Test
    public void aRepeatWithinFiveSecondsIsDroppedAndAMalformedMessageIsShownAsItCame() {
        DongPushMsgManager.pushMessageChange(app, "call|1|RP01|<a><b><0800>");
        // An exact repeat right away is dropped; the third message differs only in its last field
        // and is shown, hence two RP01 notifications.
        DongPushMsgManager.pushMessageChange(app, "call|1|RP01|<a><b><0800>");
        DongPushMsgManager.pushMessageChange(app, "call|1|RP01|<a><b><0801>");
        // A non-numeric state and text without fields are not parsed and are shown as they came
        // under the intercom title.
        DongPushMsgManager.pushMessageChange(app, "call|x|RP02");
        DongPushMsgManager.pushMessageChange(app, "hello");

        String title = app.getString(R.string.push_intercom_title);
        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, intercom("RP01", "call", 1), intercom("RP01", "call", 1),
                title + " / call|x|RP02", title + " / hello");
        Collections.sort(expected);
        assertEquals(expected, shown());
    }

    @Test
    public void aTokenReportedAnewReplacesTheOneKept() {
        SharedPreferences sp = app.getSharedPreferences("dong_push", Context.MODE_PRIVATE);
        // Ids kept from an earlier start must be replaced by the ones the vendors report again.
        sp.edit().putString("getui_cid", "kept-cid").putString("baidu_channelid", "kept-channel").commit();

        DongPushMsgManager.getInstance().initializeGTPush(app);
        DongPushMsgManager.getInstance().initializeBDPush(app, "baidu-key");
        pump.pump();

        String cid = sp.getString("getui_cid", "");
        String channelId = sp.getString("baidu_channelid", "");
        assertFalse(cid.startsWith("kept") || channelId.startsWith("kept"));
        assertEquals("[4:" + cid + ", 2:" + channelId + "]", listed().toString());
    }
}
