package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Baidu push client's PushMessageReceiver: the base of the app's receiver. Each
 * broadcast from the stand-in {@link PushManager} names one callback and carries its arguments.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** The action the app's receiver is registered for in the manifest. */
    public static final String ACTION = "com.baidu.android.pushservice.stub.EVENT";

    static Intent event(Context context, String method) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("method", method);
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId,
                                String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContent);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContent);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    /**
     * This stub never dispatches onSetTags, onDelTags, onListTags or onUnbind, unlike the Baidu
     * push client, which reports its tag and unbind requests through them.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        if ("onBind".equals(method)) {
            onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appId"),
                    intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
                    intent.getStringExtra("requestId"));
        } else if ("onMessage".equals(method)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContent"));
        } else if ("onNotificationArrived".equals(method)) {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("customContent"));
        } else if ("onNotificationClicked".equals(method)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("customContent"));
        }
    }
}
