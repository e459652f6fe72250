/*
 * Wraps a native account registration client: queryUser, smsAuth and setSecret forward to
 * IMobRegister and return its immediate status, while their results arrive later through the
 * IMobRegisterSink methods. Each result is posted as a coded Message to a main-looper Handler,
 * which calls the matching DongRegisterCallback method if a sink is set when it runs. The sink and
 * the handler are static, so every instance of this class shares them.
 */
package com.melsatra.dongsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.jnisdk.IMobRegister;
import com.melsatra.jnisdk.MobClientSink;

class DongRegisterBase implements MobClientSink.IMobRegisterSink {
    private IMobRegister mRegister;
    /**
     * Static: constructing another instance or calling setSink on any instance replaces the sink
     * for all of them, and results from every instance go to the latest one.
     */
    private static DongCallback.DongRegisterCallback mSink = null;
    private static final int QUERY_USER_WHAT = 0;
    private static final int SMS_AUTH_WHAT = 1;
    private static final int SET_SECRET_WHAT = 2;
    private static final int REGISTER_ERROR_WHAT = 3;
    /**
     * Reads mSink when each message runs, so results already queued before a setSink reach the new
     * sink; unknown codes fall to the default case and are dropped.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mSink != null) {
                switch (msg.what) {
                case QUERY_USER_WHAT:
                    int error = msg.arg1;
                    mSink.onQueryUser(error);

                    break;
                case SMS_AUTH_WHAT:
                    int smsAuth = msg.arg1;
                    mSink.onSmsAuth(smsAuth);

                    break;
                case SET_SECRET_WHAT:
                    int secret = msg.arg1;
                    mSink.onSetSecret(secret);

                    break;

                case REGISTER_ERROR_WHAT:
                    int error_code = msg.arg1;
                    mSink.onRegisterError(error_code);

                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * The sink is stored before IMobRegister is built with this object as its sink.
     */
    DongRegisterBase(DongCallback.DongRegisterCallback sink) {
        mSink = sink;
        mRegister = new IMobRegister(this);
    }

    void setSink(DongCallback.DongRegisterCallback sink) {
        mSink = sink;
        mRegister.setSink(this);
    }

    @Override
    protected void finalize()
    {
        // destroy runs after the superclass finalizer, so a collected instance releases its
        // IMobRegister even if destroy was never called.
        try
        {
        super.finalize();
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        destroy();
    }

    public void destroy()
    {
        // The static mSink is left untouched here, so other instances keep delivering results to
        // it.
        mRegister.destroy();
    }

    int queryUser(String sId) {
        return mRegister.queryUser(sId);
    }

    int smsAuth(String sId, String sauth) {
        return mRegister.smsAuth(sId, sauth);
    }

    int setSecret(String sId, String sPwd, String sPwdRepeat) {
        return mRegister.setSecret(sId, sPwd, sPwdRepeat);
    }

    @Override
    public int onQueryUser(IMobRegister register, int error_code) {
        // Each result method returns -1 without posting when no sink is set; otherwise it posts
        // the error code in arg1 and returns 0 before the sink runs.
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, QUERY_USER_WHAT);
        msg.arg1 = error_code;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onSmsAuth(IMobRegister register, int error_code) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, SMS_AUTH_WHAT);
        msg.arg1 = error_code;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onSetSecret(IMobRegister register, int error_code) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, SET_SECRET_WHAT);
        msg.arg1 = error_code;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onRegisterError(IMobRegister register, int error_code) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, REGISTER_ERROR_WHAT);
        msg.arg1 = error_code;
        mHandler.sendMessage(msg);

        return ret;
    }
}
