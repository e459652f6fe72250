/*
 * A Serializable snapshot of one device, filled by copying the fields of a native InfoDevice. Two
 * static helpers test single bits: one in the capacity mask and one in the main type.
 */
package com.melsatra.dongsdk;

import com.melsatra.jnisdk.InfoDevice;

import java.io.Serializable;
import java.util.List;

public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 4249101758171595187L;

	public static boolean isAuthDeviceType(DeviceInfo dev, int authType) {
		// Bit authType of dwCapacity marks support. For example, authType 3 tests mask 8, so a
		// dwCapacity of 0x0C returns true. Java masks the shift count to five bits, so authType 32
		// tests bit 0 again.
		if (dev.dwCapacity != 0 && ((1 << authType) & dev.dwCapacity) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSupportBluetooth(DeviceInfo dev) {
		// Shift binds tighter than &, so this reads bit 8 of the main type: 0x0103 gives 1 and
		// 0x0003 gives 0.
		int nSupport = dev.wDeviceMainType >> 8 & 0x1;
		if (nSupport != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isOnline;
	public int tid;
	public String apSSID;
	public int alarmTye;
	public String deviceName;
	public String deviceSerialNO;
	public String msg;
	public int dwDeviceID;// ID
	public int dwCapacity; // support types
	
	//room
	public List<String> mRoomList;
	public byte[] pwd;
	public short wDeviceMainType;
	public short wDeviceSubType;
	public int dwStatus;
	public int dwParentID;

	/**
	 * Assignment copies references, so pwd and mRoomList share their array and list with info.
	 * alarmTye takes dwAlarmType, and msg takes statusMsg.
	 */
	public DeviceInfo(InfoDevice info) {
		isOnline = info.isOnline;
		deviceName = info.deviceName;
		deviceSerialNO = info.deviceSerialNO;
		dwCapacity = info.dwCapacity;
		dwDeviceID = info.dwDeviceID;
		pwd = info.devicePwd;
		apSSID = info.apSSID;
		alarmTye = info.dwAlarmType;
		msg = info.statusMsg;
		tid = info.tid;
		mRoomList = info.mRoomList;
		wDeviceMainType = info.wDeviceMainType;
		wDeviceSubType = info.wDeviceSubType;
		dwStatus = info.dwStatus;
		dwParentID = info.dwParentID;
	}

	/**
	 * Prints only the ID, online flag, name, rooms, status and parent; the serial number, password
	 * and SSID are left out.
	 */
	@Override
	public String toString() {
		return "(dwDeviceID:" + dwDeviceID + 
				",isOnline:" + isOnline + 
				",deviceName:" + deviceName + 
				",mRoomList:" + mRoomList + 
				",dwStatus:" + dwStatus + 
				",dwParentID:" + dwParentID + ")";
	}

}
