package com.huawei.hms.support.api.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.huawei.hms.b.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the HMS push API (obfuscated name a_2): {@link #a} is the API to add to the client,
 * {@link #b} requests the token. No push cloud is contacted: the token is of the stand-in's own
 * making, kept across starts, and reaches the app's {@link PushReceiver} through its manifest
 * registration. The static send and notification methods are the stand-in cloud's side: the start
 * and tests call them to push to an app that holds a token.
 */
public final class a_2 {
    private static final String PREFS = "stub_hms";
    private static final String CHANNEL = "stub_hms";

    /** The push API. */
    public static final a_2 a = new a_2();
    /** The token API. */
    public static final TokenApi b = new TokenApi();

    private static final Map<Integer, String> shownNotifications = new HashMap<>();
    /** Ids of the stand-in's own notifications, apart from those the app posts. */
    private static int nextNotifyId = 0x4857;

    private a_2() {
    }

    public static final class TokenApi {
        /** Requests the token through a connected client. */
        public TokenRequest a(c client) {
            return new TokenRequest(client);
        }
    }

    public static final class TokenRequest {
        private final c client;

        TokenRequest(c client) {
            this.client = client;
        }

        /** Sets the callback; it runs on the main thread once the token is issued. */
        public void a(final com.huawei.hms.support.api.b.d<d> callback) {
            if (!client.b()) {
                return;
            }
            final Context context = client.getContext();
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (sp.getString("token", "").isEmpty()) {
                sp.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            final Intent intent = PushReceiver.event(context, PushReceiver.METHOD_TOKEN);
            intent.putExtra("token", sp.getString("token", ""));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new d());
                    context.sendBroadcast(intent);
                }
            });
        }
    }

    /** Pushes a pass-through message; false when the app holds no token. */
    public static boolean sendPassThrough(Context context, byte[] message) {
        if (!hasToken(context)) {
            return false;
        }
        context.sendBroadcast(PushReceiver.event(context, PushReceiver.METHOD_PUSH_MSG).putExtra("msg", message));
        return true;
    }

    /** Shows a pushed notification; returns its id, or 0 when the app holds no token. */
    public static int showNotification(Context context, String title, String content) {
        if (!hasToken(context)) {
            return 0;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "HMS", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int notifyId;
        synchronized (shownNotifications) {
            notifyId = nextNotifyId++;
            shownNotifications.put(notifyId, content);
        }
        manager.notify(notifyId, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .build());
        return notifyId;
    }

    /** The user opens a shown notification: the app's receiver gets NOTIFICATION_OPENED. */
    public static boolean openNotification(Context context, int notifyId) {
        String content;
        synchronized (shownNotifications) {
            content = shownNotifications.remove(notifyId);
        }
        if (content == null) {
            return false;
        }
        JSONArray pushMsg = new JSONArray();
        try {
            pushMsg.put(new JSONObject().put("content", content));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        context.sendBroadcast(PushReceiver.event(context, PushReceiver.METHOD_EVENT)
                .putExtra("event", PushReceiver.Event.NOTIFICATION_OPENED.name())
                .putExtra("pushNotifyId", notifyId)
                .putExtra("pushMsg", pushMsg.toString()));
        return true;
    }

    private static boolean hasToken(Context context) {
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", "").isEmpty();
    }
}
