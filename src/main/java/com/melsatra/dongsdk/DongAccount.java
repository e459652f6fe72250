/*
 * A package-private facade over DongAccountBase in which each method delegates to the single mUser
 * instance, adding fixed arguments where needed. login and indoorLogin both pass an empty first
 * string and the value 2, and differ only in the session id, which login sets to 0. Unlock and
 * notify requests are built as byte packets by Packet and sent through the generic sdkTunnel.
 * destroy releases the base object and also runs from finalize.
 */
package com.melsatra.dongsdk;

import com.melsatra.jnisdk.InfoGroup;
import com.melsatra.jnisdk.InfoPush;
import com.melsatra.jnisdk.Packet;
import com.melsatra.push.DongPushMsgManager;
import com.gViewerX.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

class DongAccount {

	DongAccountBase mUser;

	DongAccount(final DongCallback.DongAccountCallback cb) {
		mUser = new DongAccountBase(cb);
	}

	public void setSink(final DongCallback.DongAccountCallback cb) {
		mUser.setSink(cb);
	}

	/**
	 * destroy sits in finally so it runs even if super.finalize throws. If destroy was already
	 * called explicitly, mUser.destroy runs a second time here.
	 */
	@Override
	protected void finalize() {
		try {
			super.finalize();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		finally {
			destroy();
		}
	}

	public void destroy() {
		mUser.destroy();
	}

	/**
	 * Returns the base's int result, while the cache variant returns a device list directly.
	 */
	int getDeviceListFromPlatform() {

		 return mUser.getDeviceListFromPlatform();
	}

	ArrayList<DeviceInfo> getDeviceListFromCache() {

		return mUser.getDeviceListFromCache();
	}
	
	ArrayList<InfoGroup> getInfoGroupFromCache() {

		return mUser.getInfoGroupFromCache();
	}
	
	ArrayList<InfoGroup> getInfoGroupFromCache(int devid, int sessionid, boolean isEncryption) {
		return mUser.getInfoGroupFromCache(devid, sessionid, isEncryption);
	}

	public int login(final String username, final String password, final String pushToken) {
		return mUser.login("", 0, username, password, 2, pushToken);
	}
	
	public int directLogin(final String account, final int loginType) {
		return mUser.directLogin(account, loginType);
	}
	
	public int indoorLogin(final String username, final String password, final String pushToken, final int sessionid) {
		return mUser.login("", sessionid, username, password, 2, pushToken);
	}

	/**
	 * The int result of sdkTunnel is dropped, so callers of unlock, reportNotifyStatus and
	 * unlockRandom cannot see whether the send was accepted.
	 */
	void unlock(final int deviceId) {
		sdkTunnel(deviceId, new Packet().packetUnlock());
	}
	
	void reportNotifyStatus(final int deviceId, final short num, final int msgType) {
		sdkTunnel(deviceId, new Packet().packetReportNotifyStatus(num, msgType));
	}
	
	void unlockRandom(final int deviceId, final short unlockNum) {
		sdkTunnel(deviceId, new Packet().packetUnlock(unlockNum));
	}
	
	int sdkTunnel(final int deviceId, final byte[] data) {
		return mUser.sdkTunnel(deviceId, data);
	}
	
	int getDownloadUrls(final int nDeviceID) {
		return mUser.getDownloadUrls(nDeviceID);
	}
	
	int getDownloadUrlsWithParams(final int nDeviceID, final int nType, final int nReportType) {
		return mUser.getDownloadUrlsWithParams(nDeviceID, nType, nReportType);
	}

	/**
	 * Calls mUser.setPushInfo once for each entry that DongPushMsgManager holds. With an empty
	 * list nothing is sent, but the log line still runs.
	 */
	void setPushInfo(final int set) {
		List<InfoPush> pushInfoList = DongPushMsgManager.getInstance().getPushInfoList();
		for(InfoPush info : pushInfoList){
			mUser.setPushInfo(set, info);
		}
		LogUtils.i("DongAccount.clazz--->>>setPushInfo end type:" + set + ",pushInfoList:" + pushInfoList);
	}
	
	void setPushInfo(final int set,final String serialNum) {
		// Wraps the serial number in one InfoPush with the fixed values 0, 13 and 0 instead of
		// reading the manager's list.
		mUser.setPushInfo(set, new InfoPush(0,13,0,serialNum));
	}

	/**
	 * The third argument to addDevice is always an empty string here.
	 */
	int addDevice(final String deviceserialno, final String devicename) {
		return mUser.addDevice(deviceserialno, devicename, "");
	}

	int setDeviceName(final int deviceId, final String devicename) {

		return mUser.setDeviceName(deviceId, devicename);
	}

	int getDeviceAuthorizeAccounts(final int deviceId) {
		
		return mUser.getDeviceUserInfo(deviceId);
	}

	/**
	 * authorize maps to addDeviceUser, while authorizeMyself maps to addDeviceUser2 and also
	 * passes a password.
	 */
	int authorize(final String username, final int deviceId) {
		return mUser.addDeviceUser(username, deviceId);
	}
	
	int authorizeMyself(final String username, final int deviceId, final String pwd) {
		return mUser.addDeviceUser2(username, deviceId, pwd);
	}

	int deleteDevice(final int deviceId,final int parentId) {

		return mUser.delDevice(deviceId,parentId);
	}

	// lan

	int lanExploreLogin(final int deviceId, final String username, final String password) {

		return mUser.lanExploreLogin(deviceId, username, password);
	}

	/**
	 * The scan methods map one-to-one onto lanExploreStart, lanExploreStop and lanExploreFlush,
	 * and return their results unchanged.
	 */
	int lanStartScan() {

		return mUser.lanExploreStart();
	}

	int lanStopScan() {

		return mUser.lanExploreStop();
	}

	int lanFlush() {

		return mUser.lanExploreFlush();
	}
	
	public int indoorBindDevice(final int sessionID, final String deviceSerialNo){
	    return mUser.indoorBindDevice(sessionID, deviceSerialNo);
	}
}
