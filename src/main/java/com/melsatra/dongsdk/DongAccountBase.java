/*
 * Bridges an account session to app-level callbacks. Requests go straight to an IMobUser, which is
 * built with this object as its sink. IMobUser's replies arrive through the IMobUserSink methods,
 * which pack them into Messages for a main-looper Handler, and the Handler passes them to the
 * static DongAccountCallback. The callback, the Handler and the reusable result lists are static,
 * so every instance shares them. Creating an instance or calling setSink replaces the callback for
 * all of them.
 */
package com.melsatra.dongsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.jnisdk.IMobListCache;
import com.melsatra.jnisdk.IMobUser;
import com.melsatra.jnisdk.InfoDevice;
import com.melsatra.jnisdk.InfoDeviceStatus;
import com.melsatra.jnisdk.InfoDownloadUrl;
import com.melsatra.jnisdk.InfoGroup;
import com.melsatra.jnisdk.InfoPush;
import com.melsatra.jnisdk.InfoUser;
import com.melsatra.jnisdk.MobClientSink;
import com.gViewerX.util.LogUtils;

import java.util.ArrayList;

/**
 * Sends every sink notification through mHandler, so callback methods run on the main thread
 * whatever thread IMobUser calls from. Request methods return the IMobUser result unchanged,
 * except where noted.
 */
class DongAccountBase implements MobClientSink.IMobUserSink {
    /**
     * Message "what" codes run from 0 to 16 with no duplicates. Each sink method posts one code,
     * and handleMessage switches on it to pick the callback method.
     */
    private static final int ADD_DEVICE_USER2_WHAT = 10;
    private static final int ADD_DEVICE_USER_WHAT = 9;
    private static final int ADD_DEVICE_WHAT = 5;
    private static final int ALARM_WHAT = 3;
    private static final int AUTHENTICATE_WHAT = 1;
    private static final int CONNECT_WHAT = 0;
    private static final int DEL_DEVICE_WHAT = 6;
    private static final int GET_DEVICE_USER_INFO_WHAT = 8;
    private static final int GET_DOWNLOAD_URLS_WHAT = 13;
    private static final int INDOOR_BINDER_DEVICE_WHAT = 16;
    private static final int LOGIN_OTHER_PLACE_WHAT = 11;
    private static final int NEW_LIST_INFO_WHAT = 2;
    private static final int SDK_TUNNEL_WHAT = 12;
    private static final int SET_DEVICE_NAME_WHAT = 7;
    private static final int STOP_ALARM_WHAT = 4;
    private static final int TUNNEL_UNLOCK_WHAT = 15;
    private static final int USER_ERROR_WHAT = 14;
    /**
     * Static and reassigned by each constructor and by setSink, so the last instance created or
     * reconfigured decides where every notification goes.
     */
    private static DongCallback.DongAccountCallback mSink;
    /**
     * Reused on every alarm or stop-alarm message. The list handed to onCall or OnStopAlarm is
     * this same object, and the next message of that kind clears and refills it.
     */
    private static ArrayList<DeviceInfo> mAlarmDeviceList = new ArrayList<>();
    private static ArrayList<DeviceInfo> mStopAlarmDeviceList = new ArrayList<>();
    /**
     * Returned directly by the cache getters and cleared at the start of each call. A caller that
     * keeps the reference sees its contents replaced by the next call.
     */
    private static ArrayList<DeviceInfo> mCacheDeviceList = new ArrayList<>();
    private static ArrayList<InfoGroup> mCacheInfoGroup = new ArrayList<>();

    /**
     * mSink is checked again here, at delivery time. A message posted while a callback was set is
     * dropped if the callback was cleared before the main looper reached it. The obj casts rely on
     * each sink method storing the matching type for its code.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mSink != null) {
                switch (msg.what) {
                    case CONNECT_WHAT: {
                        mSink.onConnect();
                        break;
                    }
                    case AUTHENTICATE_WHAT: {
                        InfoUser infoUser = (InfoUser) msg.obj;
                        mSink.onAuthenticate(infoUser);
                        break;
                    }
                    case NEW_LIST_INFO_WHAT: {
                        mSink.onNewListInfo();
                        break;
                    }
                    // Converts each InfoDevice to a DeviceInfo before calling onCall, so the
                    // callback receives DeviceInfo objects instead of the InfoDevice list that
                    // IMobUser passed in.
                    case ALARM_WHAT: {
                        ArrayList<InfoDevice> alarmList = (ArrayList<InfoDevice>) msg.obj;
                        mAlarmDeviceList.clear();
                        for (InfoDevice infoDevice: alarmList) {
                            mAlarmDeviceList.add(new DeviceInfo(infoDevice));
                        }
                        LogUtils.e("DongAccountBase.clazz--->>>ALARM_WHAT onCall!!!");
                        mSink.onCall(mAlarmDeviceList);
                        break;
                    }
                    case STOP_ALARM_WHAT: {
                        ArrayList<InfoDevice> stopAlarmList = (ArrayList<InfoDevice>) msg.obj;
                        mStopAlarmDeviceList.clear();
                        for (InfoDevice infoDevice: stopAlarmList) {
                            mStopAlarmDeviceList.add(new DeviceInfo(infoDevice));
                        }
                        mSink.OnStopAlarm(mStopAlarmDeviceList);
                        break;
                    }
                    // arg1 holds the result code and obj holds the device id, as packed by
                    // onAddDevice below.
                    case ADD_DEVICE_WHAT: {
                        int arg1 = msg.arg1;
                        String deviceId = (String) msg.obj;
                        mSink.onAddDevice(arg1, deviceId);
                        break;
                    }
                    case DEL_DEVICE_WHAT: {
                        int arg1 = msg.arg1;
                        mSink.onDelDevice(arg1);
                        break;
                    }
                    case SET_DEVICE_NAME_WHAT: {
                        int arg1 = msg.arg1;
                        mSink.onSetDeviceName(arg1);
                        break;
                    }
                    case GET_DEVICE_USER_INFO_WHAT: {
                        ArrayList<InfoUser> obj = (ArrayList<InfoUser>) msg.obj;
                        mSink.onGetDeviceUserInfo(obj);
                        break;
                    }
                    // arg1 is the result and arg2 is the ddid value given to onAddDeviceUser.
                    case ADD_DEVICE_USER_WHAT: {
                        int arg1 = msg.arg1;
                        int arg2 = msg.arg2;
                        mSink.onAddDeviceUser(arg1, arg2);
                        break;
                    }
                    case ADD_DEVICE_USER2_WHAT: {
                        int arg1 = msg.arg1;
                        mSink.onAddDeviceUser2(arg1);
                        break;
                    }
                    case LOGIN_OTHER_PLACE_WHAT: {
                        String obj = (String) msg.obj;
                        mSink.onLoginOtherPlace(obj);
                        break;
                    }
                    case SDK_TUNNEL_WHAT: {
                        int arg1 = msg.arg1;
                        byte[] obj = (byte[]) msg.obj;
                        mSink.onSdkTunnel(arg1, obj);
                        break;
                    }
                    case GET_DOWNLOAD_URLS_WHAT: {
                        int arg1 = msg.arg1;
                        ArrayList<InfoDownloadUrl> obj = (ArrayList<InfoDownloadUrl>) msg.obj;
                        mSink.onGetDownloadUrls(arg1, obj);
                        break;
                    }
                    case USER_ERROR_WHAT: {
                        int arg1 = msg.arg1;
                        mSink.onUserError(arg1);
                        break;
                    }
                    case TUNNEL_UNLOCK_WHAT: {
                        int arg1 = msg.arg1;
                        mSink.onTunnelUnlock(arg1);
                        break;
                    }
                    case INDOOR_BINDER_DEVICE_WHAT: {
                        int arg1 = msg.arg1;
                        mSink.onIndoorBindDevice(arg1);
                        break;
                    }
                    // Codes outside the table above are ignored.
                    default: {
                        // do nothing...
                    }
                }
            }
        }
    };
    /**
     * Package-visible handle that every request method forwards to. The constructor creates it
     * with this object as its sink.
     */
    IMobUser mIMobUser;

    /**
     * Sets the shared callback before IMobUser is created, so a callback IMobUser raises during
     * construction already finds a sink.
     */
    DongAccountBase(DongCallback.DongAccountCallback callback) {
        mSink = callback;
        mIMobUser = new IMobUser(this);
    }

    /**
     * Swaps the shared callback and registers this object again as IMobUser's sink.
     */
    void setSink(DongCallback.DongAccountCallback callback) {
        mSink = callback;
        mIMobUser.setSink(this);
    }

    /**
     * When the collector finalizes this object, IMobUser is released through destroy. An exception
     * from super.finalize is printed and does not stop destroy from running.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        destroy();
    }

    public void destroy() {
        mIMobUser.destroy();
    }

    /**
     * Ignores the IMobUser return value and always reports 0.
     */
    int getDeviceListFromPlatform() {
        mIMobUser.getDeviceListFromPlatform();
        return 0;
    }

    /**
     * Rebuilds the shared list from the IMobUser list cache, wrapping each InfoDevice as a
     * DeviceInfo.
     */
    ArrayList<DeviceInfo> getDeviceListFromCache() {
        mCacheDeviceList.clear();
        // Passes 0, 0 and false, the same arguments the no-argument group getter uses for groups.
        ArrayList<InfoDevice> infoDevicesList = getListCache().getDeviceListFromCache(0, 0, false);
        for (InfoDevice infoDevice: infoDevicesList) {
            mCacheDeviceList.add(new DeviceInfo(infoDevice));
        }
        return mCacheDeviceList;
    }

    /**
     * Same as calling the three-argument overload with (0, 0, false). The groups are copied as-is
     * into the shared mCacheInfoGroup list.
     */
    ArrayList<InfoGroup> getInfoGroupFromCache() {
        mCacheInfoGroup.clear();
        ArrayList<InfoGroup> infoGroupArrayList = getListCache().getGroupListFromCache(0, 0, false);
        for (InfoGroup info: infoGroupArrayList) {
            mCacheInfoGroup.add(info);
        }
        return mCacheInfoGroup;
    }

    /**
     * firstIndex, size and isChangeVersion go straight to getGroupListFromCache. The result is
     * copied into the shared list, which is cleared first, so only this call's groups remain.
     */
    ArrayList<InfoGroup> getInfoGroupFromCache(int firstIndex, int size, boolean isChangeVersion) {
        mCacheInfoGroup.clear();
        ArrayList<InfoGroup> infoGroupArrayList = getListCache().getGroupListFromCache(firstIndex, size, isChangeVersion);
        for (InfoGroup info: infoGroupArrayList) {
            mCacheInfoGroup.add(info);
        }
        return mCacheInfoGroup;
    }

    /**
     * Asks IMobUser for its cache on every call instead of keeping a reference to it here.
     */
    private IMobListCache getListCache() {
        return mIMobUser.getListCache();
    }

    /**
     * Passes the timeout, credentials and login type through to IMobUser and returns its result
     * code.
     */
    public int login(String userID, int timeoutSec, String userName, String password, int loginType,
                     String pushToken) {
        // pushToken is wrapped in a PushInfo built with 0, and only its mInfoPush field reaches
        // IMobUser.
        return mIMobUser.login(userID, timeoutSec, userName, password, loginType, new PushInfo(0, pushToken).mInfoPush);
    }

    public int directLogin(String account, int loginType) {
        return mIMobUser.directLogin(account, loginType);
    }

    /**
     * cmd and body go to IMobUser unchanged. A reply, if one comes, arrives through onSdkTunnel as
     * a command code plus raw bytes.
     */
    int sdkTunnel(int cmd, byte[] body) {
        return mIMobUser.sdkTunnel(cmd, body);
    }

    int getDownloadUrls(int count) {
        return mIMobUser.getDownloadUrls(count);
    }

    int getDownloadUrlsWithParams(int count, int page, int size) {
        return mIMobUser.getDownloadUrlsWithParams(count, page, size);
    }

    /**
     * enable and info go to IMobUser unchanged. onSetPushInfo below posts nothing, so no push-info
     * callback reaches mSink.
     */
    int setPushInfo(int enable, InfoPush info) {
        return mIMobUser.setPushInfo(enable, info);
    }

    int addDevice(String devId, String devName, String devPass) {
        return mIMobUser.addDevice(devId, devName, devPass);
    }

    /**
     * Devices are addressed by index here and in getDeviceUserInfo, addDeviceUser, delDevice and
     * lanExploreLogin. addDevice and addDeviceUser2 also take a device id string.
     */
    int setDeviceName(int index, String devName) {
        return mIMobUser.setDeviceName(index, devName);
    }

    int getDeviceUserInfo(int index) {
        return mIMobUser.getDeviceUserInfo(index);
    }

    int addDeviceUser(String userId, int index) {
        return mIMobUser.addDeviceUser(userId, index);
    }

    int addDeviceUser2(String deviceId, int deviceIndex, String userId) {
        return mIMobUser.addDeviceUser2(deviceId, deviceIndex, userId);
    }

    int delDevice(int index, int value) {
        return mIMobUser.delDevice(index, value);
    }

    int lanExploreLogin(int index, String userId, String userPwd) {
        return mIMobUser.lanExploreLogin(index, userId, userPwd);
    }

    /**
     * The three LAN explore controls take no arguments and return the IMobUser result directly.
     */
    int lanExploreStart() {
        return mIMobUser.lanExploreStart();
    }

    int lanExploreStop() {
        return mIMobUser.lanExploreStop();
    }

    int lanExploreFlush() {
        return mIMobUser.lanExploreFlush();
    }

    public int indoorBindDevice(int index, String userId) {
        return mIMobUser.indoorBindDevice(index, userId);
    }

    /**
     * Each notification method below returns -1 and posts nothing when no callback is set, and 0
     * once its message is queued. The IMobUser argument is not used.
     */
    @Override
    public int onConnect(IMobUser iMobUser) {
        if (mSink == null) {
            return -1;
        }
        // Message.obtain with the Handler as target takes a pooled Message, so only what, arg1,
        // arg2 and obj carry data.
        Message msg = Message.obtain(mHandler, CONNECT_WHAT);
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int onAuthenticate(IMobUser iMobUser, InfoUser infoUser) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, AUTHENTICATE_WHAT);
        msg.obj = infoUser;
        mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Posts the InfoDevice list itself, not a copy. The conversion to DeviceInfo happens later, on
     * the main thread, in handleMessage.
     */
    @Override
    public int onAlarm(IMobUser iMobUser, ArrayList<InfoDevice> array) {
        LogUtils.i("DongAccountBase.clazz--->>>" + "onAlarm mSink:" + mSink);
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, ALARM_WHAT);
        msg.obj = array;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int onStopAlarm(IMobUser iMobUser, ArrayList<InfoDevice> array) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, STOP_ALARM_WHAT);
        msg.obj = array;
        mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Device and group list updates are only acknowledged, and no message is posted for them.
     * Callers get list contents through getDeviceListFromCache and getInfoGroupFromCache,
     * typically after onNewListInfo.
     */
    @Override
    public int onDeviceList(IMobUser iMobUser, ArrayList<InfoDevice> array) {
        if (mSink == null) {
            return -1;
        }
        return 0;
    }

    @Override
    public int onGroupList(IMobUser iMobUser, ArrayList<InfoGroup> array) {
        if (mSink == null) {
            return -1;
        }
        return 0;
    }

    @Override
    public int onNewListInfo(IMobUser iMobUser) {
        LogUtils.i("DongAccountBase.clazz--->>>" + "onNewListInfo mSink：" + mSink);
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, NEW_LIST_INFO_WHAT);
        mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Device status lists are acknowledged the same way, with no message posted and nothing
     * forwarded to mSink.
     */
    @Override
    public int onDeviceStatusList(IMobUser iMobUser, ArrayList<InfoDeviceStatus> array) {
        LogUtils.i("DongAccountBase.clazz--->>>" + "onDeviceStatusList mSink：" + mSink);
        if (mSink == null) {
            return -1;
        }
        return 0;
    }

    /**
     * The result goes in arg1 and the device id in obj. For example, result 0 with id "X" becomes
     * mSink.onAddDevice(0, "X") on the main thread.
     */
    @Override
    public int onAddDevice(IMobUser iMobUser, int result, String devId) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, ADD_DEVICE_WHAT);
        msg.arg1 = result;
        msg.obj = devId;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int onDelDevice(IMobUser iMobUser, int result) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, DEL_DEVICE_WHAT);
        msg.arg1 = result;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int onSetDeviceName(IMobUser iMobUser, int result) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, SET_DEVICE_NAME_WHAT);
        msg.arg1 = result;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int onGetDeviceUserInfo(IMobUser iMobUser, ArrayList<InfoUser> array) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, GET_DEVICE_USER_INFO_WHAT);
        msg.obj = array;
        mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Both ints fit into arg1 and arg2, so this message needs no object.
     */
    @Override
    public int onAddDeviceUser(IMobUser iMobUser, int result, int ddid) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, ADD_DEVICE_USER_WHAT);
        msg.arg1 = result;
        msg.arg2 = ddid;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int onAddDeviceUser2(IMobUser iMobUser, int result) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, ADD_DEVICE_USER2_WHAT);
        msg.arg1 = result;
        mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Only desc goes into the message, so mSink.onLoginOtherPlace receives the description and not
     * the result code.
     */
    @Override
    public int onLoginOtherPlace(IMobUser iMobUser, int result, String desc) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, LOGIN_OTHER_PLACE_WHAT);
        msg.obj = desc;
        mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * The command travels in arg1 and the byte array in obj. The array reference is passed along
     * as-is.
     */
    @Override
    public int onSdkTunnel(IMobUser iMobUser, int cmd, byte[] data) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, SDK_TUNNEL_WHAT);
        msg.arg1 = cmd;
        msg.obj = data;
        mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Acknowledges push-info updates without posting anything, so there is no matching message
     * code.
     */
    @Override
    public int onSetPushInfo(IMobUser iMobUser) {
        if (mSink == null) {
            return -1;
        }
        return 0;
    }

    /**
     * Carries the result in arg1 and the InfoDownloadUrl list in obj, matching the two arguments
     * of mSink.onGetDownloadUrls.
     */
    @Override
    public int onGetDownloadUrls(IMobUser iMobUser, int result, ArrayList<InfoDownloadUrl> array) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, GET_DOWNLOAD_URLS_WHAT);
        msg.arg1 = result;
        msg.obj = array;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int onUserError(IMobUser iMobUser, int result) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, USER_ERROR_WHAT);
        msg.arg1 = result;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int onTunnelUnlock(IMobUser iMobUser, int result) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, TUNNEL_UNLOCK_WHAT);
        msg.arg1 = result;
        mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Uses code 16, the highest in the table. The result in arg1 reaches mSink.onIndoorBindDevice.
     */
    @Override
    public int onIndoorBindDevice(IMobUser iMobUser, int result) {
        if (mSink == null) {
            return -1;
        }
        Message msg = Message.obtain(mHandler, INDOOR_BINDER_DEVICE_WHAT);
        msg.arg1 = result;
        mHandler.sendMessage(msg);
        return 0;
    }
}
