package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * Stand-in for the GeTui push service that the app's own push service extends: on start it
 * registers the app (see {@link PushManager}). Its static send methods are the stand-in cloud's
 * side: the start and tests call them to push a pass-through message or a notification, which
 * reach the app's intent service only while the app is registered.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.getInstance().onServiceStarted(getApplicationContext());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Pushes a pass-through message; returns its task id, or null when the app isn't registered. */
    public static String sendTransmission(Context context, byte[] payload) {
        PushManager pm = PushManager.getInstance();
        String cid = pm.getClientId(context);
        if (cid.isEmpty()) {
            return null;
        }
        String taskId = UUID.randomUUID().toString();
        GTTransmitMessage msg = new GTTransmitMessage(context.getPackageName(), taskId,
                UUID.randomUUID().toString(), payload, context.getPackageName(), cid);
        return pm.deliver(context, GTIntentService.EXTRA_TRANSMIT, msg) ? taskId : null;
    }

    /** Pushes a notification, reported as arrived, or as clicked when the user opens it. */
    public static boolean sendNotification(Context context, String title, String content, boolean clicked) {
        PushManager pm = PushManager.getInstance();
        if (pm.getClientId(context).isEmpty()) {
            return false;
        }
        return pm.deliver(context, clicked ? GTIntentService.EXTRA_CLICKED : GTIntentService.EXTRA_ARRIVED,
                new GTNotificationMessage(title, content));
    }
}
