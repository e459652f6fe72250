package com.huawei.hms.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the HMS API client (obfuscated name c), with its builder (c.a_2) and its
 * connection listeners (c.b, c.c_2). No HMS core is contacted: a() connects on the main thread,
 * answering onConnected when the push API was added, else onConnectionFailed; b() tells whether
 * it is connected.
 */
public class c {
    /** Error code of a connection made without any API. */
    public static final int ERROR_NO_API = 1;

    private final Context context;
    private final boolean pushApi;
    private final b connectionCallbacks;
    private final c_2 failedListener;
    private boolean connected;

    c(Context context, boolean pushApi, b connectionCallbacks, c_2 failedListener) {
        this.context = context.getApplicationContext();
        this.pushApi = pushApi;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /** Connects. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!pushApi) {
                    if (failedListener != null) {
                        failedListener.onConnectionFailed(new com.huawei.hms.b.b(ERROR_NO_API));
                    }
                    return;
                }
                connected = true;
                if (connectionCallbacks != null) {
                    connectionCallbacks.onConnected();
                }
            }
        });
    }

    /** Whether it is connected. */
    public boolean b() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    /** Connection callbacks. */
    public interface b {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    /** Connection failure listener. */
    public interface c_2 {
        void onConnectionFailed(com.huawei.hms.b.b result);
    }

    /** Builder of the client. */
    public static class a_2 {
        private final Context context;
        private boolean pushApi;
        private b connectionCallbacks;
        private c_2 failedListener;

        public a_2(Context context) {
            this.context = context;
        }

        /** Adds an API. */
        public a_2 a(com.huawei.hms.support.api.push.a_2 api) {
            pushApi |= api == com.huawei.hms.support.api.push.a_2.a;
            return this;
        }

        public a_2 a(b callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public a_2 a(c_2 listener) {
            failedListener = listener;
            return this;
        }

        /** Builds the client. */
        public c a() {
            return new c(context, pushApi, connectionCallbacks, failedListener);
        }
    }
}
