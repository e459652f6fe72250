/*
 * Wraps one native user session, identified by the integer handle from nativeCreateUser, in a Java
 * object. Each request method passes that handle and its arguments to a native call and returns
 * the native int result unchanged. The class also implements the user sink interface, and every
 * callback forwards to the sink given to the constructor or setSink, or returns -1 when that sink
 * is null. destroy releases the native session once and zeroes the handle, so requests made
 * afterwards pass 0, and finalize calls destroy as a fallback. IMobView reads mHandle directly, so
 * a user must exist before its views are created.
 */
package com.melsatra.jnisdk;

import com.melsatra.dongsdk.PushInfo;
import com.gViewerX.util.LogUtils;

import java.util.ArrayList;

public class IMobUser implements MobClientSink.IMobUserSink {

	/**
	 * Package-private so IMobView can read it; 0 means there is no native session, either before
	 * creation or after destroy.
	 */
	int mHandle = 0;
	/**
	 * Receiver for forwarded callbacks. It may be null, in which case every callback returns -1,
	 * and it can be swapped at any time through setSink.
	 */
	private MobClientSink.IMobUserSink mNativeSink;
	/**
	 * A single cache object per user, reused by getListCache rather than recreated.
	 */
	private IMobListCache mListCache = new IMobListCache();


	/**
	 * The native handle is created here, so every instance owns one from construction until
	 * destroy is called.
	 */
	public IMobUser(MobClientSink.IMobUserSink sink) {
		mNativeSink = sink;
		mHandle = nativeCreateUser();
		LogUtils.i("IMobUser.clazz--->>>construct mHandle:"+mHandle);
	}
	
	public void setSink(MobClientSink.IMobUserSink sink) {
		mNativeSink = sink;
	}
	
	/**
	 * Runs destroy after super.finalize, so an instance collected without an explicit destroy
	 * still releases its handle. The catch keeps a Throwable from super.finalize from skipping
	 * that step.
	 */
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		destroy();
	}
	
	/**
	 * Idempotent: the zero check and reset make a second call do nothing, including the call from
	 * finalize after an explicit destroy.
	 */
	public void destroy() {
		if (mHandle != 0) {
			nativeDestroyUser(mHandle);
			mHandle = 0;
		}
	}

	public int getDeviceListFromPlatform() {
		return nativeGetList(mHandle);
	}
	
	/**
	 * Fetches a fresh list-cache handle on each call and rebinds the same IMobListCache to it.
	 * Every caller therefore gets one shared object, and earlier references also see the new
	 * handle.
	 */
	public IMobListCache getListCache() {
		int hDeviceListCache = nativeGetListCache(mHandle);
		mListCache.SetHandle(hDeviceListCache);
		return mListCache;
	}
	
	/**
	 * push must be non-null, because its fields are read directly. The language sent comes from
	 * PushInfo.getLanguageType(), not from push.language.
	 */
	public int login(String uid, int uid_type, String userName, String password, int loginType, InfoPush push) {
		int languageType = PushInfo.getLanguageType();
		return nativeLogin(mHandle, uid, uid_type, userName, password, loginType,
				push.dwUserID, push.pushOS, languageType, push.token);
	}
	
	/**
	 * As in login, push must be non-null, and its language field is replaced by
	 * PushInfo.getLanguageType().
	 */
	public int setPushInfo(int nType, InfoPush push) {
		LogUtils.e("IMobUser.clazz--->>>setPushInfo nType:"+nType+",push:"+push);
		int languageType = PushInfo.getLanguageType();
		return nativeSetPushInfo(mHandle, nType, 
				push.dwUserID, push.pushOS, languageType, push.token);
	}
	
	public int addDevice(String deviceId, String addr, String username) {
		return nativeAddDevice(mHandle, deviceId, addr, username);
	}
	
	public int setDeviceName(int nGlobalDev, String sDevName) {
		return nativeSetDeviceName(mHandle, nGlobalDev, sDevName);
	}
	
	public int getDeviceUserInfo(int nDevID) {
		return nativeGetDeviceUserInfo(mHandle, nDevID);
	}
	
	public int addDeviceUser(String config, int nDevID) {
		return nativeAddDeviceUser(mHandle, config, nDevID);
	}
	
	public int delDevice(int nDevID, int nDelType) {
		return nativeDelDevice(mHandle, nDevID, nDelType);
	}
	
	public int sdkTunnel(int nDevID, byte[] data) {
		return nativeSdkTunnel(mHandle, nDevID, data);
	}
	
	public int getDownloadUrls(int nDeviceID){
		return nativeGetDownloadUrls(mHandle, nDeviceID);
	}
	
	/**
	 * startTime and endTime are passed through unchanged as ints; no range or order check is made
	 * here.
	 */
	public int getDownloadUrlsWithParams(int nDeviceID, int startTime, int endTime){
		
		return nativeGetDownloadUrlsWithParams(mHandle, nDeviceID,startTime,endTime);
	}

	@Override
	public int onConnect(IMobUser iMobUser) {
		// Pattern shared by every callback below: forward the same arguments to mNativeSink and
		// return its result, or return -1 when no sink is set.
		return mNativeSink == null? -1 : mNativeSink.onConnect(iMobUser);
	}

	@Override
	public int onAuthenticate(IMobUser iMobUser, InfoUser info) {
		return mNativeSink == null? -1 : mNativeSink.onAuthenticate(iMobUser, info);
	}

	@Override
	public int onSetPushInfo(IMobUser iMobUser) {
		return mNativeSink == null? -1 : mNativeSink.onSetPushInfo(iMobUser);
	}

	@Override
	public int onNewListInfo(IMobUser iMobUser) {
		return mNativeSink == null? -1 : mNativeSink.onNewListInfo(iMobUser);
	}

	@Override
	public int onAddDevice(IMobUser iMobUser, int nreulst, String serial) {
		return mNativeSink == null? -1 : mNativeSink.onAddDevice(iMobUser, nreulst, serial);
	}

	@Override
	public int onAddDeviceUser(IMobUser iMobUser, int unkownparam, int returnparam) {
		return mNativeSink == null? -1 : mNativeSink.onAddDeviceUser(iMobUser, unkownparam, returnparam);
	}
	
	@Override
	public int onDeviceList(IMobUser iMobUser, ArrayList<InfoDevice> infos) {
		// Logs the sink and the list before forwarding, so a null sink shows up in the log while
		// the call still returns -1.
		LogUtils.i("IMobUser.clazz--->>>onDeviceList mNativeSink:"+mNativeSink+",list:"+infos);
		return mNativeSink == null? -1 : mNativeSink.onDeviceList(iMobUser, infos);
	}

	@Override
	public int onGroupList(IMobUser iMobUser, ArrayList<InfoGroup> info) {
		return mNativeSink == null? -1 : mNativeSink.onGroupList(iMobUser, info);
	}

	@Override
	public int onDeviceStatusList(IMobUser iMobUser, ArrayList<InfoDeviceStatus> info) {
		LogUtils.i("IMobUser.clazz--->>>onDeviceStatusList mNativeSink:"+mNativeSink+",list:"+info);
		return mNativeSink == null? -1 : mNativeSink.onDeviceStatusList(iMobUser, info);
	}

	@Override
	public int onSdkTunnel(IMobUser iMobUser, int size, byte[] data) {
		return mNativeSink == null? -1 : mNativeSink.onSdkTunnel(iMobUser, size, data);
	}
	
	@Override
	public int onAlarm(IMobUser iMobUser, ArrayList<InfoDevice> info) {
		return mNativeSink == null? -1 : mNativeSink.onAlarm(iMobUser, info);
	}
	
	@Override
	public int onStopAlarm(IMobUser iMobUser, ArrayList<InfoDevice> info) {
		return mNativeSink == null? -1 : mNativeSink.onStopAlarm(iMobUser, info);
	}
	
	@Override
	public int onDelDevice(IMobUser iMobUser, int nReult) {
		return mNativeSink == null? -1 : mNativeSink.onDelDevice(iMobUser, nReult);
	}

	@Override
	public int onSetDeviceName(IMobUser iMobUser, int nReult) {
		return mNativeSink == null? -1 : mNativeSink.onSetDeviceName(iMobUser, nReult);
	}

	@Override
	public int onGetDeviceUserInfo(IMobUser iMobUser, ArrayList<InfoUser> info) {
		return mNativeSink == null? -1 : mNativeSink.onGetDeviceUserInfo(iMobUser, info);
	}

	@Override
	public int onAddDeviceUser2(IMobUser iMobUser, int id) {
		return mNativeSink == null? -1 : mNativeSink.onAddDeviceUser2(iMobUser, id);
	}
	
	@Override
	public int onLoginOtherPlace(IMobUser iMobUser, int iErrorCode,
			String szIpAddr) {
		return mNativeSink == null? -1 : mNativeSink.onLoginOtherPlace(iMobUser, iErrorCode, szIpAddr);
	}

	@Override
	public int onGetDownloadUrls(IMobUser iMobUser,int deviceId, ArrayList<InfoDownloadUrl> infos) {
		return mNativeSink == null? -1 : mNativeSink.onGetDownloadUrls(iMobUser,deviceId,infos);
	}

	@Override
	public int onUserError(IMobUser iMobUser, int iErrCode) {
		return mNativeSink == null? -1 : mNativeSink.onUserError(iMobUser, iErrCode);
	}

	@Override
	public int onTunnelUnlock(IMobUser iMobUser, int code) {
		return mNativeSink == null? -1 : mNativeSink.onTunnelUnlock(iMobUser, code);
	}

	@Override
	public int onIndoorBindDevice(IMobUser iMobUser, int code) {
		return mNativeSink == null? -1 : mNativeSink.onIndoorBindDevice(iMobUser, code);
	}

	
	/**
	 * Every native method except nativeCreateUser takes the handle first. The Java side never
	 * checks whether that handle is 0 after destroy.
	 */
	native private int nativeCreateUser();
	native private int nativeDestroyUser(int handle);
	native private int nativeLogin(int handle, String uid, int uid_type,
			String userName, String password, int loginType, int nPushUserID, int nPushOS, int languageType, String szPushToken);
	native private int nativeSetPushInfo(int handle, int nType, int nPushUserID, int nPushOS, int languageType, String szPushToken);
	native private int nativeGetList(int handle);
	native private int nativeGetListCache(int handle);
	native private int nativeAddDevice(int handle, String sEid, String sAddr, String sUser);
	native private int nativeSetDeviceName(int handle, int nGlobalID, String sName);
	native private int nativeAddDeviceUser(int handle, String config, int nDevID);
	native private int nativeGetDeviceUserInfo(int handle, int nDevID);
	native private int nativeDelDevice(int handle, int nDevID, int nDelType);
	native private int nativeSdkTunnel(int handle, int nGlobalDevID, byte[] data);
	native private int nativeGetDownloadUrls(int handle,int nDeviceID);
	native private int nativeGetDownloadUrlsWithParams(int handle,int nDeviceID,int sTime,int eTime);
	native private int nativeLanExploreLogin(int handle,int nGlobalID,String sUser,String sPwd);
	native private int nativeLanExploreStart(int handle);
	native private int nativeLanExploreStop(int handle);
	native private int nativeLanExploreFlush(int handle);
	native private int nativeAddDeviceUser2(int handle, String deviceID, int systemID, String username);
	native private int nativeIndoorBindDevice(int handle,int DeviceID, String code);
	native private int nativeDirectLogin(int handle,String account, int loginType);


    /**
     * Like the other request wrappers, the LAN explore calls forward mHandle without checking it.
     */
    public int lanExploreLogin(int lanDeviceID, String sUser, String sPwd){
				return nativeLanExploreLogin(mHandle, lanDeviceID, sUser, sPwd);
    }
    public int lanExploreStart(){
				return nativeLanExploreStart(mHandle);
    }
    public int lanExploreStop(){
				return nativeLanExploreStop(mHandle);
    }
    public int lanExploreFlush(){
				return nativeLanExploreFlush(mHandle);
    }

    /**
     * devno is passed as the native systemID argument.
     */
    public int  addDeviceUser2(String devid, int devno, String user){
    	return nativeAddDeviceUser2(mHandle, devid, devno, user);
    }
    /**
     * sName is passed as the native code argument of nativeIndoorBindDevice.
     */
    public int indoorBindDevice(int nDevID, String sName){
				return nativeIndoorBindDevice(mHandle, nDevID, sName);
    }
    public int directLogin(String account, int loginType){
	 return nativeDirectLogin(mHandle, account, loginType);
    }
    
}
