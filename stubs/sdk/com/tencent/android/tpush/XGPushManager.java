package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for Tencent XG push's manager: no push cloud is contacted. bindAccount registers the
 * device with a token of its own making (kept across starts), binds the account to it and answers
 * the callback on the main thread: onSuccess with the token, or onFail when there is no account.
 */
public class XGPushManager {
    /** Error code of a bind without an account. */
    public static final int ERROR_NO_ACCOUNT = -1;

    public static void bindAccount(Context context, final String account, final XGIOperateCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(account)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(null, ERROR_NO_ACCOUNT, "account is empty");
                }
            });
            return;
        }
        SharedPreferences sp = XGPushConfig.prefs(context);
        if (sp.getString("token", "").isEmpty()) {
            sp.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        final String token = sp.getString("token", "");
        sp.edit().putString("account", account).apply();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }
}
