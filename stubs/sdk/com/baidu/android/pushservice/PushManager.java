package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Baidu push client's PushManager: no push cloud is contacted. startWork binds
 * the app with a channel id of its own making (kept across starts) and answers onBind to the
 * app's {@link PushMessageReceiver} through its manifest registration. The static send methods
 * are the stand-in cloud's side: the start and tests call them to push a message or a
 * notification to a bound app.
 */
public class PushManager {
    private static final String PREFS = "stub_baidu";

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = PushMessageReceiver.event(context, "onBind");
        intent.putExtra("requestId", UUID.randomUUID().toString());
        if (TextUtils.isEmpty(apiKey)) {
            intent.putExtra("errorCode", 1);
        } else {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (sp.getString("channelId", "").isEmpty()) {
                Random random = new Random();
                sp.edit().putString("channelId", String.valueOf(1000000000L + random.nextInt(Integer.MAX_VALUE)))
                        .putString("userId", String.valueOf(random.nextInt(Integer.MAX_VALUE)))
                        .apply();
            }
            intent.putExtra("errorCode", 0);
            intent.putExtra("appId", apiKey);
            intent.putExtra("userId", sp.getString("userId", ""));
            intent.putExtra("channelId", sp.getString("channelId", ""));
        }
        context.sendBroadcast(intent);
    }

    /** Pushes a pass-through message to the bound app; false when it never bound. */
    public static boolean sendMessage(Context context, String message, String customContent) {
        if (!isBound(context)) {
            return false;
        }
        Intent intent = PushMessageReceiver.event(context, "onMessage");
        intent.putExtra("message", message);
        intent.putExtra("customContent", customContent);
        context.sendBroadcast(intent);
        return true;
    }

    /** Pushes a notification, reported as arrived, or as clicked when the user opens it. */
    public static boolean sendNotification(Context context, String title, String description,
                                           String customContent, boolean clicked) {
        if (!isBound(context)) {
            return false;
        }
        Intent intent = PushMessageReceiver.event(context, clicked ? "onNotificationClicked" : "onNotificationArrived");
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("customContent", customContent);
        context.sendBroadcast(intent);
        return true;
    }

    private static boolean isBound(Context context) {
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("channelId", "").isEmpty();
    }
}
