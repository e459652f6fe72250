package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the HMS PushReceiver: the base of the app's receiver. Each broadcast from the
 * stand-in push API ({@link a_2}) names one callback and carries its arguments.
 */
public class PushReceiver extends BroadcastReceiver {
    /** The action the app's receiver is registered for in the manifest. */
    public static final String ACTION = "com.huawei.android.push.stub.EVENT";
    static final String METHOD_TOKEN = "onToken";
    static final String METHOD_PUSH_MSG = "onPushMsg";
    static final String METHOD_EVENT = "onEvent";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    static Intent event(Context context, String method) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("method", method);
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        Bundle extras = intent.getExtras();
        if (METHOD_TOKEN.equals(method)) {
            onToken(context, intent.getStringExtra("token"), extras);
        } else if (METHOD_PUSH_MSG.equals(method)) {
            onPushMsg(context, intent.getByteArrayExtra("msg"), extras);
        } else if (METHOD_EVENT.equals(method)) {
            onEvent(context, Event.valueOf(intent.getStringExtra("event")), extras);
        }
    }
}
