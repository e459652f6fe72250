package com.melsatra.dongsdk;

import java.io.Serializable;

/**
 * One intercom push message as DongPushMsgManager parses it ("op|state|deviceId|..."): the
 * operation, its state, the device it is about and the push time.
 */
public class PushMsgBean implements Serializable {

	private String deviceId;
	private String message;
	private int pushState;
	private String pushTime;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPushState() {
		return pushState;
	}

	public void setPushState(int pushState) {
		this.pushState = pushState;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	@Override
	public String toString() {
		return "(deviceId:" + deviceId + ",message:" + message + ",pushState:" + pushState + ",pushTime:" + pushTime + ")";
	}
}
