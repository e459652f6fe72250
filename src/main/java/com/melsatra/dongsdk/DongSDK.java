/*
 * Static entry points for the native client library. Initialization reads the app's manifest
 * meta-data, loads the native library through initSO, builds a LibUIInterface, starts the client
 * and then sets the platform type. The push initializers read per-service keys from the same
 * meta-data and pass them to the DongPushMsgManager singleton. They choose one push service from
 * the requested type and the keys present, or fall back by device ROM. The rest are thin wrappers
 * over MobClientSDK statics, with deprecated names kept beside current ones that call the same
 * functions.
 */
package com.melsatra.dongsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.melsatra.jnisdk.InfoPush;
import com.melsatra.jnisdk.LibUIInterface;
import com.melsatra.jnisdk.MobClientSDK;
import com.melsatra.push.DongPushMsgManager;
import com.melsatra.util.AndtoidRomUtil;
import com.gViewerX.util.LogUtils;

public class  DongSDK extends MobClientSDK {
    public static final String DONG_APPID = "DONG_APPID";
    public static final int CLIENT_SDK_TYPE_ALARM = 0;
    public static final int CLIENT_SDKTYPE_PLATFORM = 1;

    private DongSDK() {
    }

    @Deprecated
    public static boolean dongSdk_Init() {
        // init lib
        initSO();
        new LibUIInterface();
        boolean bInit;
        // This deprecated path starts the client through mobClientSDKInit with fixed arguments
        // rather than the manifest app id.
        bInit = mobClientSDKInit("192.168.68.55",0x06000001);
        mobClientSDKSetPlatform(CLIENT_SDKTYPE_PLATFORM);
        return bInit;
    }

    /**
     * 初始化SDK
     *
     * @param pContext
     * @return
     */
    public static int initDongSDK(Context pContext) {
        // If the package lookup fails, the app id stays empty and initialization still proceeds
        // with it.
        String sAppid = "";
        try {
            ApplicationInfo info = pContext.getPackageManager()
                    .getApplicationInfo(pContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            sAppid = info.metaData.getString(DONG_APPID);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            sAppid = "";
            LogUtils.i("DongSDK.clazz--->>>initDongSDK exception appId:" + sAppid);
        }

        // init lib
        initSO();
        new LibUIInterface();
        // Called after initSO and LibUIInterface; its result is returned as is, and the platform
        // type is set afterwards whatever that result is.
        int isSuccess = mobClientSDKInitV2(sAppid,pContext.getPackageName());
        LogUtils.i("DongSDK.clazz--->>>initDongSDK isSuccess:" + isSuccess);
        mobClientSDKSetPlatform(CLIENT_SDKTYPE_PLATFORM);
        return isSuccess;
    }
    
    public static boolean reInitDongSDK() {
        return mobClientSDKReInit();
    }

    @Deprecated
    public static void dongSdk_Finish() {
        mobClientSDKFinish();
    }

    public static void finishDongSDK() {
        mobClientSDKFinish();
    }

    @Deprecated
    public static void dongSdk_SetAuxiliaryParam(String param) {
        mobClientSDKSetAuxiliaryParam(param);
    }

    public static void setDongSDKAuxiliaryParam(String param) {
        mobClientSDKSetAuxiliaryParam(param);
    }

    public static int getDeviceIDBySN(String pDeviceSN) {
        return mobGetDeviceIDBySN(pDeviceSN);
    }

    public static int getDeviceTypeBySN(String pDeviceSN) {
        return mobGetDeviceTypeBySN(pDeviceSN);
    }

    /**
     * 初始化推送
     *
     * @param pContext
     */
    @Deprecated
    public static void initializePush(Context pContext) {
        // A failed meta-data lookup only skips the api_key service; initializeGTPush below still
        // runs.
        try {
            ApplicationInfo info = pContext
                    .getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(pContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            String baiduApiKey = info.metaData.getString("api_key");
            DongPushMsgManager.getInstance().initializeBDPush(pContext,baiduApiKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DongPushMsgManager.getInstance().initializeGTPush(pContext);
    }



    public static void initializePush(Context pContext,int entseSDKType) {
        // Runs before the meta-data lookup, so the manager is initialized even when that lookup
        // throws.
        DongPushMsgManager.getInstance().init(pContext);
        try {
            ApplicationInfo info = pContext.getApplicationContext().getPackageManager().
                    getApplicationInfo(pContext.getPackageName(),PackageManager.GET_META_DATA);

            final String gtAppId = info.metaData.getString("PUSH_APPID");
            final String gtSecret = info.metaData.getString("PUSH_APPSECRET");
            final String gtAppKey = info.metaData.getString("PUSH_APPKEY");

            final String baiduApiKey = info.metaData.getString("api_key");
            // Read as an int and turned into text, so a missing entry becomes "0" and this value
            // is never empty.
            final String hwAppId = String.valueOf(info.metaData.getInt("com.huawei.hms.client.appid"));
            final String mzAppId = info.metaData.getString("MEIZU_APPID");
            final String mzAppKey = info.metaData.getString("MEIZU_APPKEY");

            final String xmAppId = info.metaData.getString("XIAOMI_APPID");
            final String xmAppKey = info.metaData.getString("XIAOMI_APPKEY");
            final String jiGuangAppKey = info.metaData.getString("JPUSH_APPKEY");
            // A branch is taken only when entseSDKType names it and all its keys are non-empty;
            // for example PUSH_TYPE_XM with XIAOMI_APPKEY missing matches no branch and lands in
            // the fallback.
            LogUtils.i("DongSDK.clazz--->>>initSwitchPush (gtAppId:"+gtAppId+",hwAppId:"+hwAppId+",xmAppId:"+xmAppId+",xmAppKey:"+xmAppKey+",mzAppId:"+mzAppId+",mzAppKey:"+mzAppKey+",jgAppKey:"+jiGuangAppKey+")");

            // 1: GT, 2: Baidu, 3: Huawei, 4: Xiaomi, 5: JiGuang
            if(!TextUtils.isEmpty(gtAppId) && !TextUtils.isEmpty(gtSecret) &&
                    !TextUtils.isEmpty(gtAppKey) && entseSDKType == DongPushMsgManager.PUSH_TYPE_GETUI){
                DongPushMsgManager.getInstance().initializeGTPush(pContext);
            }else if(!TextUtils.isEmpty(baiduApiKey) && entseSDKType == DongPushMsgManager.PUSH_TYPE_BAIDU){
                DongPushMsgManager.getInstance().initializeBDPush(pContext,baiduApiKey);
            }else if(!TextUtils.isEmpty(hwAppId) && entseSDKType == DongPushMsgManager.PUSH_TYPE_HW){
                DongPushMsgManager.getInstance().initializeHWPush(pContext);
            }else if(!TextUtils.isEmpty(xmAppId)  && !TextUtils.isEmpty(xmAppKey) && entseSDKType == DongPushMsgManager.PUSH_TYPE_XM){
                DongPushMsgManager.getInstance().initializeXMPush(pContext,xmAppId,xmAppKey);
            }else if(!TextUtils.isEmpty(jiGuangAppKey) && entseSDKType == DongPushMsgManager.PUSH_TYPE_JG){
                DongPushMsgManager.getInstance().initializeJGPush(pContext);
            }else{
                // In the fallback, initializeGTPush is always called first. A second service is
                // then chosen by ROM: initializeHWPush when isEMUI() holds and hwAppId is
                // non-empty, initializeXMPush when isMIUI() holds and both of its keys are set,
                // and initOtherPush in every other case.
                LogUtils.i("DongSDK.clazz--->>>initializePush first init gt push .......");
                DongPushMsgManager.getInstance().initializeGTPush(pContext);
                if (AndtoidRomUtil.isEMUI()) {
                    LogUtils.i("DongSDK.clazz--->>>initSwitchPush hwAppId:"+hwAppId);
                    if(!TextUtils.isEmpty(hwAppId)){
                        DongPushMsgManager.getInstance().initializeHWPush(pContext);
                    }else{
                        initOtherPush(pContext);
                    }
                }else if(AndtoidRomUtil.isMIUI()){
                    LogUtils.i("DongSDK.clazz--->>>initSwitchPush xmAppId:"+xmAppId + ",xmAppKey:"+xmAppKey);
                    if(!TextUtils.isEmpty(xmAppId) && !TextUtils.isEmpty(xmAppKey)){
                        DongPushMsgManager.getInstance().initializeXMPush(pContext,xmAppId,xmAppKey);
                    }else{
                        initOtherPush(pContext);
                    }
                }else{
                    initOtherPush(pContext);
                }
            }
        }catch (Exception e){
            // Any exception here, such as from the meta-data lookup, is only printed, and every
            // push step after the failing one is skipped.
            e.printStackTrace();
        }
    }

    private static void initOtherPush(Context pContext){
        // The registration ID is read before initializeJGPush is called. Only a non-empty ID is
        // stored in the static mJiGuangInfoPush, so an empty one leaves that field as it was.
        final String jPushToken = JPushInterface.getRegistrationID(pContext);
        DongPushMsgManager.getInstance().initializeJGPush(pContext);
        if(!TextUtils.isEmpty(jPushToken)){
            DongPushMsgManager.mJiGuangInfoPush =
                    new InfoPush(0,InfoPush.PUSH_TYPE_ANDROID_JIGUANG
                            ,0,jPushToken);
        }

        LogUtils.i("DongSDK.clazz--->>>initializePush init jg!!! jPushToken:" + jPushToken);
    }

}
