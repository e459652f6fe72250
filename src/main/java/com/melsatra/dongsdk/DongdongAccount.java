/*
 * Wraps three SDK objects behind one deprecated entry point. A DongAccount handles login, push,
 * the device list and device management. A DongDevice built on that account handles local capture,
 * sound, mic and recording, and a DongDeviceSetting built on the device handles streaming and
 * device settings. Each public method forwards to one of them and returns its result unchanged,
 * while the three callback sinks are kept in fields so objects rebuilt later get the latest ones.
 * A typical order is construct, login, request the device list, startPlayDevice, then the play and
 * setting calls, and stopDeice at the end.
 */
package com.melsatra.dongsdk;

import android.content.Context;
import android.view.SurfaceView;

import com.melsatra.viewsdk.SDOperation;

import java.io.IOException;
import java.util.ArrayList;

@Deprecated
public class DongdongAccount {
	/**
	 * Created once in the constructor and kept for the life of this wrapper; every device object
	 * here is built on top of it.
	 */
	protected DongAccount mDongAccount = null;
	/**
	 * Replaced by each startPlayDevice call, and the setting object below is rebuilt at the same
	 * time so it wraps the current device.
	 */
	protected DongDevice mDongDevice = null;
	protected DongDeviceSetting mDongDeviceSetting = null;
	/**
	 * Null until registerDongDeviceCallbackListener is called, so the device made in the
	 * constructor starts without a sink.
	 */
	private DongCallback.DongDeviceCallback mDongDeviceSink = null;
	private DongCallback.DongAccountCallback mDongAccountSink = null;
	private DongCallback.DongDeviceSettingCallback mDongDeviceSettingSink = null;
	/**
	 * Set by startPlayDevice; while it is null, takePicture returns null without capturing.
	 */
	private DeviceInfo mDeviceInfo = null;

	/**
	 * 创建账号、设备及设备设置对象，设备与设备设置的回调可稍后通过 register 方法注册。
	 * 
	 * @param DongAccountCallback
	 *            DongCallback.DongAccountCallback的实例
	 * 
	 */
	public DongdongAccount(DongCallback.DongAccountCallback DongAccountCallback) {
		mDongAccountSink = DongAccountCallback;
		mDongAccount = new DongAccount(mDongAccountSink);
		// mDongDeviceSink and mDongDeviceSettingSink are still null here; the register methods
		// push sinks in later through setSink.
		mDongDevice = new DongDevice(mDongAccount, mDongDeviceSink);
		mDongDeviceSetting = new DongDeviceSetting(mDongDevice, mDongDeviceSettingSink);

	}

	public void registerDongAccountCallbackListener(DongCallback.DongAccountCallback listener) {
		mDongAccountSink = listener;
		mDongAccount.setSink(mDongAccountSink);

	}

	/**
	 * Stores the sink and hands it to the current device; a device made later by startPlayDevice
	 * takes it from the field.
	 */
	public void registerDongDeviceCallbackListener(DongCallback.DongDeviceCallback listener) {
		mDongDeviceSink = listener;
		mDongDevice.setSink(mDongDeviceSink);

	}

	public void registerDongDeviceSettingCallbackListener(DongCallback.DongDeviceSettingCallback listener) {
		mDongDeviceSettingSink = listener;
		mDongDeviceSetting.setSink(mDongDeviceSettingSink);

	}

	public void startPlayDevice(Context context, SurfaceView view, DeviceInfo dingdongDeviceInfo) {
		// New device and setting objects are made for each play, reusing the account and the
		// stored sinks, before the device is configured with the view and device info.
		mDongDevice = new DongDevice(mDongAccount, mDongDeviceSink);
		mDongDeviceSetting = new DongDeviceSetting(mDongDevice, mDongDeviceSettingSink);
		mDongDevice.initDeviceConfig(context, view, dingdongDeviceInfo, true);
		this.mDeviceInfo = dingdongDeviceInfo;
	}

	/*****************************************************************
	 * 
	 * login control
	 * 
	 ******************************************************************/
	/**
	 * 从平台请求设备列表
	 * 
	 * @return 0：成功 其他失败
	 */
	public int requestDeviceList() {
		return mDongAccount.getDeviceListFromPlatform();
	}

	/**
	 * 获取缓存的设备列表
	 * 
	 * @return device list object
	 */
	public ArrayList<DeviceInfo> getDeviceList() {
		return mDongAccount.getDeviceListFromCache();
	}

	/**
	 * 登陆dongAccount
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 0 成功，其他失败
	 */
	public int login(String username, String password) {
		return mDongAccount.login(username, password, "cid");
	}

	public void loginOut() {
		// The push type is set to 0 before destroy, while the account object is still live.
		mDongAccount.setPushInfo(0);
		mDongAccount.destroy();
	}

	public void SetPushInfo(int pushType) {
		mDongAccount.setPushInfo(pushType);
	}

	/*****************************************************************
	 * 
	 * device control
	 * 
	 ******************************************************************/
	/**
	 * 向服务器添加设备
	 * 
	 * @param sn
	 *            序列号
	 * @param name
	 *            设备名称
	 * @return 0 ：成功 其他：失败
	 */
	public int addDevice(String sn, String name) {
		return mDongAccount.addDevice(sn, name);
	}

	/**
	 * 设置设备名称
	 * 
	 * @param device
	 *            ，设备
	 * @param name
	 *            ，设备名称
	 * @return 0 ：成功 其他：失败
	 */
	public int setDeviceName(int device, String name) {
		return mDongAccount.setDeviceName(device, name);
	}

	/**
	 * 获取授权账号
	 * 
	 * @param did
	 *            ，设备
	 * @return 0 ：成功 其他：失败
	 */
	public int getDeviceAuthorizeAccounts(int did) {
		return mDongAccount.getDeviceAuthorizeAccounts(did);
	}

	/**
	 * 其他用户设备的授权
	 * 
	 * @param Account
	 *            要授权的用户名
	 * @param did
	 *            被授权的用户设备
	 * @return 0 ：成功 其他：失败
	 */
	public int authorize(String Account, int did) {
		return mDongAccount.authorize(Account, did);
	}

	/**
	 * 对自身设备授权
	 * 
	 * @param AccountSend
	 *            发送授权的用户名
	 * @param Account
	 *            要授权的用户名
	 * @param did
	 *            被授权的用户设备
	 * @return 0：成功 其他：失败
	 */
	public int authorizeMyself(String AccountSend, int did, String Account) {
		return mDongAccount.authorizeMyself(AccountSend, did, Account);
	}

	/**
	 * 删除设备
	 * 
	 * @param did
	 *            ，设备
	 * @param type
	 *            删除类型
	 * @return 0：成功， 其他：失败
	 */
	public int deleteDevice(int did, int type) {
		return mDongAccount.deleteDevice(did, type);
	}

	/**
	 * 向设备透传数据
	 * 
	 * @param cmdcode
	 *            device command code
	 * @param sval
	 *            send value for dongCommand
	 * @return 0：成功， 其他：失败
	 */
	public int setSdkTunnel(int cmdcode, byte[] sval) {
		return mDongAccount.sdkTunnel(cmdcode, sval);
	}

	/**
	 * 获取下载地址
	 * 
	 * @param device
	 * @return 0：成功， 其他：失败
	 */
	public int getDownloadUrls(int device) {
		return mDongAccount.getDownloadUrls(device);
	}

	/*****************************************************************
	 * 
	 * device setting control 设备控制类函数
	 * 
	 ******************************************************************/
	/**
	 * 实时视频，使用主码流
	 * 
	 * @param channelId
	 * @return 0：成功， 其他：失败
	 */
	public int realtimePlay(int channelId) {
		// Stream type 0 is passed on every call; only the channel varies.
		return mDongDeviceSetting.realtimePlayWithChannelId(channelId, 0);
	}

	public int lockControl() {
		// Goes through the setting object with type 1, whereas lockControlEx goes through the
		// account's unlock with a caller-chosen command.
		return mDongDeviceSetting.doControl(1);
	}

	public void lockControlEx(int cmd) {
		mDongAccount.unlock(cmd);

	}

	public int SetBCHS(int snapshot) {
		return mDongDeviceSetting.setBCHS(snapshot);

	}

	public int GetBCHS() {

		return mDongDeviceSetting.getBCHS();

	}

	public int SetQuality(int quality) {
		return mDongDeviceSetting.setQuality(quality);
	}

	public int GetQuality() {
		return mDongDeviceSetting.getQuality();
	}

	public int SetAudioQuality(short audioQuality) {

		return mDongDeviceSetting.setAudioQuality(audioQuality);

	}

	public int GetAudioQuality() {
		return mDongDeviceSetting.getAudioQuality();
	}

	public int SetRegisterInfo(String register) {
		return mDongDeviceSetting.setRegisterInfo(register);
	}

	public int GetRegisterInfo() {
		return mDongDeviceSetting.getRegisterInfo();
	}

	public int stop(int stop) {
		return mDongDeviceSetting.stop(stop);
	}

	/**
	 * Teardown order: stop the device, send stop type 7 through the setting object, release echo
	 * cancellation, then destroy the device and finally the setting object that wraps it.
	 * startPlayDevice builds new ones for the next play.
	 */
	public void stopDeice() {

		mDongDevice.stopDevice();
		stop(7);
		mDongDevice.releaseTheEchoCancellation();
		mDongDevice.destroy();
		mDongDeviceSetting.destroy();

	}

	/**
	 * Returns null when no device has been started or when saving throws IOException. Otherwise it
	 * returns the path from SDOperation.captureAccess, which is given the target path, the started
	 * device's serial number and the frame from getBitmap(false).
	 */
	public String takePicture(String filePath) {
		String savepath = null;
		if (mDeviceInfo != null) {
			try {
				savepath = SDOperation.captureAccess(filePath, mDeviceInfo.deviceSerialNO, mDongDevice.getBitmap(false));

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return savepath;

	}

	/**
	 * Record, sound and mic calls act on the device from the last startPlayDevice, or on the
	 * constructor's device if none was started.
	 */
	public void openRecord() {

		mDongDevice.openRecord();
	}

	public void closeRecord() {

		mDongDevice.closeRecord();

	}

	public void openPhoneSound() {
		mDongDevice.openPhoneSound();
	}

	public void closePhoneSound() {
		mDongDevice.closePhoneSound();
	}

	public void releaseAudio() {
		mDongDevice.releaseAudio();
	}

	public void openPhoneMic() {
		mDongDevice.openPhoneMic();
	}

	public void closePhoneMic() {
		mDongDevice.closePhoneMic();
	}

}
