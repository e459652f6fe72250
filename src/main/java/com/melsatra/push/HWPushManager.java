/*
 * Keeps one manager whose initialize builds the client into the static huaweiApiClient,
 * registering this instance as both listeners, and then calls a() on it. onConnected calls
 * getToken only when huaweiApiClient.b() is true. getToken rechecks that through isConnected and
 * passes an empty callback, so nothing here keeps a token. The other callbacks only log.
 */
package com.melsatra.push;

import android.content.Context;

import com.gViewerX.util.LogUtils;
import com.huawei.hms.b.b;
import com.huawei.hms.b.c;
import com.huawei.hms.support.api.b.d;
import com.huawei.hms.support.api.push.a_2;

/**
 * 华为推送管理类
 */

public class HWPushManager implements c.b, c.c_2 {
    private static HWPushManager mInstance;

    /**
     * Null until initialize runs; isConnected returns false while it is null.
     */
    public static c huaweiApiClient;

    private HWPushManager() {

    }

    public static HWPushManager getInstance() {
        if (mInstance == null) {
            synchronized (HWPushManager.class) {
                if (mInstance == null) {
                    mInstance = new HWPushManager();
                }
            }
        }

        return mInstance;
    }

    public void initialize(Context context) {
        // Each call replaces the client held in huaweiApiClient with a new one.
        huaweiApiClient = new c.a_2(context)
                .a(a_2.a)
                .a((c.b) this)
                .a((c.c_2) this)
                .a();
        huaweiApiClient.a();
    }

    @Override
    public void onConnectionFailed(b connectionResult) {
        LogUtils.i("HWPushManager.calzz-->>onConnectionFailed, ErrorCode: " + connectionResult.a());
    }

    @Override
    public void onConnected() {
        LogUtils.i("HWPushManager.clazz-->>onConnected, IsConnected: " + huaweiApiClient.b());

        if (huaweiApiClient.b()) {
            getToken();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.i("HWPushManager.clazz-->>onConnectionSuspended, cause: " + cause + ", IsConnected: " + huaweiApiClient.b());
    }

    private void getToken() {
        if (!isConnected()) {
            LogUtils.i("HWPushManager.clazz-->>get token failed, HMS is disconnect.");
            return;
        }

        a_2.b.a(huaweiApiClient).a(new d<com.huawei.hms.support.api.push.d>() {
            @Override
            public void onResult(com.huawei.hms.support.api.push.d result) {
            }
        });
    }

    public static boolean isConnected() {
        return huaweiApiClient != null && huaweiApiClient.b();
    }
}
