package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the Xiaomi push client (obfuscated name b): no push cloud is contacted. a
 * registers the app with a registration id of its own making, kept in the stand-in's preferences
 * for that app id; without an app id or key nothing is registered.
 */
public class b {
    public static void a(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return;
        }
        android.content.SharedPreferences sp = context.getSharedPreferences("stub_mipush", Context.MODE_PRIVATE);
        if (!appId.equals(sp.getString("appId", ""))) {
            sp.edit().putString("appId", appId)
                    .putString("regId", UUID.randomUUID().toString().replace("-", ""))
                    .apply();
        }
    }
}
