package com.aliyun.vodplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A request whose work (runInBackground) runs on its own thread after getAsync(). Its one result, success or
 * failure, reaches the listener on the main thread; later results and anything after stop() are dropped.
 */
public abstract class BaseRequest {

    public interface OnRequestListener {
        void onSuccess(Object data, String requestId);

        void onFail(int code, String msg, String requestId);
    }

    protected WeakReference<Context> mContextWeak;
    private final OnRequestListener mOnRequestListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean mResultSent = new AtomicBoolean(false);
    private volatile boolean mStopped = false;

    public BaseRequest(Context context, OnRequestListener listener) {
        mContextWeak = new WeakReference<>(context);
        mOnRequestListener = listener;
    }

    /** The request's work, on a background thread; it ends in sendSuccessResult or sendFailResult. */
    public abstract void runInBackground();

    /** Frees what the request holds when it is stopped. */
    public abstract void stopInner();

    /** Runs the request off the main thread. */
    public void getAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runInBackground();
            }
        }, getClass().getSimpleName()).start();
    }

    /** Stops the request: its listener hears nothing more. */
    public void stop() {
        mStopped = true;
        stopInner();
    }

    protected void sendSuccessResult(final Object data, final String requestId) {
        sendResult(new Runnable() {
            @Override
            public void run() {
                mOnRequestListener.onSuccess(data, requestId);
            }
        });
    }

    protected void sendFailResult(final int code, final String msg, final String requestId) {
        sendResult(new Runnable() {
            @Override
            public void run() {
                mOnRequestListener.onFail(code, msg, requestId);
            }
        });
    }

    /** Posts the first result to the main thread; it reaches the listener unless the request was stopped. */
    private void sendResult(final Runnable result) {
        if (mStopped || !mResultSent.compareAndSet(false, true)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped && mOnRequestListener != null) {
                    result.run();
                }
            }
        });
    }
}
