/*
 * Exposes a static facade over one platform account, one LAN account, a registration helper, one
 * playing device and its settings object, each stored in a private static field with the callback
 * last given to it. The init methods build these objects in a fixed order: an account first, then
 * the device bound to an account, then the settings bound to that device. The registration helper
 * needs no account. Each request method checks that its backing object exists and otherwise
 * returns an error code or an empty list. The calls then forward to that object, and loginOut
 * destroys and clears all five objects.
 */
package com.melsatra.dongsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.melsatra.jnisdk.InfoGroup;
import com.melsatra.viewsdk.SDOperation;
import com.gViewerX.util.LogUtils;

import java.util.ArrayList;

/**
 * Only static members are used, and the private constructor blocks instances, so every caller
 * shares the same account, device and settings objects through this class.
 */
public class DongSDKProxy {

    /**
     * Returned by most request methods when the object they forward to has not been created yet,
     * or has been cleared by loginOut or a stop call.
     */
    private static final int DONG_INSTANCE_ERROR = -1000;

    // 平台账号
    private static DongAccount mDongAccount;

    // 局域网账号
    private static DongAccount mDongAccountLan;

    // 注册
    private static DongRegister mDongRegister;

    // 设备
    private static DongDevice mDongDevice;

    // 设备配置
    private static DongDeviceSetting mDongDeviceSetting;

    // 平台账号callback
    private static DongCallback.DongAccountCallback mDongAccountCallback;

    // 账户初始化时的callback（注销后交还给它）
    private static DongCallback.DongAccountCallback mDongAccountInitCallback;

    // 局域网账号callback
    private static DongCallback.DongAccountCallback mDongAccountLanCallback;

    // 注册callback
    private static DongCallback.DongRegisterCallback mDongRegisterCallback;

    // 设备callback
    private static DongCallback.DongDeviceCallback mDongDeviceCallback;

    // 设备配置callback
    private static DongCallback.DongDeviceSettingCallback mDongDeviceSettingCallback;

    /**
     * Each play-type constant sets its own bit, so they can be OR-ed together: AUDIO and VIDEO
     * combined give 0x1 | 0x2 = 0x3, and adding AUDIO_USER gives 0x7.
     */
    public static final int PLAY_TYPE_AUDIO = 0X1;
    public static final int PLAY_TYPE_VIDEO = 0X2;
    public static final int PLAY_TYPE_AUDIO_USER = 0X4;

    /**
     * ==========================================初始化方法==================================================
     */

    private DongSDKProxy() {}

    /**
     * 账户初始化
     * 
     * @param callback
     */
    public static void initDongAccount(DongCallback.DongAccountCallback callback) {
        // Both fields start as the same callback, and mDongAccountInitCallback is written only
        // here. unRegisterAccountCallback relies on this to hand the sink back to the initial
        // listener.
        mDongAccountCallback = callback;
        mDongAccountInitCallback = callback;
        // The previous account is destroyed before it is replaced, so re-initialising never leaves
        // two live accounts held by the proxy.
        if (mDongAccount != null) {
            mDongAccount.destroy();
        }
        mDongAccount = new DongAccount(callback);
    }

    /**
     * 账户初始化状态
     * 
     * @return
     */
    public static boolean initCompleteDongAccount() {
        // Stays true from initDongAccount until loginOut, which is the only place in this class
        // that sets the platform account back to null.
        return mDongAccount != null;
    }

    /**
     * 账户callback注册
     * 
     * @param callback
     */
    public static void registerAccountCallback(AbstractDongCallbackProxy.DongAccountCallbackImp callback) {
        // When no account exists the call does nothing, and the stored callback is left unchanged,
        // so registering before initDongAccount has no lasting effect.
        if (mDongAccount != null) {
            mDongAccountCallback = callback;
            mDongAccount.setSink(callback);
        }
    }

    /**
     * 账户callback反注册
     * 
     * @param callback
     */
    public static void unRegisterAccountCallback(AbstractDongCallbackProxy.DongAccountCallbackImp callback) {
        if (mDongAccount != null) {
            // Identity check. The sink goes back to the callback the account was initialized with
            // only when the caller is the currently registered callback, so an old listener that
            // unregisters late cannot cut off a newer one.
            if(mDongAccountCallback == callback)
                mDongAccount.setSink(mDongAccountCallback = mDongAccountInitCallback);
        }
    }

    /**
     * 局域网账号初始化
     * 
     * @param callback
     */
    public static void initDongAccountLan(DongCallback.DongAccountCallback callback) {
        // Unlike the platform account, no separate initial callback is kept here, so unregistering
        // the LAN callback leaves the LAN account with no sink at all.
        mDongAccountLanCallback = callback;
        if (mDongAccountLan != null) {
            mDongAccountLan.destroy();
        }
        mDongAccountLan = new DongAccount(callback);
    }

    /**
     * 局域网账号状态
     * 
     * @return
     */
    public static boolean initCompleteDongAccountLan() {
        return mDongAccountLan != null;
    }

    /**
     * 局域网账号callback注册
     * 
     * @param call
     */
    public static void registerAccountLanCallback(AbstractDongCallbackProxy.DongAccountCallbackImp call) {
        if (mDongAccountLan != null) {
            mDongAccountLanCallback = call;
            mDongAccountLan.setSink(call);
        }
    }

    /**
     * 局域网账号callback反注册
     * 
     * @param callback
     */
    public static void unRegisterAccountLanCallback(AbstractDongCallbackProxy.DongAccountCallbackImp callback) {
        if (mDongAccountLan != null) {
            // Only the currently registered listener can detach itself. The sink becomes null, but
            // the field still refers to that callback until a new register call overwrites it.
            if(mDongAccountLanCallback == callback)
                mDongAccountLan.setSink(null);
        }
    }

    /**
     * 设备初始化
     * 
     * @param callback
     */
    public static void initDongDevice(DongCallback.DongDeviceCallback callback) {
        // initDongDevice needs at least one account, either LAN or platform. Calling it before
        // either init method throws instead of returning an error code.
        if (mDongAccountLan == null && mDongAccount == null) {
            throw new RuntimeException("please initDongAccount...");
        }
        mDongDeviceCallback = callback;

        // The old device is destroyed first, so that a second initDongDevice call replaces the
        // playing device instead of running two at once.
        if (mDongDevice != null) {
            mDongDevice.destroy();
        }

        // When both accounts exist the LAN account wins. After initDongAccount and
        // initDongAccountLan, the device is built on the LAN account, and only clearing the LAN
        // account makes a later initDongDevice use the platform account.
        if (mDongAccountLan != null) {
            mDongDevice = new DongDevice(mDongAccountLan, callback);
        } else {
            mDongDevice = new DongDevice(mDongAccount, callback);
        }
    }

    /**
     * 设备初始化状态
     * 
     * @return
     */
    public static boolean initCompleteDongDevice() {
        return mDongDevice != null;
    }

    /**
     * 注册设备callback
     * 
     * @param callback
     */
    public static void registerDongDeviceCallback(AbstractDongCallbackProxy.DongDeviceCallbackImp callback) {
        if (mDongDevice != null) {
            mDongDeviceCallback = callback;
            mDongDevice.setSink(callback);
        }
    }

    /**
     * 反注册设备callback
     * 
     * @param callback
     */
    public static void unRegisterDongDeviceCallback(AbstractDongCallbackProxy.DongDeviceCallbackImp callback) {
        if (mDongDevice != null) {
            if(mDongDeviceCallback == callback)
                mDongDevice.setSink(null);
        }
    }

    /**
     * 设备配置初始化
     * 
     * @param callback
     */
    public static void initDongDeviceSetting(DongCallback.DongDeviceSettingCallback callback) {
        // The settings object is built on the current device, so initDongDevice must run first or
        // this throws.
        if (mDongDevice == null) {
            throw new RuntimeException("please initDongDevice...");
        }
        mDongDeviceSettingCallback = callback;

        if (mDongDeviceSetting != null) {
            mDongDeviceSetting.destroy();
        }

        // The settings object wraps whichever device instance is current at this moment.
        mDongDeviceSetting = new DongDeviceSetting(mDongDevice, callback);
    }

    /**
     * 设备配置初始化状态
     * 
     * @return
     */
    public static boolean initCompleteDongDeviceSetting() {
        return mDongDeviceSetting != null;
    }

    /**
     * 设备配置callback注册
     * 
     * @param callback
     */
    public static void registerDongDeviceSettingCallback(AbstractDongCallbackProxy.DongDeviceSettingCallbackImp callback) {
        if (mDongDeviceSetting != null) {
            mDongDeviceSettingCallback = callback;
            mDongDeviceSetting.setSink(callback);
        }
    }

    /**
     * 设备配置callback反注册
     * 
     * @param callback
     */
    public static void unRegisterDongDeviceSettingCallback(AbstractDongCallbackProxy.DongDeviceSettingCallbackImp callback) {
        if (mDongDeviceSetting != null) {
            if(mDongDeviceSettingCallback == callback)
                mDongDeviceSetting.setSink(null);
        }
    }

    /**
     * 注册方法初始化
     * 
     * @param callback
     */
    public static void intDongRegister(DongCallback.DongRegisterCallback callback) {
        // The register helper is created without any account, so it can be used for sign-up steps
        // before any login.
        mDongRegisterCallback = callback;
        if (mDongRegister != null) {
            mDongRegister.destroy();
        }
        mDongRegister = new DongRegister(callback);
    }

    /**
     * 注册初始化状态
     * 
     * @return
     */
    public static boolean initCompleteDongRegister() {
        // Stays true until loginOut, the only place in this class that sets the register helper
        // back to null.
        return mDongRegister != null;
    }

    /**
     * 注册callback注册
     * 
     * @param callback
     */
    public static void registerDongRegisterCallback(AbstractDongCallbackProxy.DongRegisterCallbackImp callback) {
        if (mDongRegister != null) {
            mDongRegisterCallback = callback;
            mDongRegister.setSink(callback);
        }
    }

    /**
     * 注册callback反注册
     * 
     * @param callback
     */
    public static void unRegisterDongRegisterCallback(AbstractDongCallbackProxy.DongRegisterCallbackImp callback) {
        if (mDongRegister != null) {
            if(mDongRegisterCallback == callback)
                mDongRegister.setSink(null);
        }
    }

    /**
     * 开始启动设备
     * 
     * @param surfaceView
     * @param deviceInfo
     * @return
     */
    public static int requestStartPlayDevice(Context context, SurfaceView surfaceView,
            DeviceInfo deviceInfo) {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        // This overload always passes true for the mic flag. Use the four-argument version to
        // start playback with the phone microphone off.
        mDongDevice.initDeviceConfig(context, surfaceView, deviceInfo, true);
        return 0;
    }

    /**
     * 开始启动设备
     * 
     * @param surfaceView
     * @param deviceInfo
     * @return
     */
    public static int requestStartPlayDevice(Context context, SurfaceView surfaceView,
            DeviceInfo deviceInfo, boolean isPlayMic) {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongDevice.initDeviceConfig(context, surfaceView, deviceInfo, isPlayMic);
        return 0;
    }

    /**
     * 异步从平台获取设备列表
     * 
     * @return
     */
    public static int requestGetDeviceListFromPlatform() {
        // Only the platform account is asked here. LAN devices come from
        // requestLanDeviceListFromPlatform instead.
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccount.getDeviceListFromPlatform();
    }

    /**
     * 设备列表
     * 
     * @return
     */
    public static ArrayList<DeviceInfo> requestGetDeviceListFromCache() {
        if (mDongAccount == null) {
            // An empty list is returned instead of null, so callers can iterate the result without
            // checking whether an account exists.
            return new ArrayList<DeviceInfo>();
        }
        return mDongAccount.getDeviceListFromCache();
    }

    /**
     * Returns the account's cached groups unchanged, or a fresh empty list when no account exists.
     */
    public static ArrayList<InfoGroup> requestGetInfoGroupFromCache() {
        if (mDongAccount == null) {
            return new ArrayList<InfoGroup>();
        }
        return mDongAccount.getInfoGroupFromCache();
    }

    /**
     * Page number, page size and the refresh flag go to the account as given. Without an account
     * an empty list comes back, which looks the same as an empty page.
     */
    public static ArrayList<InfoGroup> requestGetInfoGroupFromCache(int curpage, int pageSize,boolean isNeedRefresh) {
        if (mDongAccount == null) {
            return new ArrayList<InfoGroup>();
        }
        return mDongAccount.getInfoGroupFromCache(curpage,pageSize,isNeedRefresh);
    }

    /**
     * 平台登录
     * 
     * @param account
     * @param password
     * @return
     */
    public static int login(String account, String password) {
        // The LAN account is cleared before a platform login, so a later initDongDevice binds to
        // the platform account. There is no null check on mDongAccount, so initDongAccount must
        // have run.
        if (mDongAccountLan != null) {
            clearDongAccountLan();
            LogUtils.i("DongSDKProxy.clazz--->>>login .... set DongAccountLan is null");
        }
        LogUtils.i("DongSDKProxy.clazz--->>>login ....");
        // The literal "cid" is sent as the third argument, the same literal indoorLogin passes.
        return mDongAccount.login(account, password, "cid");
    }

    /**
     * 直接登录
     * @param account
     * @param loginType
     * @return
     */
    public static int directLogin(String account, int loginType) {
        // Follows the same sequence as login: it drops the LAN account, then calls the platform
        // account, which must already exist.
        if (mDongAccountLan != null) {
            clearDongAccountLan();
            LogUtils.i("DongSDKProxy.clazz--->>>login .... set DongAccountLan is null");
        }
        LogUtils.i("DongSDKProxy.clazz--->>>login ....");
        return mDongAccount.directLogin(account, loginType);
    }

    // 室内机登录
    public static int indoorLogin(String key, String sn, int version) {
        // Also drops the LAN account first. It sends the same "cid" literal as login, along with
        // the caller's key, serial number and version.
        if (mDongAccountLan != null) {
            clearDongAccountLan();
            LogUtils.i("DongSDKProxy.clazz--->>>login .... set DongAccountLan is null");
        }
        LogUtils.i("DongSDKProxy.clazz--->>>login ....");
        return mDongAccount.indoorLogin(key, sn, "cid", version);
    }

    /**
     * 请求解锁
     * 
     * @param deviceID
     * @return
     */
    public static int requestUnlock(int deviceID) {
        // A return of 0 means only that an account existed and the unlock call was issued. Any
        // outcome from the account is not passed back here.
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongAccount.unlock(deviceID);
        return 0;
    }

    /**
     * 上报报警状态
     * @param deviceID  deviceId
     * @param alarmType alarmType
     * @param alarmStatus alarmStatus
     * @return
     */
    public static int requestReportNotifyStatus(int deviceID, short alarmType,int alarmStatus) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Forwards the device id, alarm type and status unchanged, and returns 0 once an account
        // exists.
        mDongAccount.reportNotifyStatus(deviceID, alarmType,alarmStatus);
        return 0;
    }


    /**
     * 请求解锁
     * 
     * @param deviceID
     * @return
     */
    public static int requestUnlockRandom(int deviceID, short alarmid) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Unlike requestUnlock, this variant also passes the alarm id, and it too returns 0
        // whenever an account exists.
        mDongAccount.unlockRandom(deviceID, alarmid);
        return 0;
    }

    /**
     * SDK透传
     * 
     * @return
     */
    public static int requestSdkTunnel(int protocol, byte[] data) {
        // The protocol number and raw bytes pass through untouched, and the account's own return
        // value goes back to the caller.
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccount.sdkTunnel(protocol, data);
    }

    /**
     * 获取关于下载地址
     * 
     * @param kind
     * @return
     */
    public static int requestGetDownloadUrls(int kind) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccount.getDownloadUrls(kind);
    }

    /**
     * 带参数获取下载地址
     * 
     * @param kind
     * @return
     */
    public static int requestGetDownloadUrlsWithParams(int kind, int appType, int platform) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Adds app type and platform to the plain download-URL request, and returns the account's
        // result directly.
        return mDongAccount.getDownloadUrlsWithParams(kind, appType, platform);
    }

    /**
     * 设置推送id
     * 
     * @param pushID
     * @return
     */
    public static int requestSetPushInfo(int pushID) {
        // The log line runs before the null check, so an uninitialised account shows up in the log
        // as null just before the error code is returned.
        LogUtils.i("DongSDKProxy.clazz--->>>requestSetPushInfo mDongAccount:" + mDongAccount);
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongAccount.setPushInfo(pushID);
        return 0;
    }

    /**
     * Same as the single-argument version, but it also passes a cid string to the account.
     */
    public static int requestSetPushInfo(int pushID, String cid) {
        LogUtils.i("DongSDKProxy.clazz--->>>requestSetPushInfo mDongAccount:" + mDongAccount);
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongAccount.setPushInfo(pushID, cid);
        return 0;
    }

    /**
     * 把设备绑定到平台
     * 
     * @param cameraId
     * @param cameraName
     * @return
     */
    public static int requestAddDevice(String cameraId, String cameraName) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Forwards to the platform account only. The LAN equivalent is requestLanAddDevice.
        return mDongAccount.addDevice(cameraId, cameraName);
    }

    /**
     * 设备设置名字
     * 
     * @param cameraId
     * @param cameraName
     * @return
     */
    public static int requestSetDeviceName(int cameraId, String cameraName) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccount.setDeviceName(cameraId, cameraName);
    }

    /**
     * 得到设备授权的账号
     * 
     * @param cameraID
     * @return
     */
    public static int requestGetDeviceAuthorizeAccounts(int cameraID) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccount.getDeviceAuthorizeAccounts(cameraID);
    }

    /**
     * 授权
     * 
     * @param account
     * @param permission
     * @return
     */
    public static int requestAuthorize(String account, int permission) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccount.authorize(account, permission);
    }

    /**
     * Passes cid, permission and key straight through, and shares the missing-account code with
     * the other platform calls.
     */
    public static int requestAuthorizeMyself(String cid, int permission, String key) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccount.authorizeMyself(cid, permission, key);
    }

    /**
     * 删除设备
     * 
     * @param cid
     * @param type
     * @return
     */
    public static int requestDeleteDevice(int cid, int type) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Returns the account's result for the given cid and type, or DONG_INSTANCE_ERROR when no
        // account exists.
        return mDongAccount.deleteDevice(cid, type);
    }

    /**
     * 通知登出
     */
    public static void loginOut() {
        // Each object is destroyed and then nulled, in this order: platform account, LAN account,
        // device, settings, register. Afterwards every initComplete method returns false and every
        // request method returns its missing-instance value until the init methods run again.
        if (mDongAccount != null) {
            mDongAccount.destroy();
            mDongAccount = null;
        }

        if (mDongAccountLan != null) {
            mDongAccountLan.destroy();
            mDongAccountLan = null;
        }

        if (mDongDevice != null) {
            mDongDevice.destroy();
            mDongDevice = null;
        }

        if (mDongDeviceSetting != null) {
            mDongDeviceSetting.destroy();
            mDongDeviceSetting = null;
        }

        if (mDongRegister != null) {
            mDongRegister.destroy();
            mDongRegister = null;
        }

        LogUtils.i("DongSDKProxy.clazz--->>>loginOut ....");
    }

    /**
     * 绑定设备
     * 
     * @param cid
     * @param passwd
     * @return
     */
    public static int requestIndoorBindDevice(int cid, String passwd) {
        if (mDongAccount == null) {
            return DONG_INSTANCE_ERROR;
        }
        // This binding call goes through the platform account, not the LAN account.
        return mDongAccount.indoorBindDevice(cid, passwd);
    }

    /**
     * 获取局域网设备列表
     * 
     * @return
     */
    public static int requestLanDeviceListFromPlatform() {
        if (mDongAccountLan == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Asks the LAN account for its device list. Combined with the LAN scan calls below, this
        // is the LAN counterpart of requestGetDeviceListFromPlatform.
        return mDongAccountLan.getDeviceListFromPlatform();
    }

    /**
     * 从缓存得到设备列表
     * 
     * @return
     */
    public static ArrayList<DeviceInfo> requestLanGetDeviceListFromCache() {
        if (mDongAccountLan == null) {
            return new ArrayList<DeviceInfo>();
        }
        // Returns an empty list when there is no LAN account, matching the behaviour of the
        // platform cache getter.
        return mDongAccountLan.getDeviceListFromCache();
    }

    /**
     * 局域网登录
     * 
     * @param siteID
     * @param userName
     * @param password
     * @return
     */
    public static int requestLanExploreLogin(int siteID, String userName, String password) {
        // There is no null check here, so initDongAccountLan must have run before a LAN login.
        return mDongAccountLan.lanExploreLogin(siteID, userName, password);
    }

    /**
     * 局域网登出
     */
    public static void requestLanLoginOut() {
        // Only the LAN account is destroyed. The device and settings objects are left as they are.
        if (mDongAccountLan != null) {
            mDongAccountLan.destroy();
            mDongAccountLan = null;
        }
    }

    /**
     * 局域网开始扫描
     * 
     * @return
     */
    public static int requestLanStartScan() {
        if (mDongAccountLan == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The start, stop and flush calls each return the LAN account's result, or
        // DONG_INSTANCE_ERROR when the LAN account is absent.
        return mDongAccountLan.lanStartScan();
    }

    /**
     * 局域网设备停止扫描
     * 
     * @return
     */
    public static int requestLanStopScan() {
        if (mDongAccountLan == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccountLan.lanStopScan();
    }

    /**
     * 局域网刷新列表
     * 
     * @return
     */
    public static int requestLanFlush() {
        if (mDongAccountLan == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongAccountLan.lanFlush();
    }

    /**
     * 清除局域网对象
     */
    public static void clearDongAccountLan() {
        // Ends the LAN account's session, as requestLanLoginOut does, and drops the reference.
        if (mDongAccountLan != null) {
            mDongAccountLan.destroy();
        }
        mDongAccountLan = null;
    }

    /**
     * 局域网添加设备
     * 
     * @param cameraId
     * @param cameraName
     * @return
     */
    public static int requestLanAddDevice(String cameraId, String cameraName) {
        if (mDongAccountLan == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Same shape as requestAddDevice, but it targets the LAN account.
        return mDongAccountLan.addDevice(cameraId, cameraName);
    }

    /**
     * 开始
     */
    @Deprecated
    public static int requestRealtimePlay(int cid) {
        // The deprecated form treats its argument as the channel id and always asks for stream
        // type 0.
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.realtimePlayWithChannelId(cid, 0);
    }

    public static int requestRealtimePlayWithChannelId(int channelId, int streamType) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The settings object must exist, so initDongDeviceSetting must run first or this returns
        // DONG_INSTANCE_ERROR.
        return mDongDeviceSetting.realtimePlayWithChannelId(channelId, streamType);
    }

    /**
     * 系统命令
     * 
     * @param mainCmd
     * @param param
     * @return
     */
    public static int requestSystemCommand(short mainCmd, int param) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The main command and parameter are forwarded unchanged, and the settings object's result
        // is returned.
        return mDongDeviceSetting.systemCommand(mainCmd, param);
    }

    /**
     * 设置密码
     * 
     * @param oldPassword
     * @param newPassword
     * @return
     */
    public static int requestSetPassword(String oldPassword, String newPassword) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.setPassword(oldPassword, newPassword);
    }

    /**
     * 设置设备名字
     * 
     * @param name
     * @return
     */
    public static int requestSetDeviceName(String name) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.setDeviceName(name);
    }

    /**
     * DO控制
     * 
     * @return
     */
    public static int requestDOControl() {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Without an argument, doControl receives 1. The overload below lets the caller choose the
        // number.
        return mDongDeviceSetting.doControl(1);
    }

    public static int requestDOControl(int number) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.doControl(number);
    }

    /**
     * 设置bright
     * 
     * @param brightness
     * @return
     */
    public static int requestSetBCHS(int brightness) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Set and get for brightness both forward to the settings object, and the getter returns
        // its value as an int.
        return mDongDeviceSetting.setBCHS(brightness);
    }

    /**
     * 获取bright
     * 
     * @return
     */
    public static int requestGetBCHS() {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.getBCHS();
    }

    /**
     * 设置画质
     * 
     * @param quality
     * @return
     */
    public static int requestSetQuality(int quality) {
        if (mDongDeviceSetting == null) {
            // Here the missing-settings case returns -100 rather than DONG_INSTANCE_ERROR. Callers
            // checking for that case must compare against -100.
            return -100;
        }
        return mDongDeviceSetting.setQuality(quality);
    }

    /**
     * 获取画质
     * 
     * @return
     */
    public static int requestGetQuality() {
        if (mDongDeviceSetting == null) {
            return -100;
        }
        // Also returns -100 when there is no settings object.
        return mDongDeviceSetting.getQuality();
    }

    /**
     * 设置音频音质
     * 
     * @param quality
     * @return
     */
    public static int requestSetAudioQuality(short quality) {
        if (mDongDeviceSetting == null) {
            return -100;
        }
        // The short quality value is passed unchanged. A missing settings object gives -100.
        return mDongDeviceSetting.setAudioQuality(quality);
    }

    /**
     * 获取音频音质
     * 
     * @return
     */
    public static int requestGetAudioQuality() {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Unlike the audio setter, this getter reports a missing settings object with
        // DONG_INSTANCE_ERROR.
        return mDongDeviceSetting.getAudioQuality();
    }

    /**
     * 获取天
     * 
     * @return
     */
    public static int requestGetDayInfo() {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Day, hour and minute queries narrow a recording lookup step by step: the hour query
        // takes a day, and the minute query takes both a day and an hour.
        return mDongDeviceSetting.getDayInfo();
    }

    /**
     * 获取小时
     * 
     * @param day
     * @return
     */
    public static int requestGetHourInfo(int day) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.getHourInfo(day);
    }

    /**
     * 获取分钟
     * 
     * @param day
     * @param hour
     * @return
     */
    public static int requestGetMinuteInfo(int day, int hour) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.getMinuteInfo(day, hour);
    }

    /**
     * 获取回放
     * 
     * @param index
     * @return
     */
    public static int requestPlaybackPlay(int index) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Plays back the entry at the given index, using the settings object built on the current
        // device.
        return mDongDeviceSetting.playbackPlay(index);
    }

    /**
     * 设置注册信息
     * 
     * @param info
     * @return
     */
    public static int requestSetRegisterInfo(String info) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.setRegisterInfo(info);
    }

    /**
     * 获取公用注册信息
     * 
     * @return
     */
    public static int requestGetRegisterInfo() {
        if (mDongDeviceSetting == null) {
            return -100;
        }
        // Returns -100, not DONG_INSTANCE_ERROR, when no settings object exists.
        return mDongDeviceSetting.getRegisterInfo();
    }

    /**
     * 暂停
     * 
     * @return
     */
    public static int requestPause() {
        if (mDongDeviceSetting == null) {
            return -100;
        }
        // Returns -100 when there is no settings object, as requestSeek does. requestResume
        // instead uses DONG_INSTANCE_ERROR.
        return mDongDeviceSetting.pause();
    }

    /**
     * 回放跳转
     * 
     * @param milliTime
     * @return
     */
    public static int requestSeek(int milliTime) {
        if (mDongDeviceSetting == null) {
            return -100;
        }
        // The seek target in milliseconds goes to the settings object as given.
        return mDongDeviceSetting.seek(milliTime);
    }

    /**
     * 恢复
     * 
     * @return
     */
    public static int requestResume() {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.resume();
    }

    /**
     * 停止通道的操作
     * 
     * @param cid
     * @return
     */
    public static int requestStop(int cid) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The given cid is forwarded as the stop argument. requestStopDeice calls this with a
        // fixed value.
        return mDongDeviceSetting.stop(cid);
    }

    /**
     * 舵机命令
     * 
     * @param motion type
     * @return
     */
    public static int requestPlayMotion(int motion) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The motion value is forwarded unchanged to the settings object.
        return mDongDeviceSetting.playMotion(motion);
    }

    /**
     * 播放速度
     * 
     * @param speed
     * @return
     */
    public static int playSpeed(byte speed) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The speed travels as a byte, so the caller must convert larger ints itself.
        return mDongDeviceSetting.playSpeed(speed);
    }

    /**
     * 异步获取wifi列表
     * 
     * @return
     */
    public static int requestGetWifiList() {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The list itself is not returned here, only the settings object's int result.
        return mDongDeviceSetting.getWifiList();
    }

    /**
     * 设置平台wifi
     * 
     * @return
     */
    public static int requestSetPlatformWifi(String ssid, String passwd, String wifiType,
            String category) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // All four Wi-Fi strings go through unchanged, and the settings object's result is
        // returned.
        return mDongDeviceSetting.setPlatformWifi(ssid, passwd, wifiType, category);
    }

    /**
     * 忘记平台wifi
     * 
     * @return
     */
    public static int requestForgetPlatformWifi(String ssid, String bssid, String category) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongDeviceSetting.forgetPlatformWifi(ssid, bssid, category);
    }

    /**
     * 设置设备的ap热点
     * 
     * @param wifiName
     * @param wifiPwd
     * @return
     */
    public static int requestSetDeviceAP(String wifiName, String wifiPwd) {
        if (mDongDeviceSetting == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The AP name and password are forwarded, and the method returns the settings object's
        // result.
        return mDongDeviceSetting.setDeviceAP(wifiName, wifiPwd);
    }

    /**
     * 停止所有Dong设备
     */
    public static void requestStopDeice() {
        // The stop sequence runs only when both device and settings exist. If either one is
        // missing, nothing is stopped or cleared.
        if (mDongDevice != null && mDongDeviceSetting != null) {
            // This first goes through requestStop, so the settings object handles the stop before
            // the device is stopped and its echo cancellation is released.
            requestStop(7);
            mDongDevice.stopDevice();
            mDongDevice.releaseTheEchoCancellation();
            mDongDevice.destroy();
            mDongDeviceSetting.destroy();
            // Both references are cleared, but the accounts and register helper remain, so
            // initDongDevice and initDongDeviceSetting can be called again without logging in.
            mDongDevice = null;
            mDongDeviceSetting = null;
        }
    }

    /**
     * 截图
     */
    public static String requestTakePicture(String path, DeviceInfo deviceInfo) {
        String name = null;

        // Any exception, including one caused by a null mDongDevice or deviceInfo, is caught and
        // printed, and the method then returns null instead of a name.
        try {
            // This passes false to getBitmap, while requestTakeOnePicture passes true. The
            // resulting bitmap and the device serial number are handed to SDOperation, and the
            // name it returns is returned.
            Bitmap bitmap = mDongDevice.getBitmap(false);
            name = SDOperation.captureAccess(path, deviceInfo.deviceSerialNO, bitmap);
            LogUtils.i("DongSDKProxy.clazz--->>> requestTakePicture access:" + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
    
    /**
     * Works like requestTakePicture, except that it passes true to getBitmap and uses
     * SDOperation.captureOnePicture. Any exception is printed and null is returned.
     */
    public static String requestTakeOnePicture(String path, DeviceInfo deviceInfo) {
        String name = null;
        
        try {
        	Bitmap bitmap = mDongDevice.getBitmap(true);
        	name = SDOperation.captureOnePicture(path, deviceInfo.deviceSerialNO, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 打开录音
     * 
     * @return
     */
    public static int requestOpenRecord() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        // A return of 0 means only that a device existed. The device's own outcome is not reported
        // back.
        mDongDevice.openRecord();
        return 0;
    }

    /**
     * 关闭录音
     * 
     * @return
     */
    public static int requestCloseRecord() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongDevice.closeRecord();
        return 0;
    }

    /**
     * 打开播放声音
     * 
     * @return
     */
    public static int requestOpenPhoneSound() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Sound, audio release and microphone calls each return 0 when a device exists and
        // DONG_INSTANCE_ERROR when it does not.
        mDongDevice.openPhoneSound();
        return 0;
    }

    /**
     * 关闭播放声音
     * 
     * @return
     */
    public static int requestClosePhoneSound() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongDevice.closePhoneSound();
        return 0;
    }

    /**
     * 释放声音
     * 
     * @return
     */
    public static int requestReleaseAudio() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongDevice.releaseAudio();
        return 0;
    }

    /**
     * 打开手机麦克风
     * 
     * @return
     */
    public static int requestOpenPhoneMic() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongDevice.openPhoneMic();
        return 0;
    }

    /**
     * 关闭手机麦克风
     * 
     * @return
     */
    public static int requestClosePhoneMic() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        mDongDevice.closePhoneMic();
        return 0;
    }

    /**
     * 获取视频宽度
     * 
     * @return
     */
    public static int requestGetVideoWidth() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Without a device this returns -1000 instead of a width, so a negative result must not be
        // used as a dimension.
        return mDongDevice.getVideoWidth();
    }

    /**
     * 获取视频高度
     * 
     * @return
     */
    public static int requestGetVideoHight() {
        if (mDongDevice == null) {
            return DONG_INSTANCE_ERROR;
        }
        // Returns -1000 instead of a height when there is no device.
        return mDongDevice.getVideoHight();
    }

    /**
     * 根据key查询用户是否存在
     * 
     * @param key
     * @return
     */
    public static int requestQueryUser(String key) {
        if (mDongRegister == null) {
            return DONG_INSTANCE_ERROR;
        }
        // The register calls return DONG_INSTANCE_ERROR until intDongRegister has run.
        return mDongRegister.queryUser(key);
    }

    /**
     * Sends the key and code to the register helper's SMS step. Like the other register calls, it
     * needs intDongRegister first.
     */
    public static int requestSmsAuth(String key, String code) {
        if (mDongRegister == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongRegister.smsAuth(key, code);
    }

    /**
     * Forwards the key and code to setSecret and returns the register helper's result.
     */
    public static int requestSetSecret(String key, String code) {
        if (mDongRegister == null) {
            return DONG_INSTANCE_ERROR;
        }
        return mDongRegister.setSecret(key, code);
    }
}
