/*
 * Each start hands on at most one callback, chosen by the first extra the intent holds in the
 * order checked, then stops only that start; a start with none of the extras calls nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for GeTui's GTIntentService: the base of the app's intent service. Each start carries
 * one callback from the stand-in {@link PushManager}, handed on to the matching method on the
 * main thread.
 */
public abstract class GTIntentService extends Service {
    static final String EXTRA_PID = "stub.getui.pid";
    static final String EXTRA_CLIENT_ID = "stub.getui.cid";
    static final String EXTRA_ONLINE = "stub.getui.online";
    static final String EXTRA_TRANSMIT = "stub.getui.transmit";
    static final String EXTRA_COMMAND = "stub.getui.command";
    static final String EXTRA_ARRIVED = "stub.getui.arrived";
    static final String EXTRA_CLICKED = "stub.getui.clicked";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_PID)) {
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
            } else if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
            } else if (intent.hasExtra(EXTRA_ONLINE)) {
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
            } else if (intent.hasExtra(EXTRA_TRANSMIT)) {
                onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_TRANSMIT));
            } else if (intent.hasExtra(EXTRA_COMMAND)) {
                onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_COMMAND));
            } else if (intent.hasExtra(EXTRA_ARRIVED)) {
                onNotificationMessageArrived(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_ARRIVED));
            } else if (intent.hasExtra(EXTRA_CLICKED)) {
                onNotificationMessageClicked(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_CLICKED));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
