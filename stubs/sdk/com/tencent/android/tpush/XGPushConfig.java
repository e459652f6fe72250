package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent XG push's settings: keeps the vendor-channel settings the app makes
 * (Xiaomi channel app id and key, whether other channels are on, Huawei debug mode). No push
 * cloud or vendor channel is contacted.
 */
public class XGPushConfig {
    static final String PREFS = "stub_xg";
    static boolean huaweiDebug;

    public static void setMiPushAppId(Context context, String appId) {
        prefs(context).edit().putString("miPushAppId", appId).apply();
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("miPushAppKey", appKey).apply();
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("otherPush", enable).apply();
    }

    public static void setHuaweiDebug(boolean debug) {
        huaweiDebug = debug;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
