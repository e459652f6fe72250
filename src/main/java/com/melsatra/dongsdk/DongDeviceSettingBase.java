/*
 * Bridges a native setup session to an app callback: request methods forward straight to an
 * IMobSetup and return its immediate int, while replies come back later through the IMobSetupSink
 * methods. A reply method that forwards data packs it into a Message tagged with one of the code
 * constants and posts it to a main-looper Handler. That Handler's switch unpacks the message and
 * calls the matching DongDeviceSettingCallback method. The sink is shared state read at two
 * moments: the reply methods check it to decide whether to post at all, and the handler checks it
 * again when the message runs. Construct with a sink, and call destroy when done so the native
 * setup is released.
 */
package com.melsatra.dongsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.jnisdk.IMobSetup;
import com.melsatra.jnisdk.IMobView;
import com.melsatra.jnisdk.InfoDevice;
import com.melsatra.jnisdk.InfoWifi;
import com.melsatra.jnisdk.MobClientSink;

import java.util.ArrayList;

class DongDeviceSettingBase implements MobClientSink.IMobSetupSink{
    /**
     * Created in the constructor with this object registered as its sink; every request method
     * below delegates to it and returns its int result unchanged.
     */
    private IMobSetup mSetup;
    /**
     * This object's sink. Calling setSink redirects all later replies, and any still queued, to
     * the new sink; destroy clears it, so replies still queued then are dropped.
     */
    private DongCallback.DongDeviceSettingCallback mSink = null;
    /**
     * Message codes pairing each reply method with its case in mHandler; they must stay distinct,
     * because the switch picks the callback only by msg.what.
     */
    private static final int SETUP_ERROR_WHAT = 0;
    private static final int WIFI_LIST_WHAT = 1;
    private static final int SET_PLATFORM_WIFI_WHAT = 2;
    private static final int FORGET_PLATFORM_WIFI_WHAT = 3;
    private static final int SET_AP_WHAT = 4;
    private static final int GET_BCHS_WHAT = 5;
    private static final int GET_AUDIO_QUALITY_WHAT = 6;
    private static final int GET_QUALITY_WHAT = 7;
    private static final int SET_REGISTER_INFO_WHAT = 8;
    private static final int GET_REGISTER_INFO_WHAT = 9;
    private static final int OPEN_DO_WHAT = 10;
    /**
     * Whatever thread IMobSetup replies on, sink callbacks run from this handler on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mSink != null) {
                // A code with no case here is ignored, so a new reply type needs both a constant
                // and a case.
                switch (msg.what) {
                case SETUP_ERROR_WHAT:
                    int error = msg.arg1;
                    mSink.onSetupError(error);

                    break;
                case WIFI_LIST_WHAT:
                    // The cast is unchecked; obj holds the same list reference that onWifiList
                    // received, so the sink sees exactly what IMobSetup handed over.
                    ArrayList<InfoWifi> list = (ArrayList<InfoWifi>) msg.obj;
                    mSink.onWifiList(list);

                    break;
                case SET_PLATFORM_WIFI_WHAT:
                    int platfrom = msg.arg1;
                    mSink.onSetPlatformWifi(platfrom);

                    break;
                case FORGET_PLATFORM_WIFI_WHAT:
                    int forget = msg.arg1;
                    mSink.onForgetPlatformWifi(forget);

                    break;
                case SET_AP_WHAT:
                    int ap = msg.arg1;
                    mSink.onSetAP(ap);

                    break;
                case GET_BCHS_WHAT:
                    int get_bchs = msg.arg1;
                    mSink.onGetBCHS(get_bchs);

                    break;

                case GET_AUDIO_QUALITY_WHAT:
                    // arg1 was filled from a short, so narrowing it back loses nothing; for
                    // example a quality of -3 travels as int -3 and comes back as short -3.
                    short get_audio_quality = (short) msg.arg1;
                    mSink.onGetAudioQuality(get_audio_quality);

                    break;

                case GET_QUALITY_WHAT:
                    int get_quality = msg.arg1;
                    mSink.onGetQuality(get_quality);

                    break;
                case SET_REGISTER_INFO_WHAT:
                    int setRegisterInfo = msg.arg1;
                    mSink.onSetRegisterInfo(setRegisterInfo);

                    break;
                case GET_REGISTER_INFO_WHAT:
                    // obj carries the string exactly as onGetRegisterInfo received it, so a null
                    // reply reaches the sink as null.
                    String mRegisterInfo = (String) msg.obj;
                    mSink.onGetRegisterInfo(mRegisterInfo);

                    break;
                case OPEN_DO_WHAT:
                    int nKey = msg.arg1;
                    mSink.onOpenDoor(nKey);

                    break;
                }
            }
        }
    };

    /**
     * The sink is stored before IMobSetup is built with this object as its sink, so any reply from
     * then on already finds a non-null mSink.
     */
    DongDeviceSettingBase(IMobView pVideoView, DongCallback.DongDeviceSettingCallback sink) {
        mSink = sink;

        mSetup = new IMobSetup(pVideoView, this);
    }

    /**
     * This replaces the sink and registers this object again as the IMobSetup sink.
     */
    void setSink(DongCallback.DongDeviceSettingCallback sink) {
        mSink = sink;
        mSetup.setSink(this);
    }


    public void destroy()
    {
        // Clearing the sink first makes every reply method return -1 without posting, before the
        // native setup is torn down.
        mSink = null;
        mSetup.destroy();
    }


    /**
     * Request methods like this one return IMobSetup's immediate status; data replies that the
     * code forwards arrive later on the main thread through mSink.
     */
    int realtimePlayWithChannelId(int nChannelId, int nStreamType)
    {
        return mSetup.realtimePlayWithChannelId(nChannelId, nStreamType);
    }

    /**
     * Pairs with onGetQuality, which posts the reported quality to the sink's onGetQuality.
     */
    int getQuality(int channelId) {

        return mSetup.getQuality(channelId);
    }

    int setQuality(int channelId, int quality) {
        return mSetup.setQuality(channelId, quality);
    }

    int getBCHS() {
        return mSetup.getBCHS();

    }

    int setBCHS(int brightness, int hue, int saturation, int contrast) {

        return mSetup.setBCHS(brightness, hue, saturation, contrast);
    }

    /**
     * Pairs with onGetAudioQuality, whose quality reaches the sink as a short.
     */
    int getAudioQuality() {
        return mSetup.getAudioQuality();
    }

    int setAudioQuality(short channelId, short quality) {

        return mSetup.setAudioQuality(channelId, quality);
    }

    int systemCommand(short nCommand, int nParam) {

        return mSetup.systemCommand(nCommand, nParam);
    }

    int setPassword(String username, String password) {
        return mSetup.setPassword(username, password);
    }

    int setDeviceName(String sDeviceName) {
        return mSetup.setDeviceName(sDeviceName);
    }

    int doControl(int nPan) {
        return mSetup.doControl(nPan);
    }

    int getDayInfo() {
        return mSetup.getDayInfo();
    }

    int getHourInfo(int year ){
        return mSetup.getHourInfo(year);
    }

    int getMinuteInfo(int year, int month) {
        return mSetup.getMinuteInfo(year,month);
    }



    int playbackPlay(int nTimeStamp)
    {
        return mSetup.playbackPlay(nTimeStamp);
    }

    /**
     * Pairs with onGetRegisterInfo, which passes the string to the sink through msg.obj.
     */
    int getRegisterInfo() {
        return mSetup.getRegisterInfo();
    }

    int setRegisterInfo(String key) {

        return mSetup.setRegisterInfo(key);
    }

    int pause()
    {
        return mSetup.pause();
    }

    int seek(int nTimeStamp)
    {
        return mSetup.seek(nTimeStamp);
    }


    int resume()
    {
        return mSetup.resume();
    }


    int playMotion(int motion)
    {
        return mSetup.playMotion(motion);
    }

    int playSpeed(byte speed)
    {
        return mSetup.playSpeed(speed);
    }

    int stop(int nTimeStamp) {

        return mSetup.stop(nTimeStamp);
    }

    /**
     * Pairs with onWifiList, which hands the list to the sink's onWifiList.
     */
    int GetWifiList() {
        return mSetup.getWifiList();
    }

    int SetPlatformWifi(String sSsid, String sPass, String sAuthen,
            String sEncry) {

        return mSetup.setPlatformWifi(sSsid, sPass, sAuthen, sEncry);
    }

    int ForgetPlatformWifi(String sSsid, String sAuthen, String sEncry) {

        return mSetup.forgetPlatformWifi(sSsid, sAuthen, sEncry);
    }

    int SetDeviceAP(String sPass, String sUserName) {

        return mSetup.setDeviceAP(sPass, sUserName);
    }

    int getDeviceInfo() {
        return mSetup.getDeviceInfo();
    }

    @Override
    public int onGetQuality(IMobSetup obj, int error, int quality) {
        // Each posting reply method follows this pattern: with no sink it returns -1 and posts
        // nothing; otherwise a pooled Message tagged with its code is sent to mHandler and 0 is
        // returned before the sink has actually run.
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, GET_QUALITY_WHAT);
        msg.arg1 = quality;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onGetBCHS(IMobSetup obj, int error, int brightness, int contrast,
            int hue) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, GET_BCHS_WHAT);
        msg.arg1 = error;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onGetAudioQuality(IMobSetup obj, short error, short quality) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, GET_AUDIO_QUALITY_WHAT);
        msg.arg1 = quality;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onGetDayInfo(IMobSetup obj, ArrayList<Integer> arrInt) {
        // Like onGetHourInfo, onGetMinuteInfo and onDeviceInfo, this only reports whether a sink
        // is attached, returning -1 or 0, and posts nothing to mHandler.
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        return ret;
    }

    @Override
    public int onGetHourInfo(IMobSetup obj, int year, ArrayList<Byte> arrInt) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        return ret;
    }

    @Override
    public int onGetMinuteInfo(IMobSetup obj, int year, int month,
            ArrayList<Byte> arrInt) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        return ret;
    }

    @Override
    public int onSetupError(IMobSetup obj,int error ) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, SETUP_ERROR_WHAT);
        msg.arg1 = error;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onWifiList(IMobSetup obj, ArrayList<InfoWifi> list) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, WIFI_LIST_WHAT);
        // The list goes in obj rather than arg1 and is read back with a cast by the WIFI_LIST_WHAT
        // case.
        msg.obj = list;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onSetPlatformWifi(IMobSetup obj, int error) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, SET_PLATFORM_WIFI_WHAT);
        msg.arg1 = error;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onForgetPlatformWifi(IMobSetup obj, int error) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, FORGET_PLATFORM_WIFI_WHAT);
        msg.arg1 = error;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onSetAP(IMobSetup obj, int error) {

        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, SET_AP_WHAT);
        msg.arg1 = error;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onDeviceInfo(IMobSetup obj,InfoDevice infoDevice) {
        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        return ret;
    }

    @Override
    public int onSetRegisterInfo(IMobSetup obj, int setRegisterInfo) {

        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, SET_REGISTER_INFO_WHAT);
        msg.arg1 = setRegisterInfo;
        mHandler.sendMessage(msg);

        return ret;
    }


    @Override
    public int onOpenDo(IMobSetup obj, int nKey) {

        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        // Delivered to the sink's onOpenDoor under the OPEN_DO_WHAT code.
        Message msg = Message.obtain(mHandler, OPEN_DO_WHAT);
        msg.arg1 = nKey;
        mHandler.sendMessage(msg);

        return ret;
    }

    @Override
    public int onGetRegisterInfo(IMobSetup obj, String registerInfo) {

        int ret = -1;
        if(mSink == null) {
            return ret;
        }
        ret = 0;

        Message msg = Message.obtain(mHandler, GET_REGISTER_INFO_WHAT);
        msg.obj = registerInfo;
        mHandler.sendMessage(msg);

        return ret;
    }

}
