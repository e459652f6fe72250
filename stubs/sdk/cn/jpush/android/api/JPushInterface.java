package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the JPush (JiGuang) Android client's JPushInterface: no push cloud is contacted.
 * init registers the app with a registration id of its own making, kept in the stand-in's own
 * preferences, as the service keeps its id across starts; getRegistrationID returns it, or ""
 * before the first init.
 */
public class JPushInterface {
    private static final String PREFS = "stub_jpush";
    private static final String KEY_REG_ID = "registration_id";

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp.getString(KEY_REG_ID, "").isEmpty()) {
            String regId = "jg" + UUID.randomUUID().toString().replace("-", "").substring(0, 17);
            sp.edit().putString(KEY_REG_ID, regId).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
    }
}
