package com.melsatra.jnisdk;

import java.io.Serializable;
import java.util.List;

/**
 * One device as the platform client reports it: in the device list, in an alarm and in the
 * device's own info.
 */
public class InfoDevice implements Serializable {
	public boolean isOnline;
	public int tid;
	public String apSSID;
	public int dwAlarmType;
	public String deviceName;
	public String deviceSerialNO;
	public String statusMsg;
	public int dwDeviceID;
	public int dwCapacity;
	public List<String> mRoomList;
	public byte[] devicePwd;
	public short wDeviceMainType;
	public short wDeviceSubType;
	public int dwStatus;
	public int dwParentID;

	@Override
	public String toString() {
		return "(dwDeviceID:" + dwDeviceID + ",deviceName:" + deviceName + ",deviceSerialNO:" + deviceSerialNO
				+ ",isOnline:" + isOnline + ")";
	}
}
