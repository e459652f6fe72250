package cn.selritro.aisq.main;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.lorrazo.sq_account.WisqLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.selritro.wygl.R;

/** The XG bind that WisqApp.initXGPush makes when the user signs in, seen through the XG stand-in and the log. */
@RunWith(RobolectricTestRunner.class)
public class XGPushBindTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.server();
    }

    @Test
    public void signInBindsTheAccountAndLogsTheDeviceToken() throws Exception {
        WisqLoginActivity login = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ba_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.ba_login_password)).setText("123456");
        login.findViewById(R.id.ba_login_submit).performClick();
        AppTests.waitUntil(() -> !ShadowLog.getLogsForTag("TPush").isEmpty());

        SharedPreferences xg = RuntimeEnvironment.getApplication().getSharedPreferences("stub_xg", 0);
        assertEquals("zhangsan", xg.getString("account", null));
        assertEquals(32, xg.getString("token", "").length());
        assertEquals(1, ShadowLog.getLogsForTag("TPush").size());
        assertEquals("注册成功，设备token为：" + xg.getString("token", ""), ShadowLog.getLogsForTag("TPush").get(0).msg);
    }
}
