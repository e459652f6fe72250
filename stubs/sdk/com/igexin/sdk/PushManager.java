package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.FeedbackCmdMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the GeTui Android client's PushManager: no push cloud is contacted. initialize
 * starts the app's push service (a {@link PushService}), which registers the app with a client id
 * of its own making; the id, messages and command results go to the intent service named by
 * registerPushIntentService, started through its manifest registration.
 */
public class PushManager {
    /** Action code of a feedback result, as the app's intent service reads it. */
    static final int ACTION_FEEDBACK = 10006;
    private static final String PREFS = "stub_getui";

    private static PushManager sInstance;

    private Class<? extends GTIntentService> mIntentService;
    /** Feedback receipts the cloud received: taskId|messageId|actionId. */
    private final List<String> mReceipts = new ArrayList<>();

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        mIntentService = intentService;
        String cid = getClientId(context);
        if (!cid.isEmpty()) {
            deliver(context, GTIntentService.EXTRA_CLIENT_ID, cid);
        }
    }

    /** Reports the app's receipt of a pass-through message; the result comes back as a command result. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        String cid = getClientId(context);
        if (cid.isEmpty() || taskId == null || messageId == null) {
            return false;
        }
        synchronized (mReceipts) {
            mReceipts.add(taskId + "|" + messageId + "|" + actionId);
        }
        deliver(context, GTIntentService.EXTRA_COMMAND, new FeedbackCmdMessage(ACTION_FEEDBACK,
                context.getPackageName(), cid, taskId, String.valueOf(actionId), "ok", System.currentTimeMillis()));
        return true;
    }

    /** The feedback receipts the stand-in cloud has received so far (taskId|messageId|actionId). */
    public List<String> getReceivedFeedback() {
        synchronized (mReceipts) {
            return new ArrayList<>(mReceipts);
        }
    }

    /** Called by the push service when it starts: registers once, then reports pid, client id and state. */
    void onServiceStarted(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = sp.getString("cid", "");
        if (cid.isEmpty()) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        deliver(context, GTIntentService.EXTRA_PID, android.os.Process.myPid());
        deliver(context, GTIntentService.EXTRA_CLIENT_ID, cid);
        deliver(context, GTIntentService.EXTRA_ONLINE, true);
    }

    String getClientId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("cid", "");
    }

    /** Starts the registered intent service with one callback; false when none is registered. */
    boolean deliver(Context context, String what, java.io.Serializable value) {
        if (mIntentService == null) {
            return false;
        }
        Intent intent = new Intent(context, mIntentService);
        intent.putExtra(what, value);
        context.startService(intent);
        return true;
    }
}
