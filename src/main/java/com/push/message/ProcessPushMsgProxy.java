package com.push.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melsatra.dongsdk.PushMsgBean;

import java.util.concurrent.atomic.AtomicInteger;

import cn.selritro.wygl.R;

/**
 * DongPushMsgManager hands every push message here (found by name, called by reflection): each is
 * shown as a notification of its own.
 */
public class ProcessPushMsgProxy {
    private static final String CHANNEL_ID = "dong_push";
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /** An intercom message: its device and state. */
    public static void processPushMsg(Context context, PushMsgBean pushMsgBean) {
        notify(context, context.getString(R.string.push_intercom_title),
                context.getString(R.string.push_intercom_text, pushMsgBean.getDeviceId(),
                        pushMsgBean.getMessage(), pushMsgBean.getPushState()));
    }

    /** A vendor notification that arrived or was opened. */
    public static void processPushMsg(Context context, String title, String content) {
        notify(context, TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title, content);
    }

    /** A message that could not be parsed: shown as it came. */
    public static void processPushMsg(Context context, String message) {
        notify(context, context.getString(R.string.push_intercom_title), message);
    }

    private static void notify(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(sNextId.getAndIncrement(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }
}
