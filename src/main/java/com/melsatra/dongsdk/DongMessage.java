package com.melsatra.dongsdk;

import java.io.Serializable;

/**
 * An intercom push message handed to com.push.message.PushMessageCallBack when the app has no
 * ProcessPushMsgProxy: the device id, the operation and its state.
 */
public class DongMessage implements Serializable {

	private final String deviceId;
	private final String message;
	private final int state;

	public DongMessage(String deviceId, String message, int state) {
		this.deviceId = deviceId;
		this.message = message;
		this.state = state;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getMessage() {
		return message;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return "(deviceId:" + deviceId + ",message:" + message + ",state:" + state + ")";
	}
}
