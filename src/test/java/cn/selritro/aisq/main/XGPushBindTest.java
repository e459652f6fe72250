package cn.selritro.aisq.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The XG bind of WisqApp.initXGPush (private, and WisqApp is not joined yet): the same calls in
 * the same order, with a callback that records what WisqApp's logs.
 */
@RunWith(RobolectricTestRunner.class)
public class XGPushBindTest {
    private final List<String> results = new ArrayList<>();

    private void initXGPush(Context context, String account) {
        XGPushConfig.setMiPushAppId(context, "MIPUSH_APP_ID_PLACEHOLDER");
        XGPushConfig.setMiPushAppKey(context, "MIPUSH_APP_KEY_PLACEHOLDER");
        XGPushConfig.enableOtherPush(context, true);
        XGPushConfig.setHuaweiDebug(true);
        XGPushManager.bindAccount(context, account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                results.add("success " + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                results.add("fail " + errCode);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSignedInAccountIsBoundWithTheDeviceTokenAndNoAccountFails() {
        Context context = RuntimeEnvironment.getApplication();
        initXGPush(context, "13800000000");
        initXGPush(context, "13800000000");
        initXGPush(context, "");

        assertEquals(3, results.size());
        assertTrue(results.get(0), results.get(0).matches("success \\w{32}"));
        assertEquals(results.get(0), results.get(1));
        assertEquals("fail " + XGPushManager.ERROR_NO_ACCOUNT, results.get(2));
    }
}
